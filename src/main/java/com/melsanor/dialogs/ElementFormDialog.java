package com.melsanor.dialogs;

import com.melsanor.core.GUIElement;
import com.melsanor.core.GUIElementEdit;
import com.melsanor.core.Property;
import com.melsanor.gui.CComboBox;
import com.melsanor.gui.CComponent;
import com.melsanor.gui.CLabel;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTextArea;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.util.Base64;
import com.melsanor.util.Messages;
import com.melsanor.vueframe.VueFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ElementFormDialog is a base class for dialogs that have a dynamically generated layout based on a list of
 * GUIElement children. Each element is contained on a separate row, with a label and a component.<br>
 *
 * The elements can be of several different varieties. First, the element can be not editable, considered as
 * static text on the form.<br>
 *
 * Second, the element can be editable and, by definition, is contained in a text field. If it is also hidden,
 * the text field is a password field.<br>
 *
 * Third, the element can be multi-valued and is, by definition, a combo box. If it is also editable, the users
 * are allowed to type in arbitrary text. Otherwise they are forced to select from the pre-defined list. Do not
 * specify multiValued with hidden.
 *
 *
 * @see GUIElement
 */
public class ElementFormDialog extends VueBasicDialog {

	/**
	 * fieldSize is the preferred size given to every text or password field, and areaSize is the
	 * fixed size of each static-text scroll pane. labelColumns (20) is the column count used when
	 * no display value is given.
	 */
	protected static final Dimension fieldSize = new Dimension(210, 27);
	protected static final Dimension areaSize = new Dimension(210, 108);
	protected static final int labelColumns = 20;

    /**
     * Maps an element id to an Integer column count. loadProperty replaces the whole table, so
     * sizes put here earlier are lost.
     */
    protected Hashtable displayValues = new Hashtable(); // Sizes for the fields
    protected CPanel panel = null;

    /**
     * Each entry is Object[] { element name, component }, added in row order. collectValues
     * returns its properties in this same order.
     */
    private Vector editors = new Vector(); // TextField or ComboBox, with field name

    private GUIElement elements[] = null;
    private Hashtable defaultValues = new Hashtable();

    /**
     * This one shared array is returned for an empty Edit property. hasDefaultElements compares by
     * identity, so a copy of it would not count.
     */
    private static final GUIElement markupElements[] = { new GUIElementEdit("MarkupID", "MARKUP_ID", "", false) };
	/**
	 * Creates a new ElementFormDialog
	 */
	public ElementFormDialog( VueFrame owner, String title ) {
		super( owner, title );
	}

	/**
	 * Creates a new ElementFormDialog
	 */
	public ElementFormDialog( VueFrame owner, String title, String[] buttonLabels, String[] buttonSubLabels,
	                          boolean isModal ) {
		super( owner, title, buttonLabels, buttonSubLabels, isModal );
	}

	/**
	 * ElementFormDialog build. If any elements were set, add them here.
	 */
	protected void createBody() {
		super.createBody();

		panel = GUIFactory.createPanel();
		// Elements must be set before createBody runs. Otherwise the panel is created but never
		// becomes the content.
		if( elements != null ) {
			setContent( panel );
			buildForm( elements );
		}
	}

	/**
	 * Sets the elements to configure in this form.
	 */
	public final void setElements( GUIElement e[] ) {
		elements = e;
	}

	/**
     * Load the values of the element group.
     */
    public final void loadProperty( Property E ) {
        setElements(ElementFormDialog.getEditElements(E));
        // Elements and display sizes come from the same property. An absent or repeated Edit child
        // gives null elements, which builds no form.
        displayValues = ElementFormDialog.parseDisplayValues(E);
    }

    /**
     * Set a value for the given element, used instead of the element's own default value.
     *
     * @param elemId the element id for which to set the value.
     * @param dValue the value.
     */
    public final void setDefaultValue(String elemId, String dValue) {
        // This is read when the components are built, so it only takes effect if set before
        // createBody. The key is the element name.
        defaultValues.put(elemId, dValue);;
    }

