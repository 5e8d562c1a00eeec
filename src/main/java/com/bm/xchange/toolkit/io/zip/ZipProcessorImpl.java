/*
 * Adapts the JDK ZIP streams to entry callbacks. read walks entries in stream order and sends each
 * one to the directory or the file callback. write asks the writer for one entry per item, adds
 * content only for files, then finishes the archive. Neither method closes the caller's stream.
 */
package com.bm.xchange.toolkit.io.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * {@link ZipProcessor} implementation over {@link ZipInputStream} and {@link ZipOutputStream}.
 */
public class ZipProcessorImpl implements ZipProcessor {

    @Override
    public void read(InputStream in, EntryReader reader) throws IOException {
        // Not closed: that would close the caller's stream.
        ZipInputStream zip = new ZipInputStream(in);
        // getNextEntry closes the current entry first and skips any content the reader left
        // unread.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (entry.isDirectory()) {
                reader.readDirectory(entry);
            } else {
                // The ZipInputStream is passed rather than in, so the reader sees only this
                // entry's bytes and hits end of stream at its end.
                reader.readFile(zip, entry);
            }
        }
    }

    @Override
    public <T> void write(OutputStream out, EntryWriter<T> writer, Iterable<T> items) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (T item : items) {
            Optional<ZipEntry> entry = writer.createEntry(item);
            // A skipped item writes nothing, not even an empty entry.
            if (entry.isEmpty()) {
                continue;
            }
            // A name already written makes putNextEntry throw ZipException.
            zip.putNextEntry(entry.get());
            if (!entry.get().isDirectory()) {
                writer.writeFile(zip, entry.get(), item);
            }
            // Closing the entry writes its sizes and CRC before the next one starts.
            zip.closeEntry();
        }
        // Completes the archive without closing the caller's stream.
        zip.finish();
    }

}
