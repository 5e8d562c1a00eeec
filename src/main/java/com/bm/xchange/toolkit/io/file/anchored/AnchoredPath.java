package com.bm.xchange.toolkit.io.file.anchored;

import java.nio.file.Path;
import java.util.Objects;

/**
 * A path and the anchor directory that it is named against.
 */
public class AnchoredPath {

    /**
     * Directory that {@link #actualPath} is named against.
     */
    private final Path anchor;

    /**
     * Path on the file system.
     */
    private final Path actualPath;

    /**
     * Constructs a new {@link AnchoredPath}.
     *
     * @param anchor Directory that {@code actualPath} is named against
     * @param actualPath Path on the file system, under {@code anchor}
     */
    public AnchoredPath(Path anchor, Path actualPath) {
        this.anchor = Objects.requireNonNull(anchor);
        this.actualPath = Objects.requireNonNull(actualPath);
    }

    /**
     * @return Path on the file system
     */
    public Path getActualPath() {
        return actualPath;
    }

    /**
     * Names the actual path relative to the anchor, eg {@code a/b.txt} for
     * {@code dir/a/b.txt} anchored at {@code dir}, or the empty path for the anchor itself.
     *
     * @return Path relative to the anchor
     */
    public Path getPathRelativeToAnchor() {
        return anchor.relativize(actualPath);
    }

}
