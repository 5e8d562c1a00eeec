package com.bm.xchange.toolkit.io.zip;

public interface ZipClasses {

}
