/*
 * Checks how VueActionMultiMenu builds and drives its choice items without a frame, through
 * Recorder, a subclass that logs every callback into seen. Items are added to a menu or tool bar
 * with addViewToContext. A click is made by passing actionPerformed an ActionEvent whose source is
 * the item, and the log or the items' selection states are then compared.
 */
package com.melsanor.vueaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.gui.CAbstractButton;
import com.melsanor.gui.CMenu;
import com.melsanor.gui.CToolBar;
import com.melsanor.gui.GUIFactory;

import java.awt.event.ActionEvent;
import java.util.Vector;

import org.junit.Test;

/** The item rules of the multi-choice menu: check and radio items, view ids, main items. */
public class VueActionMultiMenuTest {

    /** Records each choice with the checked state it saw. */
    static class Recorder extends VueActionMultiMenu {
        /**
         * Entries are "choice=checked state" for choice callbacks and "main" for the main
         * callback, in call order; Vector's toString gives the bracketed form that the asserts
         * compare.
         */
        final Vector seen = new Vector();

        Recorder(String mainKey, String[] keys) {
            // Three choices labelled A, B and C; the main key is passed both as the action's key
            // and as its name, and a null key array is used for a single-item action.
            super(mainKey, null, mainKey, keys, new String[] { "A", "B", "C" });
        }

        public void choiceAction(int choice) {
            seen.addElement(choice + "=" + getChoice(choice));
        }

        public void choiceAction() {
            seen.addElement("main");
        }

        void click(Object item) {
            actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
        }
    }

    private static final String[] KEYS = { "TEST_A", "TEST_B", "TEST_C" };

    @Test
    public void checkItemToggleIsSeenByChoiceAction() {
        // With check boxes, each click flips choice 1, and choiceAction sees the state after the
        // flip: first true, then false.
        Recorder action = new Recorder(null, KEYS);
        action.setCheckboxes(true);
        CMenu menu = GUIFactory.createMenu();
        action.addViewToContext(menu, null);
        action.click(action.getChildItem(menu, 1));
        action.click(action.getChildItem(menu, 1));
        assertEquals("[1=true, 1=false]", action.seen.toString());
    }

    @Test
    public void radioChoiceUnchecksTheOthersInEveryContext() {
        Recorder action = new Recorder(null, KEYS);
        // Exclusion turns the choices into a radio group, so clicking choice 2 in the tool bar
        // clears choice 0 and updates the menu's items as well.
        action.setExclusion(true);
        CMenu menu = GUIFactory.createMenu();
        CToolBar bar = GUIFactory.createToolBar(null);
        action.addViewToContext(menu, null);
        action.addViewToContext(bar, null);
        action.setChoice(0);
        action.click(action.getChildItem(bar, 2));
        assertFalse(action.getChoice(0));
        assertTrue(action.getChildItem(menu, 2).isSelected());
        assertFalse(action.getChildItem(menu, 0).isSelected());
    }

    @Test
    public void viewIdNamingItemsAddsOnlyThose() {
        Recorder action = new Recorder(null, KEYS);
        CToolBar bar = GUIFactory.createToolBar(null);
        // The view id "B,C" adds only those labels and leaves slot 0 of the item array null; the
        // id "Combo" instead puts three components into the other bar.
        action.addViewToContext(bar, "B,C");
        CAbstractButton[] items = action.getMenuChild(bar);
        assertNull(items[0]);
        assertEquals(2, bar.getComponentCount());
        CToolBar other = GUIFactory.createToolBar(null);
        action.addViewToContext(other, "Combo");
        assertEquals(3, other.getComponentCount());
    }

    @Test
    public void mainKeyGroupsItemsOrIsTheSingleItem() {
        // With both a main key and keys, the menu gets one submenu holding the three items. With a
        // main key and no keys, clicking the main item calls choiceAction() with no argument.
        Recorder grouped = new Recorder("TEST_MAIN", KEYS);
        CMenu menu = GUIFactory.createMenu();
        grouped.addViewToContext(menu, null);
        assertEquals(1, menu.getItemCount());
        assertEquals(3, ((CMenu) grouped.getMainItem(menu)).getItemCount());

        Recorder single = new Recorder("TEST_MAIN", null);
        CMenu other = GUIFactory.createMenu();
        single.addViewToContext(other, null);
        single.click(single.getMainItem(other));
        assertEquals("[main]", single.seen.toString());
    }
}
