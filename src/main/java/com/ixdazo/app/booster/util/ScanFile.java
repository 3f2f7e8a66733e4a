/*
 * A File subclass that adds only its type.
 */
package com.ixdazo.app.booster.util;

import java.io.File;

/**
 * A directory the junk scans start walking from.
 */
public class ScanFile extends File {

    public ScanFile(String path) {
        super(path);
    }
}
