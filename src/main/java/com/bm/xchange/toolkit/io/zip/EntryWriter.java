package com.bm.xchange.toolkit.io.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Optional;
import java.util.zip.ZipEntry;

/**
 * Turns items into ZIP entries and writes their content.
 *
 * @param <T> Type of the items
 */
public interface EntryWriter<T> {

    /**
     * Creates the entry for {@code item}.
     *
     * @param item Item to be written
     * @return Entry for the item, or empty if the item is to be skipped
     * @throws IOException If the entry cannot be created
     */
    Optional<ZipEntry> createEntry(T item) throws IOException;

    /**
     * Writes the content of {@code item} as the content of {@code entry}.
     *
     * @param out ZIP stream positioned at the entry's content; it must stay open
     * @param entry Entry created for the item
     * @param item Item to be written
     * @throws IOException If the content cannot be written
     */
    void writeFile(OutputStream out, ZipEntry entry, T item) throws IOException;

}
