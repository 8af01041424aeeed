// Stand-in for the document server's queries on a 2D page: its texts and text search, what lies in a range, bookmarks (views) and referenced files (xrefs).
package com.melsanor.stub;

import com.melsanor.cmf.RenderContext;
import com.melsanor.cmf.model.PageReader;
import com.melsanor.core.DocID;
import com.melsanor.core.PAN_BOOKMARK;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_CtlSearchInfo;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.VueRemoteException;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers about the entities of the page a document shows, named by the handles its page records carry. */
public class DrawingQueries {
    /** The TEXT entities of the page (also those of inserted blocks): Object[] {String, Long handle}. */
    static Vector texts(Document document) throws Exception {
        Vector found = new Vector();
        texts(document.getDrawing(), document.getEntities(), -1, 0, document.getSpace(), found);
        return found;
    }

    private static void texts(Drawing drawing, Vector entities, int handle, int depth, int space, Vector found) {
        for (int i = 0; i < entities.size(); i++) {
            Drawing.Entity e = (Drawing.Entity) entities.elementAt(i);
            int h = handle != -1 ? handle : PageWriter.handle(e, i);
            Drawing.Entity block = drawing.getBlock(e.get(2));
            if (e.getInt(67, 0) != (depth == 0 ? space : 0)) {
                continue;
            }
            if (e.m_type.equals("TEXT") && e.get(1) != null) {
                found.addElement(new Object[] {e.get(1), new Long(h)});
            }
            else if (e.m_type.equals("INSERT") && block != null && depth < 16) {
                texts(drawing, block.m_children, h, depth + 1, space, found);
            }
        }
    }

    /** The texts of the page, null when it has none. */
    static String[] getStrings(Document document) throws Exception {
        Vector texts = texts(document);
        String[] strings = new String[texts.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (String) ((Object[]) texts.elementAt(i))[0];
        }
        return strings.length == 0 ? null : strings;
    }

    /**
     * Counts the occurrences of the search's text in the page's texts and moves to the next (or,
     * backwards, the previous) one after the last found, wrapping round when asked: its entity
     * becomes the document's highlight (none when there is no further one).
     */
    static PAN_CtlSearchInfo search(Document document, PAN_CtlSearchInfo info) throws Exception {
        String word = info.wholeWord ? "\\b" : "";
        Pattern pattern = Pattern.compile(word + Pattern.quote(info.text) + word, info.matchCase ? 0 : Pattern.CASE_INSENSITIVE);
        Vector texts = texts(document);
        Vector hits = new Vector();
        for (int i = 0; i < texts.size(); i++) {
            Object[] text = (Object[]) texts.elementAt(i);
            for (Matcher m = pattern.matcher((String) text[0]); m.find();) {
                hits.addElement(text[1]);
            }
        }
        info.setNumOccurences(hits.size());
        synchronized (document) {
            int next = info.text.equals(document.m_searchText) ? document.m_found + (info.forward ? 1 : -1) : info.forward ? 0 : hits.size() - 1;
            if (next < 0 || next >= hits.size()) {
                next = !info.wrap || hits.isEmpty() ? -1 : next < 0 ? hits.size() - 1 : 0;
            }
            document.m_searchText = info.text;
            document.m_found = next;
            document.m_highlights.removeAllElements();
            if (next >= 0) {
                document.m_highlights.addElement(new PAN_CtlShowEntity(((Long) hits.elementAt(next)).longValue(), 0x0000FF));
            }
        }
        return info;
    }