    /**
     * Convert the display values into a Hashtable. The Display property looks like this
     * <ul>
     *   <li>Display
     *     <ul>
     *       <li>LABEL_COL (11)</li>
     *     </ul>
     *   </li>
     * </ul>
     */
    public static final Hashtable parseDisplayValues(Property E) {
        Hashtable H = new Hashtable();

        if (E == null) {
			return H; // no sizes specified
		}

        Property[] P = E.getChildrenWithName("Display");
        // Zero Display children, or more than one, gives no sizes at all.
        if (P.length != 1) {
			return H; // allow a single Display element
		}

        Property[] kids = P[0].getChildren();
        if (kids == null) {
			return H;
		}

        for (int i = 0; i < kids.length; i++) {
            // Each child maps its name to its value parsed as an Integer, for example LABEL_COL
            // "11" maps to 11. A child whose value does not parse is skipped silently.
            try {
                Messages.debugMsg(kids[i].getName());
                H.put(kids[i].getName(), new Integer(kids[i].getValue()));
            } catch (Throwable T) {
            }
        }

        return H;
    }

    /**
     * Should this dialog display MarkupID set default
     * */
    public boolean hasDefaultElements() {
		// This is an identity check against the shared markupElements array, not a content
		// comparison.
		return elements == markupElements;
	}

    /**
     * Get the elements to edit. Returns null if there is no single Edit property.
     */
    public static GUIElement[] getEditElements(Property E) {
        GUIElement[] result = null;

        if (E != null) {
            Property[] P = E.getChildrenWithName("Edit");

            // Only exactly one Edit child is used. An Edit with no children falls back to the
            // single MarkupID element.
            if ((P != null) && (P.length == 1)) {
                Property[] editNodes = P[0].getChildren();

                if ((editNodes == null) || (editNodes.length == 0)) {
					result = markupElements;
				} else {
                    result = new GUIElement[editNodes.length];
                    for (int i = 0; i < editNodes.length; i++) {
                        // A child that is not a GUIElement leaves a null slot. addElementRow and
                        // findElement skip null slots.
                        if (editNodes[i] instanceof GUIElement) {
							result[i] = (GUIElement) editNodes[i];
						}
                    }
                }
            }
        }

        return result;
    }

    private Integer lookupLabelColumns( String elementID ) {
        Integer I = (Integer) displayValues.get( elementID );
        // MarkupID defaults to labelColumns even without a display entry. Other ids may return
        // null, and applyColumns then falls back to labelColumns.
        if( ( I == null ) && ( elementID != null ) && elementID.equals( "MarkupID" ) ) {
            I = new Integer( labelColumns );
        }
        return I;
    }

    private void applyColumns( String elementID, CTextField CTF ) {
        Integer I = lookupLabelColumns( elementID );
        CTF.setPreferredSize( ElementFormDialog.fieldSize );
        CTF.setColumns( ( I == null ) ? labelColumns : I.intValue() );
    }    

	/**
	 * Adds the components to the container.
	 */
	protected void addRow( CComponent left, CComponent right ) {
		// Each row must add exactly two components to keep the label/value pairs aligned, so a
		// missing label becomes an empty one.
		if( left == null ) {
			panel.add( (Component)GUIFactory.createLabel() );
		}
		else {
			panel.add( (Component)left );
		}

		panel.add( (Component)right );
	}

	/**
	 * Collects the data from the elements and returns it as an array of properties.
	 */
	public Property[] collectValues() {
		// With no editable or multi-valued rows this returns null, not an empty array.
		if( editors.size() <= 0 ) {
			return null;
		}

		Property[] results = new Property[ editors.size() ];
		for ( int index = 0; index < editors.size(); index++) {
			Object[] oArray = (Object[]) editors.elementAt( index );
			String value = readComponentValue( (CComponent) oArray[1] );

            GUIElement e = findElement( (String) oArray[0] );
			results[ index ] = new Property( (String)oArray[0], encryptIfHidden(e, value) );
		}

		return results;
    }

