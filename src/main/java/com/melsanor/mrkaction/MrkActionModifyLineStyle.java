/*
 * Drives a checkbox menu of seven line styles, where each choice index maps to a line-type code
 * through the parallel lineTypeCodes table. Choosing a style writes the code into the active
 * entity spec and the bean's default spec when applying immediately; otherwise it only records the
 * code in selectedLineStyle. lineStyle holds the last applied code and is reloaded from the bean's
 * default spec on markup events 8, 16 and 23. refreshChoices re-syncs which choices are checked
 * and enabled for the current selection. updateData pushes lineStyle back into the spec when
 * nothing is selected outside mode 'A'.
 */
package com.melsanor.mrkaction;

import com.melsanor.markupbean.MarkupBean;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntitySpec;
import com.melsanor.markupbean.event.MarkupEvent;

public class MrkActionModifyLineStyle extends MrkActionModifyProperty {
    /**
     * Only the length of this table is read here; its seven entries line up with the seven choice
     * keys and the seven codes.
     */
    private static final String[] lineStyleNames = {"Solid", "Dot1", "Dot2", "Dot3", "Dot4", "Arcs", "Saw"};
    /**
     * Parallel to the choices and not contiguous: code 5 is absent, so choice 5 (Arcs) maps to
     * code 6 and choice 6 (Saw) maps to code 7.
     */
    private static final int[] lineTypeCodes = {0, 1, 2, 3, 4, 6, 7};
    /**
     * Code last applied or read back from the bean's default spec; 0 is the code of the first
     * choice, Solid.
     */
    private int lineStyle = 0;
    /**
     * Code picked while apply-immediately is off, kept for a caller to apply later instead of
     * touching any spec.
     */
    private int selectedLineStyle = 0;

    public MrkActionModifyLineStyle() {
        // The seven choice keys must stay in the same order as lineTypeCodes, because choice
        // indexes are used directly as table indexes.
        super("MODIFY_LINE_STYLE", "MODIFY_LINE_STYLE_RMB", new String[]{"LINE_STYLE_SOLID", "LINE_STYLE_DOT1", "LINE_STYLE_DOT2", "LINE_STYLE_DOT3", "LINE_STYLE_DOT4", "LINE_STYLE_ARCS", "LINE_STYLE_SAW"});
        setMenuImagePriority((byte) -1);
        setExclusion(false);
        setCheckboxes(true);
    }

    public int getLineStyle() {
        return this.lineStyle;
    }

    public void setLineStyle(int style) {
        this.lineStyle = style;
    }

    public int getSelectedLineStyle() {
        return this.selectedLineStyle;
    }

    public void setSelectedLineStyle(int style) {
        this.selectedLineStyle = style;
    }

    /**
     * A negative index is ignored; an index past the end is clamped to the last code, so index 9
     * gives code 7.
     */
    public void choiceAction(int choiceIndex) {
        if (choiceIndex < 0) {
            return;
        }
        setExclusiveChoice(choiceIndex);
        int lineTypeCode = lineTypeCodes[Math.min(choiceIndex, lineTypeCodes.length - 1)];
        if (!isApplyImmediately()) {
            setSelectedLineStyle(lineTypeCode);
            return;
        }
        MarkupEntitySpec spec = getActiveEntitySpec();
        spec.setLineType(lineTypeCode);
        setEntitySpec(spec);
        // The bean's default spec is updated as well, so that entities created afterwards also use
        // the chosen style.
        getMarkupBean().getMarkupEntitySpec().setLineType(lineTypeCode);
        this.lineStyle = lineTypeCode;
        // In action mode 'A' the mode is set again with false, and updateData then re-syncs the
        // checked choice.
        if (getMarkupBean().getActionMode() == 'A') {
            getMarkupBean().setActionMode('A', false);
            updateData();
        }
    }

    public void updateComboChoice() {
        refreshChoices();
    }

    public void updateData() {
        MarkupEntitySpec spec = getActiveEntitySpec();
        MarkupBean bean = getMarkupBean();
        bean.getMarkupEntityName();
        // Only with no selected entity and a mode other than 'A' is the stored lineStyle written
        // into the default spec and reflected in the checkmarks.
        if (bean != null && spec != null && bean.getActionMode() != 'A' && bean.selectionGetEntity() == null) {
            spec.setLineType(this.lineStyle);
            int choiceIndex = lineTypeToChoiceIndex(spec.getLineType());
            setExclusiveChoice(choiceIndex);
        }
    }

