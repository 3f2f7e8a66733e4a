/*
 * Two stateless string helpers for building and splitting storage-relative path keys.
 */
package com.ixdazo.app.booster.util;

import java.io.File;

/**
 * Paths relative to a storage root, in the form the trash database keys use: lower case with a
 * leading "/", for example "/tencent/micromsg".
 */
public class PathUtils {

    /**
     * "Tencent/MicroMsg/" gives "/tencent/micromsg".
     */
    public static String normalize(String path) {
        // The path is lowercased first so keys compare without regard to case.
        String normalized = path.toLowerCase();
        if (!normalized.startsWith(File.separator)) {
            normalized = File.separator + normalized;
        }
        // Strips every trailing separator but keeps a lone "/", so "/" stays "/" and "a//" becomes
        // "/a".
        while (normalized.length() > 1 && normalized.endsWith(File.separator)) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /**
     * The first segment with its leading "/": "/android/data/x" gives "/android". Case is kept.
     */
    public static String firstSegment(String path) {
        // Skips at most one leading separator, so "android/data" and "/android/data" both give
        // "/android". An empty string gives "/".
        int start = path.startsWith(File.separator) ? 1 : 0;
        int end = path.indexOf(File.separatorChar, start);
        if (end < 0) {
            end = path.length();
        }
        return File.separator + path.substring(start, end);
    }
}
