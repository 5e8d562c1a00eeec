/*
 * Builds shared constant instances that wire the ZIP path converter and the file-system ZIP
 * provider onto the inherited fileSystem.
 */
package com.bm.xchange.toolkit.io.zip.file;

import com.bm.xchange.toolkit.io.file.FileClasses;
import com.bm.xchange.toolkit.io.zip.ZipClasses;

public interface ZipFileClasses extends ZipClasses, FileClasses {

    static final ZipEntryPathConverter zipEntryPathConverter = new ZipEntryPathConverterImpl(fileSystem);
    /**
     * Must stay below zipEntryPathConverter: interface constants initialize in textual order, and
     * the provider constructor rejects a null converter.
     */
    static final FileSystemZipProvider fileSystemZipProvider = new FileSystemZipProviderImpl(fileSystem, zipEntryPathConverter);

}
