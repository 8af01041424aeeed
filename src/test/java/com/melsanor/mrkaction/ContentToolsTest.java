/*
 * Runs the markup content tools end to end on a fresh viewer opened before each test and closed
 * after it. Each test picks a tool, clicks in the view, fills the dialog that opens, and then
 * checks the single entity that results. It also covers the font dialog's defaults and creating a
 * symbol library from a local file.
 */
package com.melsanor.mrkaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.jvue.Viewer;
import com.melsanor.markupbean.Hyperlink;
import com.melsanor.markupbean.LeaderSpec;
import com.melsanor.markupbean.MarkupEntity;
import com.melsanor.markupbean.MarkupEntityImpl;
import com.melsanor.markupbean.NoteSpec;
import com.melsanor.markupbean.TextSpec;
import com.melsanor.markupbean.dialogs.FontChooserDialog;
import com.melsanor.markupbean.dialogs.HyperlinkDialog;
import com.melsanor.markupbean.dialogs.NoteDialog;
import com.melsanor.markupbean.dialogs.TextDialog;
import com.melsanor.mrkaction.dialogs.SymbolLibraryDialog;
import com.melsanor.mrkaction.dialogs.SymbolLibraryDialog2;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The tools of the Markup menu that place content: text, note, leader, hyperlink, symbol; symbol libraries. */
public class ContentToolsTest {
    private Viewer viewer;
    private VueFrame frame;

    @Before
    public void open() throws Exception {
        viewer = Ui.markup();
        frame = viewer.frame();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    /**
     * Waits for the first entity, then requires exactly one, of the named class in
     * com.melsanor.markupbean.
     */
    private MarkupEntity drawn(String name) throws Exception {
        Ui.waitFor(() -> Ui.entities(frame).length > 0);
        MarkupEntity[] e = Ui.entities(frame);
        assertEquals(1, e.length);
        assertEquals("com.melsanor.markupbean." + name, e[0].getClass().getName());
        return e[0];
    }

    @Test(timeout = 60000)
    public void textTakesAClickAndItsDialog() throws Exception {
        Ui.use(frame, MrkActionText.class);
        // A click that opens a dialog is sent with clickLater, and the test then waits for that
        // dialog with Ui.window.
        Ui.clickLater(frame, 60, 80, 1);
        Window w = Ui.window(TextDialog.class);
        Ui.type(w, 0, "Check the weld");
        Ui.press(w, "OK");
        TextSpec s = (TextSpec) ((MarkupEntityImpl) drawn("MarkupText")).getFullEntitySpec();
        assertEquals("Check the weld", s.getText());
        // The text is placed at the page point under the clicked view point.
        assertEquals(Ui.page(frame, 60, 80), s.getInsertionPoint());
    }

    /** The font dialog given no font starts on its own (Dialog, 12), and OK gives that font. */
    @Test(timeout = 60000)
    public void fontDialogGivenNoFontGivesItsOwnOnOk() throws Exception {
        final FontChooserDialog[] d = new FontChooserDialog[1];
        // The dialog is built on the event thread with no font given.
        EventQueue.invokeAndWait(() -> d[0] = new FontChooserDialog(frame.getOwnerFrame()));
        // Shown with invokeLater so the test thread can go on to find the dialog and press OK.
        EventQueue.invokeLater(() -> d[0].show());
        Ui.press(Ui.window(FontChooserDialog.class), "OK");
        assertEquals("Dialog", d[0].getSelectedFont().getName());
        assertEquals(12, d[0].getSelectedFont().getSize());
    }

    @Test(timeout = 60000)
    public void noteKeepsTheTypedText() throws Exception {
        Ui.use(frame, MrkActionNote.class);
        Ui.clickLater(frame, 60, 80, 1);
        Window w = Ui.window(NoteDialog.class);
        Ui.type(w, 0, "Ask the client");
        // The note is closed with its close box rather than an OK button, and the typed text is
        // still kept.
        Ui.closeBox(w);
        // The note is stored as RTF bytes, read here one byte per character.
        String rtf = new String(((NoteSpec) ((MarkupEntityImpl) drawn("MarkupNote")).getFullEntitySpec()).getRTF(), "ISO-8859-1");
        // Greater than zero, not just found: the text must come after the RTF header.
        assertTrue(rtf, rtf.indexOf("Ask the client") > 0);
    }

    @Test(timeout = 60000)
    public void leaderEndsWithItsText() throws Exception {
        Ui.use(frame, MrkActionLeader.class);
        // Two single clicks set the leader's two points, and a double click on the last point ends
        // it and opens the text dialog.
        Ui.clickAt(frame, 60, 80, 1);
        Ui.clickAt(frame, 160, 120, 1);
        Ui.clickLater(frame, 160, 120, 2);
        Window w = Ui.window(TextDialog.class);
        Ui.type(w, 0, "Too long");
        Ui.press(w, "OK");
        LeaderSpec s = (LeaderSpec) ((MarkupEntityImpl) drawn("MarkupLeader")).getFullEntitySpec();
        assertEquals("Too long", s.getText());
        // The second control point, where the leader ends, is the last point clicked.
        assertEquals(Ui.page(frame, 160, 120), s.getPolygon().points[1]);
    }

    @Test(timeout = 60000)
    public void hyperlinkNamesADocument() throws Exception {
        Ui.use(frame, MrkActionHyperlinkEstablish.class);
        Ui.clickLater(frame, 60, 80, 1);
        Window w = Ui.window(HyperlinkDialog.class);
        // Text fields are picked by index: 0 is the link name, 2 the document.
        Ui.type(w, 0, "Picture");
        Ui.type(w, 2, "sample.png");
        Ui.press(w, "OK");
        Hyperlink h = (Hyperlink) drawn("MarkupHyperlink");
        assertEquals("Picture", h.getLinkName());
        assertEquals("sample.png", DocID.toDocIDString(h.getDocID()));
    }

    @Test(timeout = 60000)
    public void symbolDraggedFromItsLibraryLandsWhereDropped() throws Exception {
        Ui.use(frame, MrkActionSymbol.class);
        final Window w = Ui.window(SymbolLibraryDialog.class);
        final JList libraries = (JList) Ui.nth(w, JList.class, 0), symbols = (JList) Ui.nth(w, JList.class, 1);
        EventQueue.invokeAndWait(() -> libraries.setSelectedIndex(0));
        // Selecting a library fills the symbol list; the sample library holds one symbol.
        Ui.waitFor(() -> symbols.getModel().getSize() == 1);
        EventQueue.invokeAndWait(() -> symbols.setSelectedIndex(0));
        final Component area = frame.getActiveVueBean().getClientArea();
        final Point to = area.getLocationOnScreen();
        // The dialog moved off the drop point (the top left of the view), as the user would.
        EventQueue.invokeAndWait(() -> w.setLocation(to.x + area.getWidth() / 2, to.y + area.getHeight() / 2));
        // The drop point is 30, 30 view pixels from the top left of the view.
        to.translate(30, 30);
        final Point from = symbols.getLocationOnScreen();
        // A button release on the symbol list, at the drop point given relative to the list and on
        // screen, ends the drag there.
        EventQueue.invokeAndWait(() -> symbols.dispatchEvent(new MouseEvent(symbols, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), InputEvent.BUTTON1_MASK, to.x - from.x, to.y - from.y, to.x, to.y, 1, false,
                MouseEvent.BUTTON1)));
        PAN_CtlRange r = drawn("MarkupSymbol").getBoundingRect().normalize();
        // The drop point is the symbol's top left corner and it spans 50 view pixels: x from 30 to
        // 80, and page y from view y 80 (min) to 30 (max).
        Ui.assertNear(Ui.page(frame, 30, 80), r.min);
        Ui.assertNear(Ui.page(frame, 80, 30), r.max);
    }

