package com.bm.xchange.toolkit.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Path;

/**
 * Facade for file operations.
 */
public interface FileSystem {

    /**
     * Identifies whether {@code path} exists.
     *
     * @param path Path to check
     * @return {@code true} if the path exists; {@code false} otherwise
     */
    boolean exists(Path path);

    /**
     * Identifies whether {@code path} is a directory.
     *
     * @param path Path to check
     * @return {@code true} if the path is a directory; {@code false} otherwise
     */
    boolean isDirectory(Path path);

    /**
     * Creates {@code dir} and its missing parents unless it already exists.
     *
     * @param dir Directory to get or create
     * @return The directory
     * @throws IOException If a file stands in the place of the directory or of a parent
     */
    Path getOrCreateDirectory(Path dir) throws IOException;

    /**
     * Creates {@code file} empty unless a file already exists there.
     *
     * @param file File to get or create
     * @return The file
     * @throws IOException If a directory stands in its place or its parent is no directory
     */
    Path getOrCreateFile(Path file) throws IOException;

    /**
     * Copies all bytes from {@code in} to {@code target}.
     *
     * @param in Source stream
     * @param target Target file
     * @param keepOpen {@code true} to leave {@code in} open, as a ZIP stream must be for the
     *        entries that follow; {@code false} to close it after the copy
     * @param options Options for {@link java.nio.file.Files#copy(InputStream, Path, CopyOption...)}
     * @return Number of bytes copied
     * @throws IOException If an I/O error occurs
     */
    long copy(InputStream in, Path target, boolean keepOpen, CopyOption... options) throws IOException;

    /**
     * Copies all bytes of {@code source} to {@code out}, which stays open.
     *
     * @param source Source file
     * @param out Target stream
     * @return Number of bytes copied
     * @throws IOException If an I/O error occurs
     */
    long copy(Path source, OutputStream out) throws IOException;

    /**
     * Resolves {@code relative} under {@code root} and verifies that the result stays under it.
     *
     * @param root Root directory
     * @param relative Path to resolve
     * @return Normalized path of {@code relative} under {@code root}
     * @throws SecurityException If the resolved path falls outside {@code root}
     */
    Path secureResolve(Path root, Path relative) throws SecurityException;

    /**
     * Joins name segments into a path of the given file system.
     *
     * @param fileSystem File system that the path belongs to
     * @param segments Name segments
     * @return Path made of the segments
     */
    Path getPath(java.nio.file.FileSystem fileSystem, String... segments);

    /**
     * Identifies whether the file system of {@code path} supports the POSIX attribute view.
     *
     * @param path Path whose file system is checked
     * @return {@code true} if the file system is POSIX; {@code false} otherwise
     */
    boolean isPosixFileSystem(Path path);

}