    /**
     * What lies in the range (page units, either corner first): the entities on layers turned on
     * whose extents meet it and whose drawn geometry comes within half its diagonal of its centre.
     * GET_ENTITY_INFO the groups of the last entity drawn there (its extended data, groups 1000 on,
     * after a line EXTENDED_DATA), GET_BLOCK_ATTRIBUTE each block inserted there with its
     * attributes, LIST_ENTITIES a line per entity; "" when nothing lies there.
     */
    static String getDrawingInfo(Document document, String mode, PAN_CtlRange range) throws Exception {
        PAN_CtlRange r = new PAN_CtlRange(range).normalize();
        PAN_Snap near = new PAN_Snap(r.center(), r.getRadius(), 0, 0xFF, false);
        Drawing drawing = document.getDrawing();
        Vector entities = document.getEntities();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < entities.size(); i++) {
            Drawing.Entity e = (Drawing.Entity) entities.elementAt(i);
            if (e.getInt(67, 0) != document.getSpace()) {
                continue;
            }
            PageWriter writer = new PageWriter(drawing);
            writer.m_space = document.getSpace();
            writer.m_layers = document.getLayers();
            Vector one = new Vector();
            one.addElement(e);
            byte[] page = writer.write(one);
            double[] x = writer.getExtents();
            if (x[0] > r.max.x || x[2] < r.min.x || x[1] > r.max.y || x[3] < r.min.y
                || PageReader.read(page, page.length).hitTest(near, new RenderContext()) == null) {
                continue;
            }
            if (mode.equals("LIST_ENTITIES")) {
                text.append(e.m_type).append(" (layer ").append(Drawing.layerName(e)).append(")\r\n");
            }
            else if (mode.equals("GET_ENTITY_INFO")) {
                text.setLength(0);
                text.append("Entity: ").append(e.m_type).append("\r\nLayer: ").append(Drawing.layerName(e)).append("\r\n");
                StringBuffer extended = new StringBuffer();
                for (int k = 0; k < e.m_codes.size(); k++) {
                    int code = ((Integer) e.m_codes.elementAt(k)).intValue();
                    if (code != 8) {
                        (code >= 1000 ? extended : text).append(code).append(": ").append(e.m_values.elementAt(k)).append("\r\n");
                    }
                }
                if (extended.length() > 0) {
                    text.append("EXTENDED_DATA\r\n").append(extended);
                }
            }
            else if (e.m_type.equals("INSERT")) {
                text.append("Block: ").append(e.get(2)).append("\r\n");
                for (int k = 0; e.m_children != null && k < e.m_children.size(); k++) {
                    Drawing.Entity a = (Drawing.Entity) e.m_children.elementAt(k);
                    text.append("  ").append(a.get(2)).append(" = ").append(a.get(1)).append("\r\n");
                }
            }
        }
        return text.toString();
    }

    /** A bookmark per named view (VIEW table), going to it: "VIEW=n". */
    static PAN_BOOKMARK[] getBookmarks(Document document) throws Exception {
        Vector views = document.getDrawing().m_views;
        PAN_BOOKMARK[] bookmarks = new PAN_BOOKMARK[views.size()];
        for (int i = 0; i < bookmarks.length; i++) {
            bookmarks[i] = new PAN_BOOKMARK(i, 0, 0, ((Drawing.Entity) views.elementAt(i)).get(2), "VIEW=" + i);
        }
        return bookmarks;
    }

    /**
     * A link (page 0, over the entity's extents) per entity of the page with extended data of
     * application PE_URL, whose groups 1000 are in order the URL, the description and a named view:
     * target "DOC=url" (when the URL is not empty), then "VIEWNAME=view" (when there is one).
     */
    static PAN_LINK[] getLinks(Document document) throws Exception {
        Vector entities = document.getEntities();
        Vector links = new Vector();
        for (int i = 0; i < entities.size(); i++) {
            Drawing.Entity e = (Drawing.Entity) entities.elementAt(i);
            Vector strings = new Vector();
            boolean url = false;
            for (int k = 0; k < e.m_codes.size(); k++) {
                int code = ((Integer) e.m_codes.elementAt(k)).intValue();
                if (code == 1001) {
                    url = e.m_values.elementAt(k).equals("PE_URL");
                }
                else if (code == 1000 && url) {
                    strings.addElement(e.m_values.elementAt(k));
                }
            }
            if (strings.isEmpty() || e.getInt(67, 0) != document.getSpace()) {
                continue;
            }
            PageWriter writer = new PageWriter(document.getDrawing());
            writer.m_space = document.getSpace();
            Vector one = new Vector();
            one.addElement(e);
            writer.write(one);
            double[] x = writer.getExtents();
            String target = strings.elementAt(0).equals("") ? "" : "DOC=" + strings.elementAt(0);
            if (strings.size() > 2) {
                target = target + (target.length() > 0 ? "\n" : "") + "VIEWNAME=" + strings.elementAt(2);
            }
            links.addElement(new PAN_LINK(links.size(), 0, new PAN_CtlRange(x[0], x[1], x[2], x[3]), target,
                strings.size() > 1 ? (String) strings.elementAt(1) : null));
        }
        PAN_LINK[] result = new PAN_LINK[links.size()];
        links.copyInto(result);
        return result;
    }

    /** The files the drawing refers to (its xrefs, type 3), each resolved as resolve does. */
    static PAN_RESOURCEINFO[] getResources(StubServer server, Document document) throws Exception {
        PAN_XREF[] xrefs = document.getXRefs();
        PAN_RESOURCEINFO[] resources = new PAN_RESOURCEINFO[xrefs.length];
        for (int i = 0; i < xrefs.length; i++) {
            resources[i] = resolve(server, document, new PAN_RESOURCEINFO(3, xrefs[i].getName(), xrefs[i].getFileName(), true), null);
        }
        return resources;
    }

    /**
     * Looks for the resource's path (else its name) beside base (a path or file: URL), beside the
     * document and in the documents folder; found: its path in the documents folder, not missing.
     */
    static PAN_RESOURCEINFO resolve(StubServer server, Document document, PAN_RESOURCEINFO info, String base) {
        String path = info.getPath() != null ? info.getPath().replace('\\', '/') : info.getName();
        File from = base == null ? null : new File(base.startsWith("file:") ? base.substring(5) : base);
        File[] folders = {from == null || from.isDirectory() ? from : from.getParentFile(), document.getFile().getParentFile(),
            server.getDocumentsFolder()};
        info.missing = true;
        for (int i = 0; i < folders.length * 2 && info.missing && path != null; i++) {
            String name = i % 2 == 0 ? path : new File(path).getName();
            File file = new File(name).isAbsolute() ? new File(name) : new File(folders[i / 2], name);
            try {
                File found = server.resolve(new DocID("file:" + file.getPath()));
                info.resolvedPath = server.getDocumentsFolder().toURI().relativize(found.toURI()).getPath();
                info.missing = false;
            }
            catch (VueRemoteException e) {
                // not there
            }
        }
        return info;
    }
}
