package com.bm.xchange.toolkit.io.zip.file;

import com.bm.xchange.toolkit.io.file.FileSystem;
import com.bm.xchange.toolkit.io.file.anchored.AnchoredPath;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * Converts file paths to valid ZIP entry paths and verifies ZIP entry paths.
 */
public class ZipEntryPathConverterImpl implements ZipEntryPathConverter {

    /**
     * Path protocol sequence for parent directory entries.
     * <p>
     * Used to ensure that ZIP entries do not navigate above their target roots.
     *
     */
    static final String PARENT_DIR_PATH = "..";


    /**
     * {@link FileSystem} facade.
     */
    private final FileSystem fs;

    /**
     * Constructs a new {@link ZipEntryPathConverterImpl}.
     *
     * @param fs Facade for file operations
     */
    public ZipEntryPathConverterImpl(FileSystem fs) {
        this.fs = Objects.requireNonNull(fs);
    }

    @Override
    public Path fromZipEntry(ZipEntry zipEntry) throws ZipException {
        // A leading "/" is rejected outright. After the split below, the name is rebuilt from
        // segments, so its absolute form may not survive to the isAbsolute check.
        if (zipEntry.getName().startsWith(ZIP_NAME_SEPARATOR)) {
            throw new ZipException("Invalid ZIP path for: " + zipEntry.getName());
        }
        // String.split drops trailing empty strings. "a/b/" gives ["a", "b"], so directory and
        // file names map to the same path shape.
        Path relativePath = fs.getPath(FileSystems.getDefault(), zipEntry.getName().split(ZIP_NAME_SEPARATOR));
        return normalizeZipPath(relativePath);
    }

    @Override
    public ZipEntry toZipEntry(AnchoredPath pathEntry) throws ZipException {
        Path relativePath = pathEntry.getPathRelativeToAnchor();
        relativePath = normalizeZipPath(relativePath);

        StringBuilder sb = new StringBuilder();
        for (Path nameSegment : relativePath) {
            // Segments are joined with "/" rather than the platform separator. On Windows, a\b
            // becomes "a/b".
            if (sb.length() > 0) {
                sb.append(ZIP_NAME_SEPARATOR);
            }
            sb.append(nameSegment);
        }

        // The trailing "/" is what makes ZipEntry.isDirectory return true on the reading side.
        if (fs.isDirectory(pathEntry.getActualPath())) {
            sb.append(ZIP_NAME_SEPARATOR);
        }

        return new ZipEntry(sb.toString());
    }

    /**
     * Normalizes {@code path} and verifies that it is a
     * relative path into a ZIP file.
     *
     * @param path Relative path entry to be verified
     * @throws ZipException If {@code path} is not a valid anchored ZIP location
     */
    private Path normalizeZipPath(Path path) throws ZipException {
        // Normalizing first means "a/../b" is accepted as "b". Only ".." segments that survive
        // normalization, such as "../b", are rejected.
        path = path.normalize();

        if (path.isAbsolute()) {
            throw new ZipException("Invalid ZIP path: " + path);
        }

        int segmentCount = path.getNameCount();
        for (int i = 0; i < segmentCount; i++) {
            String nameSegment = path.getName(i).toString();

            if (nameSegment.equals(PARENT_DIR_PATH)) {
                throw new ZipException("Invalid ZIP path: " + path);
            }
        }

        return path;
    }

    @Override
    public void verifyRealPath(Path path) throws FileAlreadyExistsException, IOException {
        Path normalized = path.toAbsolutePath().normalize();
        // NOFOLLOW_LINKS keeps link names as they are, so the comparison below detects case
        // differences rather than link targets. The path must already exist.
        Path real = normalized.toRealPath(LinkOption.NOFOLLOW_LINKS);

        String normalizedString = normalized.toString();
        String realString = real.toString();

        if (fs.isPosixFileSystem(normalized)) {
            // Fail on case mismatch
            if (Objects.equals(normalizedString, realString)) {
                return;
            }
        } else {
            // Compare the roots separately from the rest of the path
            boolean rootEqual = normalized.getRoot().equals(real.getRoot());
            // Roots are compared through Path.equals and the rest by exact string. For "c:\Data"
            // against "C:\Data", the roots compare equal and ":\Data" matches on both sides.
            boolean withoutRootEqual = normalizedString.substring(1).equals(realString.substring(1));
            if (rootEqual && withoutRootEqual) {
                return;
            }
        }

        // Extracting "readme.txt" where "README.txt" exists on a case-insensitive disk would land
        // on the existing file, so it is refused.
        throw new FileAlreadyExistsException(normalizedString, realString, "Case mismatch");
    }

    @Override
    public boolean isTopLevelFile(ZipEntry entry) {
        // "x.jpg" is a top-level file. "001/" and "001/x.jpg" are not, because both contain "/".
        return !entry.getName().contains(ZIP_NAME_SEPARATOR);
    }

}
