package com.bm.xchange.toolkit.io.zip;

public interface ZipClasses {

    /**
     * Reads and writes ZIP streams through {@link EntryReader}s and {@link EntryWriter}s.
     */
    static final ZipProcessor zipProcessor = new ZipProcessorImpl();

}
