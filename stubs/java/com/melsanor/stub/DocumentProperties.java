// Stand-in for the document server's properties: the document's own, the documents folder browsed and searched as its document store, and the symbol libraries.
package com.melsanor.stub;

import com.melsanor.core.GUIElement;
import com.melsanor.core.Property;
import com.melsanor.core.SymbolLibraryRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * fileGetProperty by the request's name (and value):
 * GUI/Browse the documents folder's items, CSI_Folder (value: its path) a folder's items,
 * GUI/Search the search form, CSI_Search (children: the form's values) the documents whose
 * name holds CSI_DocName, SymbolLibraries the libraries, CSI_ListAllProperties the names of
 * the document's own properties, and each of those by its name. Items: a folder is
 * CSI_Folder (path, items not given), a document CSI_Document (file name) with CSI_DocID (its
 * path in the documents folder), CSI_DocName and CSI_DocDate.
 */
public class DocumentProperties {
    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /** The property asked for, null when there is none. */
    static Property get(StubServer server, Document document, Property request) throws Exception {
        String name = request.getName();
        String value = request.getValue();
        File docs = server.getDocumentsFolder();
        if (name.equals("GUI") && "Browse".equals(value)) {
            return new Property(name, value, items(docs, docs, null));
        }
        if (name.equals("GUI") && "Search".equals(value)) {
            return new Property(name, value, new Property[] {
                new Property("Edit", new Property[] {new GUIElement("CSI_DocName", "NAME", "", null, true, false, false)}),
                new Property("Display", new Property[] {new Property("CSI_DocName", "24"), new Property("CSI_DocDate", "16")})});
        }
        if (name.equals("CSI_Folder")) {
            File folder = new File(docs, String.valueOf(value));
            boolean inside = folder.getCanonicalPath().startsWith(docs.getCanonicalPath() + File.separator);
            return inside && folder.isDirectory() ? new Property(name, value, items(docs, folder, null)) : null;
        }
        if (name.equals("CSI_Search")) {
            String text = request.getSinglePropertyValue("CSI_DocName");
            return new Property(name, items(docs, docs, text == null ? "" : text.trim().toLowerCase()));
        }
        if (name.equals("SymbolLibraries")) {
            return libraries(new File(server.getSetting("symbols", "stubs/symbols")));
        }
        Property[] own = own(docs, document);
        if (name.equals("CSI_ListAllProperties")) {
            return new Property(name, own);
        }
        for (int i = 0; i < own.length; i++) {
            if (own[i].getName().equals(name)) {
                return own[i];
            }
        }
        return null;
    }

    /** The document's name, path in the documents folder, size, date and format; browsing and searching allowed. */
    private static Property[] own(File docs, Document document) {
        File file = document.getFile();
        return new Property[] {new Property("CSI_DocName", document.getDocID().getDocName()), new Property("CSI_DocID", path(docs, file)),
            new Property("CSI_DocSize", String.valueOf(file.length())), new Property("CSI_DocDate", date(file)),
            new Property("CSI_DocType", document.getFormat().toUpperCase()), new Property("CSI_AllowBrowse", "true"),
            new Property("CSI_AllowSearch", "true")};
    }

    private static String path(File docs, File file) {
        return docs.toURI().relativize(file.toURI()).getPath();
    }

    private static String date(File file) {
        synchronized (DATE) {
            return DATE.format(new Date(file.lastModified()));
        }
    }

    /** The folder's items (hidden files left out); with a search text, the documents of its whole tree whose names hold it. */
    private static Property[] items(File docs, File folder, String search) {
        Vector items = new Vector();
        find(docs, folder, search, items);
        Property[] all = new Property[items.size()];
        items.copyInto(all);
        return all;
    }

    private static void find(File docs, File folder, String search, Vector items) {
        String[] names = folder.list();
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            if (names[i].startsWith(".")) {
                continue;
            }
            if (file.isDirectory() && search != null) {
                find(docs, file, search, items);
            }
            else if (file.isDirectory()) {
                items.addElement(new Property("CSI_Folder", path(docs, file)));
            }
            else if (search == null || names[i].toLowerCase().indexOf(search) >= 0) {
                items.addElement(new Property("CSI_Document", names[i], new Property[] {new Property("CSI_DocID", path(docs, file)),
                    new Property("CSI_DocName", names[i]), new Property("CSI_DocDate", date(file))}));
            }
        }
    }

    /**
     * Each folder of the symbols folder is a library (value: its name) with the Description,
     * Author and Keywords of its library.properties and a Symbol (Name: the file) per .wmf file.
     */
    private static Property libraries(File folder) throws IOException {
        Vector libraries = new Vector();
        String[] names = folder.isDirectory() ? folder.list() : new String[0];
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            File library = new File(folder, names[i]);
            if (names[i].startsWith(".") || !library.isDirectory()) {
                continue;
            }
            Properties info = new Properties();
            File infoFile = new File(library, "library.properties");
            if (infoFile.isFile()) {
                InputStream in = new FileInputStream(infoFile);
                info.load(in);
                in.close();
            }
            Vector children = new Vector();
            String[] fields = {"Description", "Author", "Keywords"};
            for (int j = 0; j < fields.length; j++) {
                children.addElement(new Property(fields[j], info.getProperty(fields[j], "")));
            }
            String[] symbols = library.list();
            Arrays.sort(symbols);
            for (int j = 0; j < symbols.length; j++) {
                if (symbols[j].toLowerCase().endsWith(".wmf")) {
                    children.addElement(new Property("Symbol", new Property[] {new Property("Name", symbols[j])}));
                }
            }
            Property[] all = new Property[children.size()];
            children.copyInto(all);
            libraries.addElement(new Property("SymbolLibrary", names[i], all));
        }
        Property[] all = new Property[libraries.size()];
        libraries.copyInto(all);
        return new Property("SymbolLibraries", all);
    }

    /** fileGetPropertyObject: SymbolLibrary (value: library) with SymbolMetafile (a file name) gives the bytes of that symbol; else null. */
    static Object getObject(StubServer server, Property request) throws IOException {
        String file = request.getSinglePropertyValue("SymbolMetafile");
        if (!"SymbolLibrary".equals(request.getName()) || file == null || !plain(file) || !plain(request.getValue())) {
            return null;
        }
        File symbol = new File(new File(new File(server.getSetting("symbols", "stubs/symbols")), request.getValue()), file);
        return symbol.isFile() ? Files.readAllBytes(symbol.toPath()) : null;
    }

    /**
     * fileProcessSymbolLibrary: action 0 makes the library, 1 changes the one getEditLibrary names
     * (renamed to the new name). Its library.properties takes the description, author and keywords,
     * and each upload://path file, uploaded into the documents folder before, moves into it.
     */
    static void processLibrary(StubServer server, SymbolLibraryRequest request) throws IOException {
        File folder = new File(server.getSetting("symbols", "stubs/symbols"));
        String name = request.getLibraryName(), old = request.getAction() == 1 ? request.getEditLibrary() : name;
        File library = new File(folder, name);
        if (!plain(name) || !plain(old) || request.getAction() == 0 && library.exists()) {
            throw new IOException("Cannot make the symbol library " + name);
        }
        if (!old.equals(name) && !new File(folder, old).renameTo(library)) {
            throw new IOException("Cannot rename the symbol library " + old);
        }
        library.mkdirs();
        Properties info = new Properties();
        info.setProperty("Description", String.valueOf(request.getDescription()));
        info.setProperty("Author", String.valueOf(request.getAuthor()));
        info.setProperty("Keywords", String.valueOf(request.getKeywords()));
        OutputStream out = new FileOutputStream(new File(library, "library.properties"));
        info.store(out, null);
        out.close();
        String[] files = request.getFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].startsWith("upload://")) {
                File upload = new File(server.getDocumentsFolder(), new File(files[i].substring(9)).getName());
                Files.move(upload.toPath(), new File(library, upload.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static boolean plain(String name) {
        return name != null && name.length() > 0 && !name.startsWith(".") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }
}
