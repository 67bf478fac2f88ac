/*
 * Runs the helpers on class at against files in a temporary folder and checks the results. It
 * compares returned byte arrays with the data written. It checks which saved files exist and what
 * size they are. It checks that a folder tree is gone while a plain file is left.
 */
package com.bytedance.sdk.openadsdk.em.at;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void readsFilesAndStreams() throws Exception {
        // Writes 5000 bytes of value 7; the path and stream forms must both give them back
        // unchanged, a missing path null, and a null stream an empty array.
        byte[] data = new byte[5000];
        Arrays.fill(data, (byte) 7);
        File f = tmp.newFile("f.bin");
        Files.write(f.toPath(), data);
        assertArrayEquals(data, at.at(f.getPath()));
        assertNull(at.at(new File(tmp.getRoot(), "none").getPath()));
        assertArrayEquals(data, at.at(new ByteArrayInputStream(data)));
        assertEquals(0, at.at((java.io.InputStream) null).length);
    }

    @Test public void savesWithAndWithoutLimitAndDropsOversized() throws Exception {
        String dir = new File(tmp.getRoot(), "a/b").getPath();
        // big is one byte over 1 MiB (1,048,577 bytes): with Integer.MIN_VALUE it must be saved in
        // full, while with 1 it must give false and leave no file; a 10-byte stream with 1 is
        // saved, and a null stream gives false.
        byte[] big = new byte[1024 * 1024 + 1];
        assertTrue(at.at(new ByteArrayInputStream(big), dir, "ok", Integer.MIN_VALUE));
        assertEquals(big.length, new File(dir, "ok").length());
        assertTrue(at.at(new ByteArrayInputStream(new byte[10]), dir, "small", 1));
        assertTrue(new File(dir, "small").exists());
        assertFalse(at.at(new ByteArrayInputStream(big), dir, "big", 1));
        assertFalse(new File(dir, "big").exists());
        assertFalse(at.at(null, dir, "n", 1));
    }

    @Test public void deletesADirectoryTree() throws Exception {
        File root = tmp.newFolder("tree");
        assertTrue(new File(root, "x/y").mkdirs());
        Files.write(new File(root, "x/y/z.txt").toPath(), new byte[]{1});
        Files.write(new File(root, "top.txt").toPath(), new byte[]{1});
        File plain = tmp.newFile("plain.txt");
        // Given the folder holding a nested file and a top file, the whole folder must be gone;
        // given a plain file, the file must remain.
        at.dd(root.getPath());
        at.dd(plain.getPath());
        assertFalse(root.exists());
        assertTrue(plain.exists());
    }
}
