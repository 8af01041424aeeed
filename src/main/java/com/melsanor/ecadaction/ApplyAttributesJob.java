package com.melsanor.ecadaction;

import com.melsanor.job.Job;
import com.melsanor.vuebean.VueBean;

import java.util.Hashtable;

/**
 * Does the work of setting the attributes and regenerating
 */
class ApplyAttributesJob extends Job {

    /** Outer class needs to access this Job */
    private final EcadActionViewEntityTypeFilter ecad_action_type_filter;

    /** VueBean whose entity attributes are changed */
    private final VueBean vue_bean;
    
    /** Other attributes */
    private final String [] other_attribute_names;
    private final Hashtable [] other_values;

   /**
     * Creates a Job with the given name
     *
     * @param name the name of the Job
     */
    ApplyAttributesJob(
	    EcadActionViewEntityTypeFilter filter, 
	    String name,
	    VueBean vue_bean,
	    String [] other_attribute_names,
	    Hashtable [] other_values) {

        super(name);

        this.ecad_action_type_filter = filter;
        this.vue_bean = vue_bean;
        
        this.other_attribute_names = other_attribute_names;
        // The arrays are kept by reference, so changes the caller makes before doWork runs are
        // seen.
        this.other_values = other_values;
    }

    /** Override the job method. */
    public void doWork() {

        // Update the selected entities/change attributes
        this.vue_bean.getController().get2DController().setEntityAttributes(this.other_attribute_names, this.other_values);

        // Regenerate the view
        if (EcadActionViewEntityTypeFilter.needsRegenerate(this.ecad_action_type_filter,this.other_attribute_names, this.other_values)) {
            // This runs after the attributes are set, so the regenerated view reflects them. The
            // controls are updated afterwards whether or not it ran.
            this.vue_bean.regenerate(true);
        }

        // Update GUI if need be
        EcadActionViewEntityTypeFilter.updateControls(this.ecad_action_type_filter,this.other_attribute_names, this.other_values);
    }
}
