/*
 * Tests IOUtils' asset and OBB helpers against a real asset folder from src/main/assets and
 * against OBB zips written at test time. Expected asset paths come from the file system, not from
 * a fixed list, so the test follows whatever the first asset folder holds. The OBB test writes a
 * main and a patch archive under external storage using the package name, then checks lookup and
 * extraction by version numbers. Each test gets a fresh activity and a new temporary output
 * directory.
 */
package com.lorlabex.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IOUtilsTest {

    private Activity activity;
    private File out;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        out = Files.createTempDirectory("kg-io").toFile();
    }

    /** The first asset folder the app ships, and the paths of its files, as the file system has them. */
    private static List<String> shippedFolder() {
        // A path relative to the working directory, so the test must run from the module's
        // directory.
        File assets = new File("src/main/assets");
        // Only directories are kept and sorted by name, so "first" is the same folder on every
        // run; with no folder at all, dirs[0] throws.
        File[] dirs = assets.listFiles(File::isDirectory);
        assertNotNull(dirs);
        Arrays.sort(dirs);
        List<String> paths = new ArrayList<>();
        // Each entry becomes "folder/name", the same form the helpers are checked to return and
        // accept.
        for (String name : dirs[0].list()) {
            paths.add(dirs[0].getName() + "/" + name);
        }
        Collections.sort(paths);
        return paths;
    }

    @Test
    public void listsFindsAndCopiesTheApksAssets() throws Exception {
        List<String> expected = shippedFolder();
        // The folder name is the part of the first path before its '/'.
        String folder = expected.get(0).substring(0, expected.get(0).indexOf('/'));

        ArrayList<String> files = IOUtils.GetAllFilesInApk(activity, folder);
        // Sorted because only the set of files is compared, not the order IOUtils lists them in.
        Collections.sort(files);
        assertEquals(expected, files);

        assertTrue(IOUtils.AssetExist(activity, expected.get(0)));
        assertFalse(IOUtils.AssetExist(activity, folder + "/no-such-file.png"));

        File dest = new File(out, "copy/" + expected.get(0));
        // The "copy" directories under out don't exist yet, so a true result and readable bytes
        // show the copy makes its target's parents; the bytes must equal the source file exactly.
        assertTrue(IOUtils.UnzipAssets(activity, expected.get(0), dest.getPath()));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets", expected.get(0)).toPath()),
                Files.readAllBytes(dest.toPath()));
        // A missing asset returns false.
        assertFalse(IOUtils.UnzipAssets(activity, folder + "/no-such-file.png", new File(out, "none").getPath()));
    }

    private void obb(String name, String... entries) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
        dir.mkdirs();
        // The file is named "<name>.<package>.obb", so obb("main.3") gives "main.3.<package>.obb".
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name + "." + activity.getPackageName() + ".obb")))) {
            // Entries come in name and content pairs, so the loop steps by two; an odd count would
            // throw.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    @Test
    public void readsTheMainAndPatchObb() throws Exception {
        // Main version 3 holds a and b; patch version 4 holds only a.
        obb("main.3", "data/a.txt", "main a", "data/b.txt", "main b");
        obb("patch.4", "data/a.txt", "patch a");

        // b is found in the main archive even when a patch version is given, c is in neither, and
        // main version 5 doesn't exist.
        assertTrue(IOUtils.AssetExistInOBB(activity, 3, 4, "data/b.txt"));
        assertFalse(IOUtils.AssetExistInOBB(activity, 3, 4, "data/c.txt"));
        assertFalse(IOUtils.AssetExistInOBB(activity, 5, 0, "data/a.txt"));

        File a = new File(out, "obb/a.txt");
        assertTrue(IOUtils.UnzipOBBAssets(activity, 3, 4, "data/a.txt", a.getPath()));
        // a is in both archives and the patch copy wins.
        assertEquals("patch a", new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));

        File b = new File(out, "obb/b.txt");
        // Patch version 0 names no file, so only the main archive is read.
        assertTrue(IOUtils.UnzipOBBAssets(activity, 3, 0, "data/b.txt", b.getPath()));
        assertEquals("main b", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));

        File c = new File(out, "obb/c.txt");
        assertFalse(IOUtils.UnzipOBBAssets(activity, 3, 4, "data/c.txt", c.getPath()));
        // A failed extraction leaves no output file behind.
        assertFalse(c.exists());
    }
}