    private String encryptIfHidden(GUIElement e, String value) {
        String result = value;
        // A hidden, encrypted value is sent as the Base64 of the SHA-1 of the trimmed text, using
        // the platform default charset. The 20-byte digest gives 28 characters. If SHA-1 is
        // unavailable, the error is logged and the plain value is returned.
        if (e.isHidden() && e.isEncrypted()) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] digest = md.digest(value.trim().getBytes());
                result = Base64.encode(digest, digest.length);
            } catch (NoSuchAlgorithmException E) {
                Messages.error("SHA-1 Algorithm is not supported");
            }
        }
        return result;
    }

    private GUIElement findElement(String id) {
        GUIElement result = null;

        // Returns the first element with a matching name, or null.
        for (int i = 0; i < elements.length; i++) {
            if ((elements[i] != null) && id.equals(elements[i].getName())) {
                result = elements[i];
                break;
            }
        }

        return result;
    }

    /**
     * Create the layout and components.
     */
    private void buildForm(GUIElement[] elems) {
        if (elems == null) {
			return;
		}

        // Rows appear in array order, and null entries add no row.
        for (int index = 0; index < elems.length; index++) {
            addElementRow(elems[index]);
        }

        // set the layout
        panel.setLayout(new StackLayout(2, 5, 10, 10));
    }

    /**
     * Create a row in the form for the element e.
     */
    private void addElementRow(GUIElement e) {
        if (e == null) {
			return;
		}

        CLabel label = GUIFactory.createLabel(getResourceString(e.getLabel()));
        CComponent value = null;

        // Multi-valued is tested first, so an editable multi-valued element becomes an editable
        // combo, not a text field. Hidden only matters for text fields.
        if (e.isMultiValued()) {
            value = createValueBox(e);
        } else if (e.isEditable()) {
            value = createTextInput(e);
        } else {
            value = createStaticText(e);
            // The label text is shown in the value area, so the left label is blanked to avoid
            // showing it twice.
            label.setText(""); // empty label, value is the text
        }

        // Static rows are not registered, so collectValues never returns them.
        if (e.isMultiValued() || e.isEditable()) {
			editors.addElement(new Object[] { e.getName(), value });
		}

        addRow(label, value);
    }


    /**
     * Create a drop-down list of values to choose from for the element e.
     */
    private CComponent createValueBox(GUIElement e) {
        CComboBox result = null;
        String[] items = e.getValues();
        // With no item list the combo is empty and no initial value is applied.
        if (items != null) {
            result = GUIFactory.createComboBox(items);

            String val = getElementValue(e);
            if (val != null) {
				result.setSelectedItem(val);
			}
        } else {
			result = GUIFactory.createComboBox();
		}

        result.setEditable(e.isEditable());
        return result;
    }

    /**
     * Create an input field for the element e. The input field can be text or password (determined by the
     * hidden property of the element);
     */
    private CComponent createTextInput(GUIElement e) {
        CTextField result = null;

        if (e.isHidden()) {
            result = GUIFactory.createPasswordField(getElementValue(e));
        } else {
            result = GUIFactory.createTextField(getElementValue(e));
        }

        applyColumns(e.getName(), result);
        return result;
    }

    private String getElementValue(GUIElement e) {
        String value = (String) defaultValues.get(e.getName());
        // A value set through setDefaultValue overrides the element's own value.
        return (value != null) ? value : e.getValue();
    }

    /**
     * Create a non-editable text component for the element e.
     */
    private CComponent createStaticText(GUIElement e) {
        CTextArea CTA = GUIFactory.createTextArea();
        CTA.setText(e.getLabel());
        CTA.setEditable(false);
        CTA.setBackground(Color.lightGray);
        CTA.setLineWrap(true);

        // The measured size is only logged. The scroll pane is always fixed at areaSize.
        Dimension d = CTA.getPreferredSize();
        Messages.debugMsg( 20, "static elem = " + d );

        CScrollPane C = GUIFactory.createScrollPane(CTA);
        C.setPreferredSize(areaSize);
        return C;
    }

    /**
     * Determines what type the component is and extracts the value from it, returning the value as a String.
     */
    private String readComponentValue(CComponent comp) {
        if (comp == null) {
			return null;
		}

        String result = null;
        // Password fields are CTextFields too, so they are read here. Any other component type
        // yields null.
        if (comp instanceof CTextField) {
            result = ((CTextField) comp).getText();
        } else if (comp instanceof CComboBox) {
            result = (String) ((CComboBox) comp).getCSelectedItem();
        }

        return result;
    }
}
