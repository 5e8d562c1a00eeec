package com.bm.xchange.toolkit.io.zip.file;

import com.bm.xchange.toolkit.io.file.FileSystem;
import com.bm.xchange.toolkit.io.file.anchored.AnchoredPath;
import com.bm.xchange.toolkit.io.zip.EntryReader;
import com.bm.xchange.toolkit.io.zip.EntryWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * File system {@link FileSystemZipProvider} implementation.
 */
public class FileSystemZipProviderImpl implements FileSystemZipProvider, EntryWriter<AnchoredPath> {

    /**
     *  {@link FileSystem} facade.
     */
    final FileSystem fs;

    /**
     * {@link ZipEntryPathConverter} that maps and validates ZIP entry paths.
     */
    final ZipEntryPathConverter zipEntryPathConverter;

    /**
     * Constructs a new {@link FileSystemZipProviderImpl}.
     *
     * @param fs Facade for file operations
     * @param zipEntryPathConverter {@link ZipEntryPathConverter} that maps and validates ZIP entry paths
     */
    public FileSystemZipProviderImpl(FileSystem fs, ZipEntryPathConverter zipEntryPathConverter) {
        this.fs = Objects.requireNonNull(fs);
        this.zipEntryPathConverter = Objects.requireNonNull(zipEntryPathConverter);
    }

    @Override
    public EntryReader newEntryReader(Logger logger, Path targetRoot) {
        // Every entry, including a top-level file such as moss.jpg, resolves under the same root.
        Function<ZipEntry, Path> targetRootLocator = e -> targetRoot;
        return new FileEntryReader(logger, targetRootLocator);
    }

    @Override
    public EntryReader newEntryReader(Logger logger, Path targetRootDir, Path targetTopLevelFileDir) {
        // Only names with no "/" go to targetTopLevelFileDir. Directory entries such as "001/" and
        // nested files such as "001/a.jpg" stay under targetRootDir.
        Function<ZipEntry, Path> targetRootLocator = e -> zipEntryPathConverter.isTopLevelFile(e) ? targetTopLevelFileDir : targetRootDir;
        return new FileEntryReader(logger, targetRootLocator);
    }

    @Override
    public EntryWriter<AnchoredPath> newEntryWriter() {
        // The provider is its own writer. It holds no per-stream state, so one instance serves
        // every call.
        return this;
    }

    @Override
    public Optional<ZipEntry> createEntry(AnchoredPath item) throws IOException {
        // A path that no longer exists yields no entry, so it is skipped instead of failing the
        // whole archive.
        if (!fs.exists(item.getActualPath())) {
            return Optional.empty();
        }

        return Optional.of(zipEntryPathConverter.toZipEntry(item));
    }

    @Override
    public void writeFile(OutputStream out, ZipEntry entry, AnchoredPath item) throws IOException {
        String zipName = entry.getName();
        // The root entry, with an empty name or "/" alone, has no content to copy.
        if (zipName.isEmpty() || ZipEntryPathConverter.ZIP_NAME_SEPARATOR.equals(zipName)) {
            return;
        }
        fs.copy(item.getActualPath(), out);
    }

    /**
     * Extracts a directory into the target location.
     *
     * @param logger Given logger
     * @param entry Entry to extract
     * @param targetRootLocator Target location for the {@code entry}
     */
    void readDirectory(Logger logger, ZipEntry entry, Function<ZipEntry, Path> targetRootLocator) throws IOException {
        Path targetRoot = targetRootLocator.apply(entry);
        // ZipException and SecurityException from path resolution are thrown outside the try. They
        // abort extraction instead of being logged as conflicts.
        Path dir = findTargetPath(entry, targetRoot);
        try {
            fs.getOrCreateDirectory(dir);
            // The check runs after creation because the real path only exists once the directory
            // does. A case mismatch is logged and extraction goes on.
            zipEntryPathConverter.verifyRealPath(dir);
        } catch (IOException e) {
            logPathConflict(logger, entry, e);
        }
    }

    /**
     * Extracts a file from the source stream into the target location.
     *
     * @param logger Given logger
     * @param in Source stream for the file
     * @param entry Entry to be copied from the ZIP stream
     * @param targetRootLocator Target location for the {@code entry}
     * @throws IOException If a filesystem error occurs
     */
    void readFile(Logger logger, InputStream in, ZipEntry entry, Function<ZipEntry, Path> targetRootLocator) throws IOException {
        Path targetRoot = targetRootLocator.apply(entry);
        Path file = findTargetPath(entry, targetRoot);

        // Normalizing first keeps a "." segment from being taken as the parent. A failure here is
        // only logged because getOrCreateFile below reports the conflict that matters.
        Path parentDir = file.normalize().getParent();
        if (parentDir != null) {
            try {
                fs.getOrCreateDirectory(parentDir);
            } catch (IOException e) {
                logPathConflict(logger, entry, e);
            }
        }

        try {
            fs.getOrCreateFile(file);
            zipEntryPathConverter.verifyRealPath(file);
        } catch (IOException e) {
            logPathConflict(logger, entry, e);
            // Skips the copy so content is never written through a path whose real form differs.
            return;
        }

        // REPLACE_EXISTING is needed because getOrCreateFile has already created the target.
        fs.copy(in, file, true, StandardCopyOption.REPLACE_EXISTING);
    }

    private Path findTargetPath(ZipEntry entry, Path targetRoot) throws ZipException {
        Path relativePath = zipEntryPathConverter.fromZipEntry(entry);
        try {
            return fs.secureResolve(targetRoot, relativePath);
        } catch (SecurityException e) {
            // Rethrown unchecked with a user-facing prefix, so it escapes the readers and ends the
            // extraction.
            throw new SecurityException(String.format("Download could not be completed: %s", e.getMessage()));
        }
    }

    private void logPathConflict(Logger logger, ZipEntry entry, IOException e) {
        String type = entry.isDirectory() ? "directory" : "file";
        String msg = String.format("Potential path conflict detected for %s %s. Extraction may be incomplete.", type, entry.getName());
        logger.log(Level.SEVERE, msg, e);
    }

    /**
     * Reads {@link ZipEntry}s and writes them to a target location.
     */
    private class FileEntryReader implements EntryReader {

        private final Logger logger;
        private final Function<ZipEntry, Path> targetRootLocator;

        public FileEntryReader(Logger logger, Function<ZipEntry, Path> targetRootLocator) {
            this.logger = logger;
            this.targetRootLocator = targetRootLocator;
        }

        @Override
        public void readDirectory(ZipEntry entry) throws IOException {
            FileSystemZipProviderImpl.this.readDirectory(logger, entry, targetRootLocator);
        }

        @Override
        public void readFile(InputStream in, ZipEntry entry) throws IOException {
            FileSystemZipProviderImpl.this.readFile(logger, in, entry, targetRootLocator);
        }

    }

}
