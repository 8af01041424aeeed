// Stand-in for the server end of RemoteOutputStream: writes an upload into the documents folder.
package com.melsanor.stub;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The remote methods of an output stream (RemoteOutputStream); the file takes its place on close. */
public class FileOutput {
    private final File m_file;
    private final File m_part;
    private final OutputStream m_out;

    FileOutput(File file) throws IOException {
        m_file = file;
        m_part = new File(file.getParentFile(), "." + file.getName() + ".part");
        m_out = new BufferedOutputStream(new FileOutputStream(m_part));
    }

    public void write(byte[] bytes, Integer offset, Integer length) throws IOException {
        m_out.write(bytes, offset.intValue(), length.intValue());
    }

    public void write(Integer aByte) throws IOException {
        m_out.write(aByte.intValue());
    }

    public void write(byte[] bytes) throws IOException {
        m_out.write(bytes);
    }

    public void flush() throws IOException {
        m_out.flush();
    }

    public void close() throws IOException {
        m_out.close();
        Files.move(m_part.toPath(), m_file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
