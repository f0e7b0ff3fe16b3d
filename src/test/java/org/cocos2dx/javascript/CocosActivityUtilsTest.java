/*
 * Tests CocosActivityUtils against a started game: reading text from a file or a zip entry,
 * copying an asset, refusing unusable APKs and starting another app's launcher activity. The last
 * test calls DialogUtil.getInt on several inputs and PathUtil.getApplicationInternalStorage. Each
 * test gets a new game, the utils instance and the game's files folder from @Before.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.alrivo.util.DialogUtil;
import org.alrivo.util.PathUtil;
import org.junit.Before;
import org.junit.Test;

/**
 * CocosActivityUtils, as the started game holds it (its QR image and meta value through System
 * in SystemTest), and calls into the utility classes.
 */
public class CocosActivityUtilsTest extends GameTestBase {

    private CocosActivity game;
    private CocosActivityUtils utils;
    private File dir;

    @Before
    public void start() {
        game = startGame();
        // The instance is taken after startGame, so it belongs to the game just started.
        utils = CocosActivityUtils.getInstance();
        dir = game.getFilesDir();
    }

    @Test
    public void readsTextFromAPathOrAZipEntryAndCopiesAnAsset() throws Exception {
        File text = new File(dir, "a.txt");
        Files.write(text.toPath(), "hello game".getBytes("UTF-8"));
        File zip = new File(dir, "a.zip");
        // Chinese text takes more bytes than characters in UTF-8.
        String lesson = "{\"title\":\"识字 第3课\",\"words\":[\"山\",\"水\"]}";
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("res/b.txt"));
            out.write(lesson.getBytes("UTF-8"));
        }
        assertEquals("hello game", utils.readTextFileFromPath(text.getPath()));
        // A missing file gives null instead of throwing.
        assertNull(utils.readTextFileFromPath(new File(dir, "none.txt").getPath()));
        assertEquals(lesson, utils.readTextFileFromZip(zip.getPath(), "res/b.txt"));
        // A missing entry in an existing zip also gives null.
        assertNull(utils.readTextFileFromZip(zip.getPath(), "res/none.txt"));

        File copy = new File(dir, "copy.html");
        utils.copyAssetsToExternalStorage("agreement.html", copy.getPath());
        // The copy must match the asset byte for byte.
        assertArrayEquals(game.getAssets().open("agreement.html").readAllBytes(), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void upgradeNeedsAReadableNewerApk() throws Exception {
        assertFalse(utils.upgradeAPK(new File(dir, "none.apk").getPath()));
        File notApk = new File(dir, "bad.apk");
        Files.write(notApk.toPath(), "no apk".getBytes("UTF-8"));
        // A file that is not an APK is refused, just like a file that does not exist.
        assertFalse(utils.upgradeAPK(notApk.getPath()));
    }

    @Test
    public void startsAnotherAppsLauncherActivity() {
        utils.start3thActivity("com.other.app", "com.other.app.Main");
        // Idling lets a start posted to the main looper run before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The short form leaves out the package in the class name: "com.other.app/.Main".
        assertEquals("com.other.app/.Main", started.getComponent().flattenToShortString());
    }

    @Test
    public void libraryCalls() {
        // Prefixes choose the base: "0x1F" is hex 31, "0o17" is octal 15, "0B101" (either case) is
        // binary 5.
        assertEquals(31, DialogUtil.getInt("0x1F"));
        assertEquals(15, DialogUtil.getInt("0o17"));
        assertEquals(5, DialogUtil.getInt("0B101"));
        // A leading zero without a letter stays decimal, so "010" is 10 and not 8.
        assertEquals(10, DialogUtil.getInt("010"));
        // An array gives its first element, and true gives 1.
        assertEquals(7, DialogUtil.getInt(new String[]{"7", "8"}));
        assertEquals(1, DialogUtil.getInt(true));
        // Input that cannot be read gives the default passed in, here -1.
        assertEquals(-1, DialogUtil.getInt("0xZZ", -1));

        // The subfolder is created under the files folder if needed.
        File sub = PathUtil.getApplicationInternalStorage(game, "cache/a");
        assertEquals(new File(dir, "cache/a"), sub);
        assertTrue(sub.isDirectory());
        // An empty name gives the files folder itself.
        assertEquals(dir, PathUtil.getApplicationInternalStorage(game, ""));
    }
}
