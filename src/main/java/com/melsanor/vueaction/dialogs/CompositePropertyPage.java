package com.melsanor.vueaction.dialogs;

import com.melsanor.common.Configuration;
import com.melsanor.dialogs.DialogPage;
import com.melsanor.dialogs.VueBasicDialog;

/**
 * This class provides a simple composite page, which simply passes methods on
 * to the children. The default implementations of methods provided
 * by the superclass <code>ConfigPanel</code> are overridden.
 */
public abstract class CompositePropertyPage extends ConfigPanel implements
		DialogPage {
	public CompositePropertyPage(VueBasicDialog dialog){
		super(dialog);
	}

	public String getName(){
		// The name shown for a composite page is its title.
		return getTitle();
	}
	/**
	 * Getter method for children.  All composite's should provide
	 * this:  it's the whole point!
	 */
	public DialogPage[] getChildren() {
		// With null children, setConfiguration and setReadOnly below do nothing unless a subclass
		// overrides this.
		return null;
	}

	/**
	 * This method exists to satisfy the DialogPage interface and returns
	 * false. Subclasses may override it.
	 */
	public boolean isExpanded() {
		return false;
	};

	/**
	 * From the superclass.
	 */
	public boolean validateProperties() {
		return true;
	}

	/**
	 * From the superclass.
	 */
	public void setProperties(Object o) {
	}

	/**
	 * From the superclass.
	 */
	public void selectNotify() {
	}

	/**
	 * Calls setConfiguration on all children.
	 * @param p the configuration
	 */
	public void setConfiguration(Configuration p) {
		DialogPage[] children = getChildren();
		if (children != null) {
			// Every child must be a CompositePropertyPage, or the cast throws ClassCastException;
			// the same holds in setReadOnly.
			for (int i = 0; i < children.length; i++) {
				((CompositePropertyPage) children[i]).setConfiguration(p);
			}
		}
	}
	
	/**
	 * Called from dialogs to say whether the components in the page should be
	 * editable or not.
	 * @param readOnly boolean
	 */
	public void setReadOnly(boolean readOnly) {
		DialogPage[] children = getChildren();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				((CompositePropertyPage) children[i]).setReadOnly(readOnly);
			}
		}
	}	
}
