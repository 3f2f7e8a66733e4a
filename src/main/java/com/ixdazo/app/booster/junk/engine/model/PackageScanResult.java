/*
 * Plain data holder filled from a cloud answer; every field is public and nothing checks them, so
 * matches stays null until something sets it.
 */
package com.ixdazo.app.booster.junk.engine.model;

import java.util.List;

/**
 * The cloud's answer for one folder: its cache rule and its leftover rule (type -1 when there is
 * none), and the packages it belongs to.
 */
public class PackageScanResult {
    public String id;
    public String path;
    public int cacheType;
    public String cacheDescription;
    public int leftoverType;
    public String leftoverDescription;
    public int kind;
    public String tag;
    public List<ScanMatch> matches;

    public static class ScanMatch {
        public String packageName;
        public String appName;
    }
}
