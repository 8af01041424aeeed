package com.melsanor.vueaction;

public class VueActionViewFlip extends VueActionViewTransform {

	/**
	 * Tag that identifies this action in ActionManager.
	 */
	private static final String viewFlipKey = "VIEW_FLIP";

	/**
     * Hard-coded labels as default labels.
     */
    private static final String flipLabels[] = {  "None",
                                                  "Horizontal",
                                                  "Vertical",
                                                  "Both"       };
	/**
     * List of keys defined in VueResource.
     */
    private static final String flipMenuKeys[] = {  "VIEW_FLIP_NONE",
                                                    "VIEW_FLIP_HOR",
                                                    "VIEW_FLIP_VER",
                                                    "VIEW_FLIP_BOTH"      };
    /**
     * Representation of flip types in vuebean.
     */
	private static final int[] flipValues = { 0,
                                          1,
                                          2,
                                          3
    };

	/**
	 * Profile section key for this application.
	 */
	private static final String flipProfileKey = "Flip";


	/**
	 * Constructor -inner menu items
	 */
	public VueActionViewFlip() {

		super(viewFlipKey, flipMenuKeys, flipLabels);
	}

	/**
	 * Set the flip type - called from VueActionViewTransform
	 * @param transformID  Flip type.
	 */
	protected void transform(int transformID) {
		// Indexes must stay in step with flipMenuKeys. Since flipValues is the identity 0..3, a
		// menu index equals the bean's flip value.
		int flip = flipValues[transformID];
		super.transform( flip );
        // The base class is notified before the bean is changed.
        getPerformer().setFlip(flip);
	}

	/**
	 * Returns profile key.
	 * @return Profile key.
	 */
	protected String getProfileString() {
		return flipProfileKey;
	}

	/**
	 * Set proper flip type to check marker.
	 */
	protected void enableTransformation() {
            {
                // Unknown flip values from the bean map to choice 0, so the check mark falls back
                // to "None".
                int choice = flipToChoice(getPerformer().getFlip());
		// Relies on flipValues being the identity. Reordering that array would check the wrong
		// item here.
		setChoice(flipValues[choice]);
            }
	}

	/**
	 * Reset flip on disable.
	 */
	protected void disableTransformation() {
		// Disabling always restores "None", so no flip remains while the action is unavailable.
		transform(0);
	}

    /**
     * Determine which item should be checked as a result of current flip type.
     * @param type Flip type.
     */
    private int flipToChoice(int type) {
        switch (type) {
            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            default:
                return 0;
        }
    }
}
