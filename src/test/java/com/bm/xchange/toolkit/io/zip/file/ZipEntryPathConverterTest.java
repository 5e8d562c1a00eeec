/*
 * Checks the ZIP entry path converter and the file facade in isolation. The tests cover
 * name-to-path conversion with escape checks, naming relative to an anchor with a trailing slash
 * for directories, top-level file detection and root containment. A case-insensitive in-memory
 * Jimfs file system checks that real-path verification refuses a path whose case differs from the
 * stored name.
 */
package com.bm.xchange.toolkit.io.zip.file;

import static com.bm.xchange.toolkit.io.zip.file.ZipFileClasses.fileSystem;
import static com.bm.xchange.toolkit.io.zip.file.ZipFileClasses.zipEntryPathConverter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bm.xchange.toolkit.io.file.anchored.AnchoredPath;
import com.google.common.jimfs.Configuration;
import com.google.common.jimfs.Jimfs;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipEntryPathConverterTest {

    @TempDir
    Path dir;

    @Test
    void fromZipEntryRefusesEscapingAndAbsoluteNames() throws Exception {
        assertThrows(ZipException.class, () -> zipEntryPathConverter.fromZipEntry(new ZipEntry("../evil.txt")));
        assertThrows(ZipException.class, () -> zipEntryPathConverter.fromZipEntry(new ZipEntry("a/../../evil.txt")));
        assertThrows(ZipException.class, () -> zipEntryPathConverter.fromZipEntry(new ZipEntry("/etc/evil.txt")));
        // Names are normalized: a/../b becomes b. The trailing slash of a directory name is
        // dropped, giving the path a/b.
        assertEquals(Path.of("b"), zipEntryPathConverter.fromZipEntry(new ZipEntry("a/../b")));
        assertEquals(Path.of("a", "b"), zipEntryPathConverter.fromZipEntry(new ZipEntry("a/b/")));
    }

    @Test
    void toZipEntryNamesRelativeToAnchor() throws Exception {
        // Both items exist on disk before they are named.
        Path file = Files.createDirectories(dir.resolve("a")).resolve("b.txt");
        Files.writeString(file, "b");
        // The directory's name ends in a slash, and the file keeps its relative name without one.
        assertEquals("a/", zipEntryPathConverter.toZipEntry(new AnchoredPath(dir, dir.resolve("a"))).getName());
        assertEquals("a/b.txt", zipEntryPathConverter.toZipEntry(new AnchoredPath(dir, file)).getName());
    }

    @Test
    void isTopLevelFile() {
        assertTrue(zipEntryPathConverter.isTopLevelFile(new ZipEntry("moss.jpg")));
        // A directory entry is never a top-level file, even at the top level.
        assertFalse(zipEntryPathConverter.isTopLevelFile(new ZipEntry("001/")));
        assertFalse(zipEntryPathConverter.isTopLevelFile(new ZipEntry("001/moss.jpg")));
    }

    @Test
    void secureResolveRefusesPathsOutsideRoot() {
        assertEquals(dir.resolve("b"), fileSystem.secureResolve(dir, Path.of("a", "..", "b")));
        // ../evil.txt normalizes to the parent of dir, so it is refused.
        assertThrows(SecurityException.class, () -> fileSystem.secureResolve(dir, Path.of("..", "evil.txt")));
    }

    @Test
    void verifyRealPathRefusesCaseMismatch() throws Exception {
        // The osX configuration looks names up without regard to case, and the posix view is added
        // to the basic one.
        Configuration caseInsensitive = Configuration.osX().toBuilder().setAttributeViews("basic", "posix").build();
        try (java.nio.file.FileSystem memory = Jimfs.newFileSystem(caseInsensitive)) {
            Path existing = Files.createFile(memory.getPath("/README.txt"));
            zipEntryPathConverter.verifyRealPath(existing);
            // /readme.txt finds /README.txt through case-insensitive lookup, but the real name
            // differs, so verification throws.
            assertThrows(FileAlreadyExistsException.class, () -> zipEntryPathConverter.verifyRealPath(memory.getPath("/readme.txt")));
        }
    }

}
