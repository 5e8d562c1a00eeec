package com.bm.xchange.toolkit.io.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * Receives the entries of a ZIP stream one at a time.
 */
public interface EntryReader {

    /**
     * Reads a directory entry.
     *
     * @param entry Directory entry
     * @throws IOException If the entry cannot be read
     */
    void readDirectory(ZipEntry entry) throws IOException;

    /**
     * Reads a file entry whose content is the remainder of {@code in}'s current entry.
     *
     * @param in ZIP stream positioned at the entry's content; it must stay open
     * @param entry File entry
     * @throws IOException If the entry cannot be read
     */
    void readFile(InputStream in, ZipEntry entry) throws IOException;

}
