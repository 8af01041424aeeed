// Stand-in for a document the document server holds open for a session.
package com.melsanor.stub;

import com.melsanor.core.DocID;
import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.VueRemoteException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A file of the documents folder open in a session, under the DocID answered to the client, and
 * its view state: a DXF drawing (.dxf) or an image (.png, .jpg, .jpeg, .gif) shown as one 2D page.
 */
public class Document {
    private final DocID m_docID;
    private final File m_file;
    /** The ZIP file whose content (from 1) m_file is, or null. */
    final File m_archive;
    final int m_content;
    /** The block shown: n is the n-th of Drawing.getNamedBlocks (from 1), -1 the drawing itself. */
    private int m_block = -1;
    /** The view set by the client, or null. */
    PAN_VIEW m_view;
    /** fileEnableModes bits. */
    int m_modes;
    /** Integer mode (0 contrast, 1 anti-alias, 2 invert) -> Long value; 0 when not set. */
    final Hashtable m_imageModes = new Hashtable();
    /** The highlighted PAN_CtlShowEntity. */
    final Vector m_highlights = new Vector();
    private Drawing m_drawing;
    private Board m_board;
    private PAN_LAYER[] m_layers;
    private PAN_XREF[] m_xrefs;
    private byte[] m_page;
    /** The highlights (handle:colour) and view matrix the page was drawn with. */
    private String m_pageKey;
    private double[] m_extents;
    /** fileSetTileMode: 0 paper space, 1 model space, -1 the drawing's choice (model space: the subset has no header). */
    private int m_tileMode = -1;
    /** The text searched last and the index of its occurrence found last (-1 none). */
    String m_searchText;
    int m_found = -1;
    private Model3D m_model3D;

    /** The file open under the DocID; a ZIP file shows its first content. */
    Document(DocID docID, File file) throws Exception {
        this(docID, file, 1);
    }

    Document(DocID docID, File file, int content) throws Exception {
        m_docID = docID;
        m_archive = Archive.isArchive(file) ? file : null;
        m_content = content;
        m_file = m_archive != null ? Archive.extract(file, content) : file;
    }

    public DocID getDocID() {
        return m_docID;
    }

    public File getFile() {
        return m_file;
    }

    /** The folder of the document's markup files: "<file name>.markups" beside it. */
    File getMarkupFolder() {
        return new File(m_file.getParentFile(), m_file.getName() + ".markups");
    }

    /** The file of the markup of that name (name.mrk in the markup folder); fails for a name that is no plain file name. */
    File getMarkupFile(String name) throws VueRemoteException {
        if (name == null || name.length() == 0 || name.startsWith(".") || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new VueRemoteException("Bad markup name: " + name);
        }
        return new File(getMarkupFolder(), name + ".mrk");
    }

