/*
 * Tests how CocosActivity starts and ends. The game unpacks a RUNZIP zip named in the app's
 * meta-data and searches the unpacked folder first, and it registers a new Function for each of
 * the nine modules. A fourth quick back press ends the process. Course open2 starts CocosActivity2
 * on a given path. Lifecycle, activity results and permission results reach the modules. The
 * application sets up its SDK once and hands out one shared video proxy. The tests read the
 * engine's last call from ScriptRecorder and the logged events from MobclickAgent.events.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.alrivo.PaopaoApplication;
import org.cocos2dx.lib.ScriptRecorder;
import org.junit.Test;
import org.milavia.Function;
import org.milavia.FunctionFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The game start, the back key, Course open2, lifecycle and the application. */
public class GameActivityTest extends GameTestBase {

    /**
     * These are the module names whose Functions should be replaced on each game start.
     */
    private static final String[] MODULES = {"System", "Downloader", "Media", "Network", "Ad",
            "Payment", "Statistics", "User", "Course"};
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes into the app's own meta-data, creating the bundle if there is none, so that the next
     * startGame reads the value.
     */
    private void putMeta(String key, String value) {
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = info.metaData == null ? new Bundle() : info.metaData;
        info.metaData.putString(key, value);
    }

    /** The engine's last call: the search path, right after a start. */
    private static String searchPath() {
        // Assumes at least one call was recorded; after a start, the last call is the search path.
        String[] last = ScriptRecorder.calls.get(ScriptRecorder.calls.size() - 1);
        return last[0] + " " + last[1];
    }

    @Test
    public void gameStartUnpacksRunZipOnceAndRegistersEveryModule() throws Exception {
        File zip = new File(app.getFilesDir(), "src.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("main.js"));
            out.write("x".getBytes());
        }
        // The RUNZIP value is "<folder name>|<zip path>", unpacked into that folder under the
        // files folder.
        putMeta("RUNZIP", "game|" + zip.getPath());
        File game = new File(app.getFilesDir(), "game");
        // Taking each Function before the start lets the test prove that the start registered a
        // new one.
        Function[] before = new Function[MODULES.length];
        for (int i = 0; i < before.length; i++) {
            before[i] = FunctionFactory.getInstance().getFunction(MODULES[i]);
        }
        startGame();
        // The unpacked folder comes first in the search path, ahead of the two asset folders.
        assertEquals("cocos2d setSearchPath " + game.getPath() + "|assets/game|assets/game/script", searchPath());
        assertTrue(new File(game, "main.js").exists());
        for (int i = 0; i < before.length; i++) {
            Function now = FunctionFactory.getInstance().getFunction(MODULES[i]);
            assertTrue(MODULES[i], now != null && now != before[i]);
        }
        // Same build: not unpacked again while the folder is there.
        new File(game, "keep").createNewFile();
        startGame();
        assertTrue(new File(game, "keep").exists());

        // A missing zip (neither file nor asset): an empty folder, still searched.
        putMeta("RUNZIP", "other|missing.zip");
        startGame();
        // The folder is created but stays empty when the zip can be found neither as a file nor as
        // an asset.
        assertEquals(0, new File(app.getFilesDir(), "other").list().length);
        assertTrue(searchPath().startsWith("cocos2d setSearchPath " + app.getFilesDir() + "/other|"));
    }

    /**
     * A full press is a key down followed by a key up.
     */
    private static void back(CocosActivity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void fourthQuickBackPressEndsTheApp() throws Exception {
        CocosActivity game = startGame();
        SecurityManager old = System.getSecurityManager();
        // System.exit is turned into a SecurityException so that the test process survives the
        // fourth press. Every other permission check is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(game);
            back(game);
            assertNull(ShadowToast.getLatestToast());
            back(game);
            // Three quick presses give the toast, and only the fourth ends the app.
            assertEquals("再按一次返回键可退出!", ShadowToast.getTextOfLatestToast());
            // A slow press (the app reads the real clock) starts the count again.
            Thread.sleep(1100);
            back(game);
            back(game);
            back(game);
            assertFalse(game.isFinishing());
            // The event count before the exit shows where the kill event lands.
            int n = MobclickAgent.events.size();
            try {
                back(game);
                fail("the fourth quick press must end the app");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
            // The kill event is logged before the process exits.
            assertEquals("onKillProcess|CocosActivity|null|null", MobclickAgent.events.get(n));
        } finally {
            // Restoring the old manager keeps later tests able to exit normally.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void courseOpen2StartsTheSecondGameWithItsPath() {
        CocosActivity game = startGame();
        // The path follows open2 after a space, and the call answers "success" once it has started
        // the second game.
        assertEquals("success", call("Course", "open2 /data/lesson"));
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(CocosActivity2.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CocosActivity2.class, next).setup();
        // The second game searches the given path first.
        assertEquals("cocos2d setSearchPath /data/lesson|assets/game|assets/game/script", searchPath());
    }

    @Test
    public void lifecycleReachesTheModules() {
        // A controller is kept, not just the activity, so the test can pause and resume it.
        ActivityController<CocosActivity> controller = Robolectric.buildActivity(CocosActivity.class).setup();
        CocosActivity game = controller.get();
        // With no RUNZIP meta-data, only the asset folders are searched.
        assertEquals("cocos2d setSearchPath assets/game/|assets/game/script", searchPath());
        // Pausing and resuming log one event each, in that order, as the last two events.
        controller.pause().resume();
        int n = MobclickAgent.events.size();
        assertEquals("onPause|CocosActivity|null|null", MobclickAgent.events.get(n - 2));
        assertEquals("onResume|CocosActivity|null|null", MobclickAgent.events.get(n - 1));

        // An activity result reaches System (feedback answers what the screen returns).
        call("System", "feedback|1|:fb");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The result is delivered with code 2 and a "msg" string array. System answers its first
        // element, so the answer is "{}|".
        shadowOf(game).receiveResult(started.intent, 2, new Intent().putExtra("msg", new String[]{"{}"}));
        assertEquals("{}|", answer("fb"));

        // A permission result reaches System (requirePermission answers 0 when denied).
        call("System", "requirePermission|CAMERA|:perm");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest prompt = shadowOf(game).getLastRequestedPermission();
        // The one requested permission is denied, and System answers "0|".
        game.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("0|", answer("perm"));
    }

    @Test
    public void applicationSetsUpTheSdkOnceAndKeepsOneVideoProxy() throws Exception {
        // The private static flag is cleared so that this test sees the one set-up that follows.
        Field init = PaopaoApplication.class.getDeclaredField("sdkInit");
        init.setAccessible(true);
        init.set(null, false);
        int count = UMConfigure.initCount;
        CocosActivity game = startGame();
        startGame();
        // Two starts set the SDK up only once.
        assertEquals(count + 1, UMConfigure.initCount);
        // The application and the activity get the same proxy.
        assertSame(PaopaoApplication.getProxy(app), PaopaoApplication.getProxy(game));
    }
}
