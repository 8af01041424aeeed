// Stand-in for a document the document server holds open for a session.
package com.melsanor.stub;

import com.melsanor.core.DocID;

import java.io.File;

/** A file of the documents folder open in a session, under the DocID answered to the client. */
public class Document {
    private final DocID m_docID;
    private final File m_file;

    Document(DocID docID, File file) {
        m_docID = docID;
        m_file = file;
    }

    public DocID getDocID() {
        return m_docID;
    }

    public File getFile() {
        return m_file;
    }
}
