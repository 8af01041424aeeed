package com.melsanor.mrkaction;

import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.GUIFactory;

import java.awt.Color;

/**
 * This action is intended for a menu with color items.
 * The menu items may have images set from Colors which are specified in arrays at the base
 * of the menu items. The actual icon on a menu item will be generated from the corresponding
 * Color using an instance of the {@link ColorIcon} class.
 *
 * @see com.melsanor.mrkaction.MrkActionMultiMenu
 */
public abstract class MrkActionMultiMenuColor extends MrkActionModifyProperty {

    /**
     * Subclasses set this when their choice list has extra leading entries, so that choice k +
     * choiceOffset maps to defaultColors[k].
     */
    protected int choiceOffset = 0;
    protected static final Color[] defaultColors = MultiMenuDefaults.getDefaultColors();
    protected static final String[] defaultLabels = MultiMenuDefaults.getDefaultLabels();

    /**
     * Create a new color menu with the given key and label and the default labels.
     *
     * @param key
     *            the key associated with this object.
     * @param label
     *            the label associated with this object
     */
    public MrkActionMultiMenuColor(String key, String label){
        this(key, label, MultiMenuDefaults.getDefaultLabels());
    }

    /**
     * Create a new color menu with the given key, label and list of names.
     * The {@link #choiceOffset} is initialised to 0.
     *
     * @param key
     *            the key associated with this object.
     * @param label
     *            the label associated with this object
     * @param choiceKeys
     *            the collection of keys for each choice
     */
    public MrkActionMultiMenuColor(String key, String label, String[] choiceKeys){
        super(key, label, choiceKeys);

        // A priority of 1 is set so items carry colour images, which setupItem generates from the
        // colours rather than from resources.
        setMenuImagePriority((byte)1);
        choiceOffset = 0;
    }

    /**
     * Given an array of string, create a new array with the initial string 'prep' followed
     * by the elements of the original array.
     *
     * If prep is null, return strings.
     *
     * @param prep the string which will be at the start of the resulting array.
     * @param strings the original list of strings
     * @return a new array with prep as element 0.
     */
    protected static String[] prependString(String prep, String[] strings){
        // A null prep returns the same array object, not a copy, so callers must not modify the
        // result on that path.
        if(prep ==null)
            return strings;
        int len = 1;
        if(strings !=null)
            len += strings.length;
        // A null strings gives a one-element array holding only prep, e.g. prependString("x",
        // null) gives {"x"}.
        String[] nstrings = new String[len];
        nstrings[0] = prep;
        if(strings != null)
            for(int i=0; i < strings.length; ++i)
                nstrings[i+1] = strings[i];

        return nstrings;
    }

    /**
     * Given an array of string, create a new array with the initial strings in 'strings, with 'post' as the final element.
     * If poststring == null, return strings.
     *
     */
    protected static String[] appendString(String[] strings, String poststring){
        // A null poststring returns the same array object, not a copy.
        if(poststring ==null)
            return strings;
        int len = 1;
        if(strings !=null)
            len += strings.length;
        String[] nstrings = new String[len];
        int i=0;
        if(strings != null)
            for(i=0; i < strings.length; ++i)
                nstrings[i] = strings[i];
        // After the copy loop i equals strings.length, or 0 when strings is null, so poststring
        // lands in the last slot.
        nstrings[i] = poststring;
        return nstrings;
    }

    /**
     * Return a new array which is the combination of arr1 and arr2.
     * If arr1 == null, return arr2.
     * If arr2 == null, return arr1.
     */
    protected static String[] concatStrings(String[] arr1, String[] arr2){
        // When either array is null the other is returned as is, not copied, and two nulls return
        // null.
        if(arr1 ==null) return arr2;
        if(arr2 ==null) return arr1;
        String[] nstrings = new String[arr1.length+arr2.length];
        for(int i=0; i < arr1.length; ++i)
            nstrings[i] = arr1[i];
        for(int i=0; i < arr2.length; ++i)
            nstrings[i+arr1.length] = arr2[i];
        return nstrings;
    }

    /**
     * Setup the fields of the item menu
     * <br>txt[0] name if text or red icon, txt[1] name unselected icon
     * <br>txt[2] name for selected icon, txt[3] name of the color
     * <p>If no menu or toolbar text is available, setup menu item to hold colored icon.
     * @param item the item (CMenuItem or CToolBarButton2) to setup
     * @param choice the choice number, this will be mapped to the correct colors array element
     * @param txt an array containing formatting details. Not used if equal to null. May contain null elements
     * @param f bitwise or of menu (1) or toolbar (2).
     * @return true if the item could be set up
     */
    protected boolean setupItem(CAbstractButton item, int choice, String[] txt, int f){

        String t0 =null, t1 = null, t2 = null;
        if(txt !=null)
            if(txt.length > 0) t0 = txt[0];
        if(txt !=null)
            if(txt.length > 1) t1 = txt[1];
        if(txt !=null)
            if(txt.length > 2) t2 = txt[2];

        // Each flag falls back to the other surface's image, so a missing menu image still lets
        // the toolbar image be tried, and the reverse.
        if( (f&1) !=0 && t0==null)
            f |= 2; // if menu image not supplied, try toolbar image
        if( (f&2) !=0 && t1==null)
            f |= 1;


        // Only now are texts for surfaces not requested dropped, after the fallbacks above may
        // have added flags.
        if( (f&1) ==0) t0 =null;
        if( (f&2) ==0) t1 =null;

        if( ((t0==null && t1==null) || (t1==null && (f&2) !=0)) && txt != null ){
            // txt must have at least four elements on this path, or an
            // ArrayIndexOutOfBoundsException is thrown.
            String s = txt[3];

            if(s == null)
                // try loading defaults
        	    return setItemFromResource(item, choice, txt[3]);

            // else use the colors array, remove the offset
            if(t0 !=null)
                item.setText(t0);

            Color c =null;
            // The offset is removed, e.g. choice 3 with choiceOffset 1 uses defaultColors[2], and
            // outside that range no fallback colour is used.
            int k = choice - choiceOffset;
            // look the name up as a color system property, defaulting to the array color if in range
            if( 0<= k && k< defaultColors.length)
                c = Color.getColor(s, defaultColors[k]);
            else c = Color.getColor(s);
            // If no colour is found no icon is set, yet true is still returned.
            if(c != null)
                item.setIcon(new ColorIcon(c));
            return true;
        }
        else{
            // use icons, not colors
            setupAbstractButton(item, t0, t1, t2);
            // for each case in which some text was expected, check that the return text is not null
            return ((f&1)==0 || t0 !=null) && ((f&2)==0 || t1 !=null);
        }
    }

    /**
     * Set the choice to select the given color; returns true if this color occurs in the array of colors, else false
     * @return true if the colour matches one of the choices
     */
    protected boolean setColorChoice(Color c){
        for(int i=0; i < defaultColors.length; ++i)
            if(defaultColors[i].equals(c)){
                // The offset is added back so the choice index lines up with setupItem's mapping,
                // and the first equal colour wins.
                setChoice(i+choiceOffset);
                return true;
            }
        return false;
    }


    /**
     * Show a colour choice dialog.
     *
     * @param title the title of the dialog
     * @param c the intially selected colour
     * @return the chosen colour
     */
    protected Color chooseColor(String title, Color c){
        return GUIFactory.createColorChooser().showCDialog(getPerformersGraphicSource(), title, c);
    }
}
