package com.melsanor.vueaction;

/**
 * This class contains an implementation of the View | Rotate menu option.
 * 
 * @see com.melsanor.vueframe.VueFrame
 * @see com.melsanor.vuebean.VueBean
 * @see com.melsanor.vueaction.VueActionViewTransform
 */
public class VueActionViewRotate extends VueActionViewTransform {

    static private final String VIEW_ROTATE_ID = "VIEW_ROTATE";
    /**
     * The four arrays are parallel and indexed by submenu choice, so their order must match;
     * ROTATE_VALUES[1] is 90 for label VIEW_ROTATE_90.
     */
    static private final String ROTATE_ANGLES[] = { "0", "90", "180", "270" };
    static private final String ROTATE_LABELS[] = { "VIEW_ROTATE_0",
            "VIEW_ROTATE_90", "VIEW_ROTATE_180", "VIEW_ROTATE_270" };
    static private final int ROTATE_VALUES[] = { 0, 90, 180, 270 };
    static private final String ROTATE_PROFILE_KEY = "Rotate";

    /**
     * Constructor that calls the super class constructor with the id and labels
     * of the View Rotate menu option.
     */
    public VueActionViewRotate() {
	super(VIEW_ROTATE_ID, ROTATE_LABELS, ROTATE_ANGLES);

    }

    /**
     * This is the method that is called by the VueActionViewTransform abstract
     * class when the user selects one of the items from submenu. This method
     * calls the base class's transform and then sets the rotation on the vuebean
     * object to match the one selected by the user.
     * 
     * @param choiceNum
     *            index of the selected submenu item
     */
    protected void transform(int choiceNum) {
	// choiceNum comes from the base choiceAction, which only passes 0 to 3, so the lookup stays in
	// range; choice 2 yields angle 180.
	int angle = ROTATE_VALUES[choiceNum];
	// The base transform stores its argument in the profile, so the profile holds degrees (0, 90,
	// 180, 270), not the choice index.
	super.transform(angle);
	getPerformer().setRotate(angle);

    }

    /**
     * This is the method that is called by the implemented VueActionViewTransform
     * when it needs a profile string name for this menu option.
     * 
     * @return ProfileString for this menu option (i.e. "Rotate")
     */
    protected String getProfileString() {
	return ROTATE_PROFILE_KEY;
    }

    /**
     * This is the method that is called by the VueActionViewTransform when it
     * needs to enable this menu item for a valid fileBean.
     * 
     * @see com.melsanor.vuebean.VueBean
     */
    protected void enableTransformation() {
	// Syncs the checked item to the bean's current rotation; a rotation of 180 checks choice 2.
	int choice = choiceIndexFromRotation(getPerformer().getRotate());
	setChoice(choice);
    }

    /**
     * This is the method that gets called by the VueActionViewTransform when
     * it needs to disable this menu option.
     * 
     */
    protected void disableTransformation() {
	// With no file the menu shows the 0-degree item.
	setChoice(0);
    }

    /**
     * This is the method that is called by the base class when it needs to read
     * the rotation degree for this menu option from the profile
     * 
     * @return Degree of rotation that the profile has currently stored for this
     *         menu option
     */
    protected int readProfiledSelection() {
	// Only the four supported angles pass through; any other stored value, such as 45, reads as 0.
	int choice = super.readProfiledSelection();
	switch (choice) {
	case 0:
	case 90:
	case 180:
	case 270:
	    return choice;
	default:
	    return 0;
	}
    }

    /**
     * This is the method used to identify the submenu choice that should be
     * selected for a given degree of rotation
     * 
     * @param rotate
     *            rotation in degrees
     * @return int identifying the submenu choice number that corresponds to the
     *         given rotation. Returns 0 if the rotation can not be
     *         identified with one of the other submenu choices.
     * 
     * @see com.melsanor.vuebean.VueBean
     */
    private int choiceIndexFromRotation(int rotate) {
	// Maps degrees back to choice index; any angle not listed, including 0 and negative values,
	// gives choice 0.
	switch (rotate) {
	case 90:
	    return 1;
	case 180:
	    return 2;
	case 270:
	    return 3;
	}
	// if none of the above
	return 0;
    }
}