    @Test(timeout = 60000)
    public void newSymbolLibraryTakesALocalFile() throws Exception {
        final File file = new File(viewer.docs.getParentFile(), "star.wmf");
        // A stub symbol copied next to the documents, under a new name, to add to the library.
        Files.copy(new File("stubs/symbols/Basic/crossed-box.wmf").toPath(), file.toPath());
        Ui.use(frame, MrkActionSymbol.class);
        Window w = Ui.window(SymbolLibraryDialog.class);
        Ui.click(Ui.button(w, "New"));
        Window d = Ui.window(SymbolLibraryDialog2.class);
        Ui.click(Ui.button(d, "Add"));
        // The file chooser opens in a window of its own.
        final JFileChooser chooser = (JFileChooser) Ui.nth(Ui.windowWith(JFileChooser.class), JFileChooser.class, 0);
        // The file is chosen on the event thread, as a user would choose it.
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFiles(new File[] { file });
            chooser.approveSelection();
        });
        Ui.type(d, 0, "Mine");
        Ui.type(d, 1, "My symbols");
        Ui.press(d, "OK");
        final JList libraries = (JList) Ui.nth(w, JList.class, 0);
        // The new library is added as a second entry and becomes the selected one.
        Ui.waitFor(() -> libraries.getModel().getSize() == 2 && "Mine".equals(String.valueOf(libraries.getSelectedValue())));
        // Adding the file copies it into the library's folder under the symbols folder.
        assertTrue(new File(viewer.docs.getParentFile(), "symbols/Mine/star.wmf").isFile());
    }
}
