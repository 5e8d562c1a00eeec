package com.bm.xchange.toolkit.io.file;

public interface FileClasses {

    /**
     * Facade for file operations over the JDK's file systems.
     */
    static final FileSystem fileSystem = new FileSystemImpl();

}