    /** The file's extension in lower case. */
    String getFormat() {
        String name = m_file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    boolean isImage() {
        return " png jpg jpeg gif ".indexOf(" " + getFormat() + " ") >= 0;
    }

    BufferedImage getImage() throws Exception {
        return getImage(0);
    }

    /** The page (from 0) of an image: its frame (a GIF's frames are its pages). */
    BufferedImage getImage(int page) throws Exception {
        ImageReader reader = imageReader();
        try {
            return reader.read(page);
        }
        finally {
            ((ImageInputStream) reader.getInput()).close();
        }
    }

    /** The pages of the document: the frames of an image, else 1. */
    int getPages() throws Exception {
        if (!isImage()) {
            return 1;
        }
        ImageReader reader = imageReader();
        try {
            return reader.getNumImages(true);
        }
        finally {
            ((ImageInputStream) reader.getInput()).close();
        }
    }

    private ImageReader imageReader() throws Exception {
        ImageInputStream in = isImage() ? ImageIO.createImageInputStream(m_file) : null;
        Iterator readers = in == null ? null : ImageIO.getImageReaders(in);
        if (readers == null || !readers.hasNext()) {
            if (in != null) {
                in.close();
            }
            throw new VueRemoteException("Not an image: " + m_file.getName());
        }
        ImageReader reader = (ImageReader) readers.next();
        reader.setInput(in);
        return reader;
    }

    /** A 3D model: an STL file or a folder (an assembly of the STL files in it). */
    boolean is3D() {
        return Model3D.is3D(m_file);
    }

    synchronized Model3D getModel3D() throws VueRemoteException {
        if (!is3D()) {
            throw new VueRemoteException("Not a 3D model: " + m_file.getName());
        }
        if (m_model3D == null) {
            m_model3D = new Model3D(m_file, m_docID.getDocName());
        }
        return m_model3D;
    }

    /** A format this server opens: an image, a 3D model, a DXF drawing or a board. */
    boolean isKnown() {
        return isImage() || is3D() || getFormat().equals("dxf") || getFormat().equals("brd");
    }

    /** The DXF file read, or the drawing of a board; an image or a 3D model has an empty drawing. Fails for other files. */
    synchronized Drawing getDrawing() throws Exception {
        if (m_drawing == null) {
            if (!isKnown()) {
                throw new VueRemoteException("Not a 2D document: " + m_file.getName());
            }
            m_drawing = isImage() || is3D() ? new Drawing() : getFormat().equals("brd") ? getBoard().getDrawing() : Drawing.read(m_file);
            if (getFormat().equals("dxf")) {
                m_drawing.readXRefs(m_file);
            }
            showXRefs();
        }
        return m_drawing;
    }

    /** Gives each external reference's block the entities of the drawing it names while it is loaded (state other than 0), else none. */
    private void showXRefs() throws Exception {
        PAN_XREF[] xrefs = getXRefs();
        for (int i = 0; i < xrefs.length; i++) {
            Vector entities = (Vector) m_drawing.m_xrefEntities.get(xrefs[i].getName().toUpperCase());
            m_drawing.getBlock(xrefs[i].getName()).m_children = entities != null && xrefs[i].getState() != 0 ? entities : new Vector();
        }
        m_page = null;
    }

    /** The board file read (.brd); fails for other files. */
    synchronized Board getBoard() throws Exception {
        if (m_board == null) {
            if (!getFormat().equals("brd")) {
                throw new VueRemoteException("Not a board: " + m_file.getName());
            }
            m_board = Board.read(m_file);
        }
        return m_board;
    }

    /** Hides the entity types whose values hold VISIBILITY false, shows those with true; the page is drawn anew. */
    synchronized void setTypeAttributes(String[] types, Hashtable[] values) throws Exception {
        Vector hidden = getBoard().m_hidden;
        for (int i = 0; i < types.length; i++) {
            Object visible = values[i].get("VISIBILITY");
            hidden.removeElement(types[i]);
            if (Boolean.FALSE.equals(visible)) {
                hidden.addElement(types[i]);
            }
        }
        m_drawing = null;
        m_page = null;
    }

    /** The page container of the block shown (PageWriter), with the highlights, seen through the view's matrix; an image's page has no bands. */
    synchronized byte[] getPage() throws Exception {
        HMatrix view = m_view == null ? null : m_view.getViewMatrix();
        StringBuffer key = new StringBuffer(String.valueOf(view));
        for (int i = 0; i < m_highlights.size(); i++) {
            PAN_CtlShowEntity lit = (PAN_CtlShowEntity) m_highlights.elementAt(i);
            key.append(' ').append(lit.getHandle()).append(':').append(lit.getColor());
        }
        if (m_page == null || !key.toString().equals(m_pageKey)) {
            Drawing drawing = getDrawing();
            PageWriter writer = new PageWriter(drawing);
            writer.m_space = getSpace();
            writer.m_highlights = new Vector(m_highlights);
            writer.m_view = view;
            m_page = writer.write(getEntities());
            m_extents = writer.getExtents();
            m_pageKey = key.toString();
        }
        return m_page;
    }

    /** min x, min y, max x, max y of the page. */
    synchronized double[] getExtents() throws Exception {
        getPage();
        return m_extents;
    }

    /** The list the page is drawn from: the block shown, else the drawing's entities. */
    synchronized Vector getEntities() throws Exception {
        Drawing drawing = getDrawing();
        return m_block < 0 ? drawing.m_entities : ((Drawing.Entity) drawing.getNamedBlocks().elementAt(m_block - 1)).m_children;
    }

    /** The space (group 67) of the entities the page shows: 1 paper space for tile mode 0 (not in a block), else 0. */
    synchronized int getSpace() {
        return m_tileMode == 0 && m_block < 0 ? 1 : 0;
    }

    synchronized void setTileMode(int mode) {
        m_tileMode = mode;
        m_page = null;
    }

    /** Drops the page and the model read (fileReleaseData); they are made again when asked for. */
    synchronized void release() {
        m_page = null;
        m_drawing = null;
        if (m_model3D != null) {
            m_model3D.release();
        }
    }

    synchronized int getBlock() {
        return m_block;
    }

    synchronized void setBlock(int block) throws Exception {
        if (block < -1 || block > getDrawing().getNamedBlocks().size()) {
            throw new VueRemoteException("No block " + block);
        }
        m_block = block == 0 ? -1 : block;
        m_page = null;
    }

    /** The LAYER table: colour, on (62 >= 0), thawed (70 bit 1 clear), locked (70 bit 4), plotted (290). */
    synchronized PAN_LAYER[] getLayers() throws Exception {
        if (m_layers == null) {
            Vector table = getDrawing().m_layers;
            m_layers = new PAN_LAYER[table.size()];
            for (int i = 0; i < m_layers.length; i++) {
                Drawing.Entity layer = (Drawing.Entity) table.elementAt(i);
                int flags = layer.getInt(70, 0);
                m_layers[i] = new PAN_LAYER(i, layer.get(2), PageWriter.layerColor(layer), layer.getInt(62, 7) < 0 ? 0 : 1,
                    (flags & 1) != 0 ? 0 : 1, (flags & 4) != 0, layer.getInt(290, 1) != 0);
            }
        }
        return m_layers;
    }

    /** Takes the state and thawed state of the given layers, matched by name. */
    synchronized void setLayers(PAN_LAYER[] layers) throws Exception {
        PAN_LAYER[] own = getLayers();
        for (int i = 0; layers != null && i < layers.length; i++) {
            for (int j = 0; layers[i] != null && j < own.length; j++) {
                if (own[j].getName().equals(layers[i].getName())) {
                    own[j].setState(layers[i].getState());
                    own[j].setThawedState(layers[i].getThawedState());
                }
            }
        }
    }

    /** The external references: blocks with flag 4, their path (group 1), loaded (state 1) until set otherwise. */
    synchronized PAN_XREF[] getXRefs() throws Exception {
        if (m_xrefs == null) {
            Vector xrefs = new Vector();
            Vector blocks = getDrawing().m_blocks;
            for (int i = 0; i < blocks.size(); i++) {
                Drawing.Entity block = (Drawing.Entity) blocks.elementAt(i);
                if ((block.getInt(70, 0) & 4) != 0) {
                    xrefs.addElement(new PAN_XREF(xrefs.size(), block.get(2), block.get(1), 1));
                }
            }
            m_xrefs = new PAN_XREF[xrefs.size()];
            xrefs.copyInto(m_xrefs);
        }
        return m_xrefs;
    }

    synchronized void setXRefs(PAN_XREF[] xrefs) throws Exception {
        PAN_XREF[] own = getXRefs();
        for (int i = 0; xrefs != null && i < xrefs.length; i++) {
            for (int j = 0; j < own.length; j++) {
                if (own[j].getName().equals(xrefs[i].getName())) {
                    own[j].setState(xrefs[i].getState());
                }
            }
        }
        showXRefs();
    }
}
