package com.bm.xchange.toolkit.io.zip.file;

import com.bm.xchange.toolkit.io.file.anchored.AnchoredPath;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * Converts file paths to valid ZIP entry paths and verifies ZIP entry paths.
 */
public interface ZipEntryPathConverter {

    /**
     * ZIP entry names always use "/", whatever the platform separator. A trailing "/" marks a
     * directory entry, for example "001/". A name of "/" alone is the root entry and is written
     * with no content.
     */
    static final String ZIP_NAME_SEPARATOR = "/";

    /**
     * Converts the given {@link ZipEntry} to a {@link Path}.
     *
     * @param zipEntry ZIP entry to convert
     * @return Corresponding path
     * @throws ZipException If the converted ZIP path is invalid
     */
    Path fromZipEntry(ZipEntry zipEntry) throws ZipException;

    /**
     * Converts the given {@link AnchoredPath} to a valid {@link ZipEntry}.
     * <p>
     * Returned {@link ZipEntry}s reference only the path relative to the
     * referent anchor.
     *
     * @param pathEntry Path to be converted to a {@link ZipEntry}
     * @return Corresponding entry
     * @throws ZipException If {@code path} does not reference a valid ZIP location
     */
    ZipEntry toZipEntry(AnchoredPath pathEntry) throws ZipException;

    /**
     * Verifies that {@code path} resolves to its real form while ignoring
     * any linked paths.
     *
     * @param path Path to be verified
     * @throws FileAlreadyExistsException If the absolute path does not match its real form
     * @throws IOException if an I/O error occurs
     */
    void verifyRealPath(Path path) throws FileAlreadyExistsException, IOException;

    /**
     * Identifies whether {@code entry} is a file directly under the ZIP root
     * (eg {@code 001.jpg}), ie its name contains no separator.
     * <p>
     * Note that directory entries (eg {@code 001/}) are not top-level files.
     *
     * @param entry ZIP entry to be verified
     * @return {@code true} if the {@code entry} is a top-level file; {@code false} otherwise
     */
    boolean isTopLevelFile(ZipEntry entry);

}
