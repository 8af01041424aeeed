/*
 * Opens sample.stl for each test, drives the Properties, Bill of Materials and Search menu items,
 * and reads back the text area, table or list of the dialog each one opens. Some answers arrive
 * after the dialog shows, so the tests poll for them before asserting.
 */
package com.melsanor.smaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.jvue3d.VueEntity;
import com.melsanor.smaction.dialogs.SMVueBillOfMaterialDialog;
import com.melsanor.smaction.dialogs.SMVueEntityPropsDialog;
import com.melsanor.smaction.dialogs.SMVueSearchDialog;

import java.awt.Dialog;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** What the 3D menus tell of the parts of sample.stl: properties, bill of materials, search. */
public class SMInfoTest {
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    private Sm3D sm;

    @Before
    public void open() throws Exception {
        sm = Sm3D.open();
    }

    @After
    public void close() throws Exception {
        sm.close();
    }

    @Test
    public void propertiesShowTheMeasuresOfTheServer() throws Exception {
        sm.select(new VueEntity[] {sm.part(1)});
        Sm3D.click(sm.item(SMActionEntityProperties.class, "Properties..."));
        JTextArea info = (JTextArea) Sm3D.find(Sm3D.dialog(SMVueEntityPropsDialog.class), JTextArea.class);
        // Polls up to 100 times at 50 ms, about 5 s in all, until the text holds Volume; if it
        // never does, the asserts below fail and show the text as their message.
        for (int i = 0; i < 100 && info.getText().indexOf("Volume") < 0; i++)
            Thread.sleep(50);
        // The check is indexOf > 0 rather than >= 0, so each measure line must follow earlier
        // text.
        assertTrue(info.getText(), info.getText().indexOf("Area = 10.0\n") > 0);
        assertTrue(info.getText(), info.getText().indexOf("Volume = 2.0\n") > 0);
    }

    @Test
    public void billOfMaterialsListsEachPartOnce() throws Exception {
        Sm3D.click(sm.item(SMActionBillOfMaterial.class, "Bill of Materials..."));
        JTable table = (JTable) Sm3D.find(Sm3D.dialog(SMVueBillOfMaterialDialog.class), JTable.class);
        assertEquals(3, table.getRowCount());
        String rows = "";
        for (int i = 0; i < 3; i++)
            rows += table.getValueAt(i, 0) + " " + table.getValueAt(i, 1) + ",";
        // Each of cube, box and pin appears once, with a count of 1, in that row order.
        assertEquals("1 cube,1 box,1 pin,", rows);
    }

    @Test
    public void searchHitSelectsThePart() throws Exception {
        Sm3D.click(sm.item(SMActionSearch.class, "Search..."));
        final Dialog d = Sm3D.dialog(SMVueSearchDialog.class);
        // The search dialog is polled for up to about 5 s until it is enabled before the query is
        // typed.
        for (int i = 0; i < 100 && !d.isEnabled(); i++)
            Thread.sleep(50);
        // The query is upper case while the part is named pin, so a hit on the pin shows the
        // search ignores case.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) Sm3D.find(d, JTextField.class)).setText("PIN");
            }
        });
        Sm3D.click((AbstractButton) ((VueBasicDialog) d).getButton(0));
        final JList list = (JList) Sm3D.find(d, JList.class);
        assertEquals(2, list.getModel().getSize());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                list.setSelectedIndex(0);
            }
        });
        // Choosing the first of the two hits makes the pin, part 2, the whole selection.
        assertArrayEquals(new VueEntity[] {sm.part(2)}, sm.ctl().getSelector().get());
    }
}
