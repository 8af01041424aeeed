package com.melsanor.core;

/**
 * A change of the 3D model (view state, selection, node modifiers, ...), made on one entity.
 */
public class RemoteModelEvent extends RemoteEvent {
    private static final long serialVersionUID = 1L;

    /**
     * The entity the change was made on; the change data itself travels in parameter.
     */
    private final int entityID;

    public RemoteModelEvent(ClbBeanID clbBeanID, long sourceID, int event, int entityID, Object parameter) {
        super(clbBeanID, sourceID, event, parameter);
        this.entityID = entityID;
    }

    public int getEntityID() {
        return entityID;
    }
}
