/*
 * Round-trips a small folder through the file-system ZIP provider and checks the extracted result.
 * setUp builds source/top.txt and source/sub/nested.txt and routes the test logger into records.
 * zipSource archives those paths plus a missing one, and zipOf builds raw archives with chosen
 * entry names. The tests check entry naming and order, top-level file routing, refusal of escaping
 * names, and that a path conflict is logged and skipped rather than ending the read.
 */
package com.bm.xchange.toolkit.io.zip.file;

import static com.bm.xchange.toolkit.io.zip.file.ZipFileClasses.fileSystemZipProvider;
import static com.bm.xchange.toolkit.io.zip.file.ZipFileClasses.zipProcessor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bm.xchange.toolkit.io.file.anchored.AnchoredPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemZipProviderTest {

    /**
     * JUnit gives each test a fresh temporary directory.
     */
    @TempDir
    Path tmp;

    final List<LogRecord> records = new ArrayList<>();
    /**
     * Each test instance gets its own anonymous logger, so handlers and records do not leak
     * between tests.
     */
    final Logger logger = Logger.getAnonymousLogger();

    Path source;

    @BeforeEach
    void setUp() throws IOException {
        // Turning off parent handlers keeps records out of the console and in the list only.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        source = tmp.resolve("source");
        Files.createDirectories(source.resolve("sub"));
        Files.writeString(source.resolve("sub/nested.txt"), "nested");
        Files.writeString(source.resolve("top.txt"), "top");
    }

    /**
     * Lists a file, a directory, a nested file and gone.txt, which does not exist on disk.
     */
    private byte[] zipSource() throws IOException {
        List<AnchoredPath> items = new ArrayList<>();
        for (String name : new String[] {"top.txt", "sub", "sub/nested.txt", "gone.txt"}) {
            items.add(new AnchoredPath(source, source.resolve(name)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        zipProcessor.write(out, fileSystemZipProvider.newEntryWriter(), items);
        return out.toByteArray();
    }

    /**
     * Writes each entry's own name as its content and no directory entries. The archive is
     * complete once the try closes it.
     */
    private static byte[] zipOf(String... names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    @Test
    void zipsAndExtractsFolder() throws IOException {
        byte[] zip = zipSource();
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        // Entries follow the item order. The directory gains a trailing slash, and the missing
        // gone.txt leaves no entry.
        assertEquals(List.of("top.txt", "sub/", "sub/nested.txt"), names);

        Path root = tmp.resolve("root");
        // root does not exist beforehand, so the reader must create it and sub.
        zipProcessor.read(new ByteArrayInputStream(zip), fileSystemZipProvider.newEntryReader(logger, root));
        assertEquals("top", Files.readString(root.resolve("top.txt")));
        assertEquals("nested", Files.readString(root.resolve("sub/nested.txt")));
        // A clean extract logs nothing.
        assertTrue(records.isEmpty());
    }

    @Test
    void sendsTopLevelFilesToSecondFolder() throws IOException {
        Path root = tmp.resolve("root");
        Path top = tmp.resolve("top");
        zipProcessor.read(new ByteArrayInputStream(zipSource()), fileSystemZipProvider.newEntryReader(logger, root, top));
        assertEquals("top", Files.readString(top.resolve("top.txt")));
        assertEquals("nested", Files.readString(root.resolve("sub/nested.txt")));
        // Top-level files go only to the second folder, not under root.
        assertFalse(Files.exists(root.resolve("top.txt")));
    }

    @Test
    void errorPaths() throws IOException {
        Path root = tmp.resolve("root");
        // The escaping entry follows a valid one, so the read fails partway through.
        byte[] evil = zipOf("ok.txt", "../evil.txt");
        assertThrows(ZipException.class, () -> zipProcessor.read(new ByteArrayInputStream(evil), fileSystemZipProvider.newEntryReader(logger, root)));
        // evil.txt would land in tmp, the parent of root, if the name were resolved unchecked.
        assertFalse(Files.exists(tmp.resolve("evil.txt")));

        // A directory occupies the path that the file entry taken.txt needs.
        Files.createDirectories(root.resolve("taken.txt"));
        zipProcessor.read(new ByteArrayInputStream(zipOf("taken.txt", "after.txt")), fileSystemZipProvider.newEntryReader(logger, root));
        // The conflict yields exactly one SEVERE record, and reading continues with the next
        // entry.
        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        assertTrue(records.get(0).getMessage().startsWith("Potential path conflict"));
        assertTrue(Files.isDirectory(root.resolve("taken.txt")));
        // After extraction, after.txt holds its own name, as zipOf writes it.
        assertEquals("after.txt", Files.readString(root.resolve("after.txt")));
    }

}
