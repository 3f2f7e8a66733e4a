/*
 * Matches the folders under a base folder against pattern rules split into one regex segment per
 * level. collectGroups handles one folder level per call. It files the remaining ScanGroups under
 * their segment for that level and descends only into children whose names fully match a segment.
 * A group whose segments are used up records the folder it reached, and addToGroup can then add
 * that folder's file count and bytes to the group. Each ScanGroup keeps its split segments, so a
 * pattern is split once for the whole walk.
 */
package com.ixdazo.app.booster.clean.model.item;

import com.ixdazo.app.booster.clean.util.FileSizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Sorts the folders under a rule's base folder into the groups of the pattern rules that match
 * them.
 */
public class FileTrashUtils {

    /**
     * Walks down from dir one rule segment per level. For example, the pattern "/cache/.*" becomes
     * ["cache", ".*"]. Children of dir are tested against "cache" at level 0, their children
     * against ".*" at level 1, and at level 2 the group records that directory; addToGroup sizes
     * it.
     */
    public static void collectGroups(File dir, List<ScanGroup> groups, int level) {
        // Groups with the same segment text share one key, so each distinct regex is tried once
        // per child name.
        Map<String, List<ScanGroup>> groupsByPattern = new HashMap<>();

        for (ScanGroup group : groups) {
            // Segments are split once per group, with the leading slash removed, and reused on
            // deeper levels.
            if (group.segments == null) {
                String pattern = group.entry.summary;
                // A trailing slash adds no segment, since split drops trailing empty strings:
                // "/cache/" gives ["cache"].
                group.segments = (pattern.startsWith("/") ? pattern.substring(1) : pattern).split("/");
            }

            // The group's pattern is fully consumed, so this directory is a match.
            if (group.segments.length <= level) {
                // A recorded group is not passed on to this folder's children, so deeper folders
                // are not recorded for it.
                group.paths.add(dir.getAbsolutePath());
            } else {
                String segment = group.segments[level];
                List<ScanGroup> list;
                if (groupsByPattern.containsKey(segment)) {
                    list = groupsByPattern.get(segment);
                } else {
                    list = new ArrayList<>();
                    groupsByPattern.put(segment, list);
                }

                list.add(group);
            }
        }

        // Only children matching some segment are descended into, so unmatched branches are
        // never listed.
        String[] children = FileSizeUtils.listChildren(dir);
        if (children != null && children.length != 0) {
            for (String child : children) {
                List<ScanGroup> matching = findMatchingGroups(child, groupsByPattern);
                if (!matching.isEmpty()) {
                    // Each call moves one level down, so the depth stays within the longest
                    // pattern's segment count plus one.
                    collectGroups(new File(dir, child), matching, level + 1);
                }
            }
        }
    }

    public static void addToGroup(File file, ScanGroup group) {
        // Files at most three levels below file are counted. For example, dir/a/b/c.txt is counted
        // but dir/a/b/c/d.txt is not.
        long[] measured = FileSizeUtils.computeSize(file, 3);
        group.count += measured[0];
        group.size += measured[1];
    }

    /**
     * Each segment key is tested as a regex against the name. One name can collect groups from
     * several keys.
     */
    private static List<ScanGroup> findMatchingGroups(String name, Map<String, List<ScanGroup>> groupsByPattern) {
        // The HashMap's iteration order sets the order of the result. A group appears at most
        // once, because it sits under a single key.
        List<ScanGroup> result = new ArrayList<>();
        for (Map.Entry<String, List<ScanGroup>> entry : groupsByPattern.entrySet()) {
            String pattern = entry.getKey();
            List<ScanGroup> groups = entry.getValue();
            if (matchesRegex(name, pattern)) {
                result.addAll(groups);
            }
        }

        return result;
    }

    /**
     * The name must match the whole pattern, not just part of it. An invalid pattern throws
     * IllegalArgumentException, which is not caught here. The pattern is compiled on every call.
     */
    private static boolean matchesRegex(String input, String regex) {
        Pattern pattern = null;

        try {
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
        }

        if (pattern == null) {
            throw new IllegalArgumentException("z.m:\"" + regex + "\".");
        }

        Matcher matcher = pattern.matcher(input);
        // With matches(), "cache" does not match the name "cache2".
        return matcher != null && matcher.matches();
    }
}
