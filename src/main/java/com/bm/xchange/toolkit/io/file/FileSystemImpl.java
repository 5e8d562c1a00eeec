/*
 * Implements the file facade by delegating each call to java.nio.file.Files or Path, with no state
 * of its own. getOrCreate calls leave an existing item in place, stream copies leave stream
 * closing to the caller unless told otherwise, and secureResolve keeps resolved paths inside a
 * root.
 */
package com.bm.xchange.toolkit.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * {@link FileSystem} implementation over {@link Files}.
 */
public class FileSystemImpl implements FileSystem {

    @Override
    public boolean exists(Path path) {
        return Files.exists(path);
    }

    @Override
    public boolean isDirectory(Path path) {
        return Files.isDirectory(path);
    }

    @Override
    public Path getOrCreateDirectory(Path dir) throws IOException {
        // Throws FileAlreadyExistsException when a file stands in the way.
        return Files.createDirectories(dir);
    }

    @Override
    public Path getOrCreateFile(Path file) throws IOException {
        // An existing regular file is returned untouched, so its content survives. A missing one
        // is created empty.
        if (Files.isRegularFile(file)) {
            return file;
        }
        // Throws FileAlreadyExistsException when a directory stands in the way.
        return Files.createFile(file);
    }

    @Override
    public long copy(InputStream in, Path target, boolean keepOpen, CopyOption... options) throws IOException {
        // Files.copy reads to end of stream but never closes it. On a ZipInputStream, end of
        // stream means the end of the current entry, so the following entries stay readable.
        if (keepOpen) {
            // Without REPLACE_EXISTING in options, an existing target makes Files.copy throw
            // FileAlreadyExistsException.
            return Files.copy(in, target, options);
        }
        // The try-with-resources closes in even when the copy throws.
        try (in) {
            return Files.copy(in, target, options);
        }
    }

    @Override
    public long copy(Path source, OutputStream out) throws IOException {
        // Files.copy never closes out.
        return Files.copy(source, out);
    }

    @Override
    public Path secureResolve(Path root, Path relative) throws SecurityException {
        Path normalizedRoot = root.normalize();
        Path resolved = normalizedRoot.resolve(relative).normalize();
        if (!resolved.startsWith(normalizedRoot)) {
            throw new SecurityException(String.format("%s is outside of %s", relative, root));
        }
        return resolved;
    }

    @Override
    public Path getPath(java.nio.file.FileSystem fileSystem, String... segments) {
        // Non-empty segments are joined, so the empty first name adds nothing.
        return fileSystem.getPath("", segments);
    }

    @Override
    public boolean isPosixFileSystem(Path path) {
        // "posix" is the name under which PosixFileAttributeView is listed.
        return path.getFileSystem().supportedFileAttributeViews().contains("posix");
    }

}
