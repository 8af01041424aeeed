package com.melsanor.smaction.dialogs.units.event;

/** Takes up the units another component of its group changed to. */
public interface UnitChangeHandler {
    /**
     * The binding that is the event's source is not called with it.
     */
    void onUnitChange(UnitChangeEvent evt);
}
