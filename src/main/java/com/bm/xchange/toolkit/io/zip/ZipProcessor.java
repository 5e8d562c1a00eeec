package com.bm.xchange.toolkit.io.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes ZIP streams one entry at a time.
 */
public interface ZipProcessor {

    /**
     * Reads a ZIP stream and hands each directory entry to
     * {@link EntryReader#readDirectory} and each other entry, with the open ZIP stream, to
     * {@link EntryReader#readFile}. The caller owns and closes {@code in}.
     *
     * @param in ZIP stream to read
     * @param reader Reader that receives the entries
     * @throws IOException If the stream or an entry cannot be read; an exception from
     *         {@code reader} ends the read
     */
    void read(InputStream in, EntryReader reader) throws IOException;

    /**
     * Writes {@code items} as a complete ZIP stream. Items for which
     * {@link EntryWriter#createEntry} is empty are skipped, and only file entries get content
     * from {@link EntryWriter#writeFile}. The caller owns and closes {@code out}.
     *
     * @param <T> Type of the items
     * @param out Stream to receive the ZIP content
     * @param writer Writer that turns items into entries
     * @param items Items to be written
     * @throws IOException If an entry cannot be written
     */
    <T> void write(OutputStream out, EntryWriter<T> writer, Iterable<T> items) throws IOException;

}
