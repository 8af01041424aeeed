package com.melsanor.vueaction;

import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.vuebean.VueBean;
import com.melsanor.vuebean.event.VueEvent;
import com.melsanor.vuebean.event.VueFileListener;
import com.melsanor.vueframe.CompareInternalFrame;

/**
 * This class is the super class for all menu options in the vueframe's View
 * menu whose purpose it is to transform the view in some fashion. Its is
 * abstract since the class which extends this class is expected to implement
 * the actual transformation.
 * 
 * @see com.melsanor.vueframe.VueFrame
 * @see VueActionViewRotate
 */
public abstract class VueActionViewTransform extends VueActionMultiMenu
        implements VueFileListener {

    /**
     * Constructor calls super class constructor passing in the given menu ids
     * and labels
     * 
     * @param ids
     *            IDs of this menu option from resources file
     * @param labels
     *            submenu item names from resources file
     * @param names
     *            internal names of the submenu items
     */
    public VueActionViewTransform(String ids, String[] labels, String[] names) {
        // The id string is used both as the menu id and as the profile key passed to the base
        // class.
        super(ids, null, ids, labels, names);
        setItemView((byte) 0, 1);
        setCheckboxes(true);
        setExclusion(true);
        setViewListener(true);
    }

    /**
     * This is the method where a transformation will take place. The default
     * implementation will update the profile's selection.
     * 
     * @param choice
     *            number of the submenu choice selected
     */
    protected void transform(int choice) {
        profileSelection(choice);
    }

    /**
     * This needs to be implemented to enable the menu option under the
     * fileBean's menu.
     */
    abstract protected void enableTransformation();

    /**
     * This needs be implemented disable this transformation menu option.
     */
    abstract protected void disableTransformation();

    /**
     * This needs to be implemented to return a profile string for the
     * transformation of this menu option
     * 
     * @return profile key for this menu option.
     */
    abstract protected String getProfileString();

    /**
     * This is the method that is called for a valid transformations submenu
     * choice item. This method will call <code>transform</code> if its one of
     * the transformations otherwise it performs no action
     * 
     * @param choiceNum
     *            number index of the submenu item selected by the user
     */
    @Override
    public void choiceAction(int choiceNum) {
        // Only choices 0 to 3 act; any other index is ignored. Subclasses may index four-entry
        // tables safely.
        switch (choiceNum) {
        case 0:
        case 1:
        case 2:
        case 3:
            // The item is checked before transform, so a subclass sees the new choice already
            // selected.
            setChoice(choiceNum, true);
            transform(choiceNum);
            break;
        }
    }

    /**
     * This is the method used to read the transformation's profile string to
     * determine with transformation is enabled in the vuebean.
     * 
     * @return number of the submenu choice selected
     */
    protected int readProfiledSelection() {
        // Returns 0 when nothing is stored.
        return getProfile().getInteger("Options", getProfileString(), 0);
    }

    /**
     * This is the method that updates the transformation's profile string with
     * the specified information
     * 
     * @param choice
     *            number of the submenu item selected by the user
     */
    protected void profileSelection(int choice) {
        getProfile().addInteger("Options", getProfileString(), choice);
    }

    /**
     * This is the method that is called on file events. When a file is opened
     * it determines whether the transformation applies to its type and page.
     * 
     * @see com.melsanor.vuebean.event.VueFileListener
     */
    @Override
    public void onFileEvent(VueEvent ve) {
        switch (ve.getEvent()) {
        case 1: {
            // File type 0 leaves the menu state unchanged on open.
            int ft = getPerformer().getFileType();
            if (ft != 0) {

                Object tmp = ve.getSource();
                boolean b = (getFrame().getActiveView() instanceof CompareInternalFrame)
                        && (tmp instanceof VueBean);
                if (b) {
                    CompareInternalFrame frame = (CompareInternalFrame) getFrame()
                            .getActiveView();

                    // The type match is checked only when the event comes from the compare bean;
                    // mismatched or missing file info disables the item.
                    if (tmp == frame.getCompareBean()) {
                        PAN_CtlFileInfo e1 = frame.getFirstBean().getFileInfo();
                        PAN_CtlFileInfo e2 = frame.getSecondBean().getFileInfo();

                        b = (e1 == null) || (e2 == null)
                                || (e1.getType() != e2.getType());

                        if (b) {
                            setEnabled(false);
                            return;
                        }
                    }
                }

                // Enabled only for file types 1 and 2 without page hint bit 2. When the
                // collaboration view is locked, the selection is not touched in either branch.
                if ((ft == 2 || ft == 1)
                        && ((getPerformer().getPageHints() & 2) == 0)) {
                    setEnabled(true);
                    if (!isInClbModeAndViewLocked())
                        enableTransformation();
                } else {
                    setEnabled(false);
                    if (!isInClbModeAndViewLocked())
                        disableTransformation();
                }
            }
            break;
        }

        case 6:
        case 16:
            setEnabled(false);
            break;
        }
    }

    /**
     * This method is called to update the transform if there is a change in the
     * vuebean's transformation extent.
     */
    public void onViewEvent(VueEvent ve) {
        switch (ve.getEvent()) {
        // Event 3020 resyncs the selection from the bean, whatever the file type.
        case 3020: {
            enableTransformation();
            break;
        }

        }
    }
}
