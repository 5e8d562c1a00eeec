package com.bm.xchange.toolkit.io.zip.file;

import com.bm.xchange.toolkit.io.file.anchored.AnchoredPath;
import com.bm.xchange.toolkit.io.zip.EntryReader;
import com.bm.xchange.toolkit.io.zip.EntryWriter;

import java.nio.file.Path;
import java.util.logging.Logger;

/**
 * Maps ZIP streams to and from the file system. Readers decide per entry which root directory it
 * lands under. The writer turns anchored paths into entries named relative to their anchor.
 */
public interface FileSystemZipProvider {

    /**
     * Reads a ZIP stream and writes its contents under the specified
     * {@code targetRoot}.
     * <p>
     * Note that ZIP entries that are directly under the ZIP root
     * with no nested paths (eg {@code moss.jpg}) will be extracted under
     * {@code targetRoot} like all other entries.
     *
     * @param logger Logger to receive log messages
     * @param targetRoot Nominal target location for ZIP extraction
     * @return {@link EntryReader} for the specified target directory
     */
    EntryReader newEntryReader(Logger logger, Path targetRoot);

    /**
     * Reads a ZIP stream and writes its contents under the specified
     * {@code targetRootDir}.
     * <p>
     * Note that ZIP entries that are directly under the ZIP root
     * with no nested paths (eg {@code moss.jpg}) will be extracted under
     * the specified {@code targetTopLevelFileDir} rather than under
     * {@code targetRootDir}.
     *
     * @param logger Logger to receive log messages
     * @param targetRootDir Nominal target directory for ZIP extraction
     * @param targetTopLevelFileDir Target directory for ZIP entries directly under the ZIP root
     * @return {@link EntryReader} for the specified target directory
     */
    EntryReader newEntryReader(Logger logger, Path targetRootDir, Path targetTopLevelFileDir);

    /**
     * Creates an {@link EntryWriter} that produces ZIP streams.
     *
     * @return Entry writer that produces ZIP streams
     */
    EntryWriter<AnchoredPath> newEntryWriter();

}