    /**
     * Reverse lookup from code to choice index; a code that is not in the table, such as 5 or -1,
     * falls back to index 0.
     */
    private int lineTypeToChoiceIndex(int lineTypeValue) {
        for (int i = 0; i < lineTypeCodes.length; i++) {
            if (lineTypeCodes[i] == lineTypeValue) {
                return i;
            }
        }
        return 0;
    }

    private void refreshChoices() {
        MarkupEntity[] children;
        MarkupEntitySpec spec = getActiveEntitySpec();
        int lineType = -1;
        // For a group, children are scanned while they share one line type. On the first mismatch
        // (types 1, 1, 3 fail at the third child), deferred mode checks the common type so far and
        // immediate mode clears all checks, and the method returns early.
        if (getMarkupBean().selectionIsGroup()) {
            children = spec.getChildren();
            int i = 0;
            while (true) {
                if (i >= children.length) {
                    break;
                }
                MarkupEntitySpec childSpec = getMarkupBean().getMarkupEntitySpec(children[i]);
                if (lineType < 0 || lineType == childSpec.getLineType()) {
                    // Rounding an int code leaves it unchanged; the value just becomes the common
                    // type to compare the next child against.
                    lineType = (int) Math.rint((double) childSpec.getLineType());
                    i++;
                } else {
                    if (!isApplyImmediately()) {
                        setChoice(lineTypeToChoiceIndex(lineType));
                    } else {
                        deselectChoices();
                    }
                    return;
                }
            }
        } else {
            lineType = spec.getLineType();
            // the last two styles (arcs, saw) are only offered for closed shapes
            int numberOfChoices = lineStyleNames.length - 2;
            // The class name of a selected entity takes precedence over the bean's current entity
            // name.
            String entityName = getMarkupBean().getMarkupEntityName();
            MarkupEntity entity = getMarkupBean().selectionGetEntity();
            if (entity != null) {
                entityName = entity.getClass().getName();
            }
            // Every choice is disabled first, then only the first five, or all seven for closed
            // shapes, are re-enabled below.
            setEnabledAllChoices(false);
            if (entityName != null) {
                if (entityName.equalsIgnoreCase("com.melsanor.markupbean.MarkupPolygon") || entityName.startsWith("com.melsanor.markupbean.MarkupRectangle") || entityName.equalsIgnoreCase("com.melsanor.markupbean.MarkupCircle")) {
                    numberOfChoices += 2;
                } else if (getChoice(numberOfChoices) || getChoice(numberOfChoices + 1)) {
                    lineType = 0;
                }
            }
            for (int i2 = 0; i2 < numberOfChoices; i2++) {
                setEnabledChoice(i2, true);
            }
        }
        // An empty group leaves lineType at -1, which maps to index 0.
        setExclusiveChoice(lineTypeToChoiceIndex(lineType));
    }

    /**
     * Events 3 and 4, and event 6 unless the mode is 'D', end in refreshChoices. Events 8, 16 and
     * 23 reload lineStyle from the default spec, and 16 and 23 then also refresh the choices or
     * the data. All other events are ignored, and the base class handler is not called.
     */
    public void onMarkupEvent(MarkupEvent event) {
        switch (event.getEvent()) {
            case 3:
            case 4:
                break;
            case 6:
                char c = ((Character) event.getParameter()).charValue();
                if (c == 'D') {
                    setEnabled(false);
                    break;
                }
                boolean enable = MrkActionAbstractMenu.getDefaultEnableValue(event.getParameter());
                setEnabled(enable);
                // On entering mode 'A', a default spec whose line type differs from lineStyle is
                // reset to lineStyle, so the remembered style survives the mode switch.
                if (enable && c == 'A' && getMarkupBean().getMarkupEntitySpec().getLineType() != this.lineStyle) {
                    getMarkupBean().getMarkupEntitySpec().setLineType(this.lineStyle);
                    setExclusiveChoice(lineTypeToChoiceIndex(this.lineStyle));
                    getMarkupBean().setActionMode('A', false);
                }
                break;
            case 8:
                this.lineStyle = getMarkupBean().getMarkupEntitySpec().getLineType();
                return;
            case 16:
                this.lineStyle = getMarkupBean().getMarkupEntitySpec().getLineType();
                refreshChoices();
                return;
            case 23:
                this.lineStyle = getMarkupBean().getMarkupEntitySpec().getLineType();
                updateData();
                return;
            default:
                return;
        }
        if (getMarkupBean() != null) {
            refreshChoices();
        }
    }

    /**
     * The action is enabled only if the caller allows it and the bean has an active markup layer.
     */
    protected void setEnabled(boolean enable) {
        super.setEnabled(enable && hasActiveLayer());
    }
}
