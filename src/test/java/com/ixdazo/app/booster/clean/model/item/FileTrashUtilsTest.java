/*
 * Builds a small folder tree in a temporary folder and runs a scan rule whose summary is a path
 * pattern. The test checks that matching takes each pattern segment against a whole folder name at
 * the same depth. It then checks that adding the chosen folders sums the sizes of the files under
 * them and counts them.
 */
package com.ixdazo.app.booster.clean.model.item;

import static org.junit.Assert.assertEquals;

import com.ixdazo.app.booster.trash.data.TrashEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class FileTrashUtilsTest {
    /**
     * Thirty-two lowercase hex digits, the exact length the pattern's first segment demands.
     */
    private static final String HEX = "0123456789abcdef0123456789abcdef";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each pattern segment must match a whole folder name at its own level. */
    @Test
    public void groupsFoldersMatchingEveryLevelOfThePattern() throws IOException {
        File base = folder.getRoot();
        write(base, HEX + "/sns/a", 10);
        write(base, HEX + "/avatar/b", 20);
        // image2 is not in the sns|avatar alternation, so its 40 bytes stay out.
        write(base, HEX + "/image2/c", 40);
        // Both of these trees stay out: notahex fails the hex segment, and HEX plus x is 33
        // characters, one too many for a whole-name match.
        write(base, "notahex/sns/d", 80);
        write(base, HEX + "x/sns/e", 160);
        TrashEntry rule = new TrashEntry();
        rule.summary = "/[0-9a-f]{32}/(sns|avatar)";
        ScanGroup group = new ScanGroup(rule);

        // collectGroups fills group.paths with the matched folders; addToGroup is then called for
        // each path to total what lies under it.
        FileTrashUtils.collectGroups(base, Collections.singletonList(group), 0);
        for (String path : group.paths) {
            FileTrashUtils.addToGroup(new File(path), group);
        }

        assertEquals(new HashSet<>(Arrays.asList(new File(base, HEX + "/sns").getPath(),
                new File(base, HEX + "/avatar").getPath())), new HashSet<>(group.paths));
        // 30 = 10 (sns) + 20 (avatar); the 40, 80 and 160 byte files are not counted.
        assertEquals(30, group.size);
        assertEquals(2, group.count);
    }

    /**
     * Creates the parent folders, then writes that many zero bytes, so each file's length is
     * exactly bytes.
     */
    private static void write(File base, String path, int bytes) throws IOException {
        File file = new File(base, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
