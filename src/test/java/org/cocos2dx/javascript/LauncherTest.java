/*
 * Drives the loader activity through Robolectric the way real launches would: each test builds
 * CocosLoaderActivity, answers the agreement dialog or the permission prompt, then checks the
 * stored preferences and whether the loader started CocosActivity and finished. The helpers idle,
 * answerPrompt and handedOff each run the main looper for 200 ms first, so work the loader posts
 * within that time runs before anything is read. Preferences one launch writes are read by the
 * next launch in the same test, so the order of steps inside a test matters.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.veltelix.dialog.UserAgreeMentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.alrivo.util.MResource;
import org.alrivo.util.PreferencesTool;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, the agreement, start-up permissions and the pending shell update. */
public class LauncherTest extends GameTestBase {

    /**
     * Preferences are read through this context, so a second launch in one test sees what the
     * first one wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so the loader's start-up code
     * has run when this returns.
     */
    private CocosLoaderActivity launch() {
        return Robolectric.buildActivity(CocosLoaderActivity.class).setup().get();
    }

    /**
     * Advances the paused main looper 200 ms and runs what falls due; a step the loader delays
     * longer would not run here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Answers the permission prompt; null when none was shown. */
    private static String[] answerPrompt(Activity loader, int answer) {
        // Idling first lets a request posted by the loader be recorded before it is looked up.
        idle();
        ShadowActivity.PermissionsRequest prompt = shadowOf(loader).getLastRequestedPermission();
        if (prompt == null) {
            return null;
        }
        // Every requested permission gets the same answer; for example, three permissions with
        // PERMISSION_DENIED give {-1, -1, -1}.
        int[] results = new int[prompt.requestedPermissions.length];
        Arrays.fill(results, answer);
        loader.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
        // Idling again lets the loader act on the answer before the caller checks.
        idle();
        return prompt.requestedPermissions;
    }

    /**
     * True only when the next started activity is CocosActivity and the loader is finishing;
     * getNextStartedActivity takes the intent off the list, so a second call on the same loader
     * sees null.
     */
    private static boolean handedOff(Activity loader) {
        idle();
        Intent next = shadowOf(loader).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(CocosActivity.class.getName())
                && loader.isFinishing();
    }

    @Test
    public void launchAsksAgreementOnceThenHandsOffToTheGame() {
        CocosLoaderActivity loader = launch();
        // RunCount rises by one per launch: 1 here, 2 after the second launch below.
        assertEquals(1, PreferencesTool.getInt(app, "RunCount", 0));
        long firstRun = PreferencesTool.getLong(app, "firstRunTime", 0);
        Dialog agreement = ShadowDialog.getLatestDialog();
        ((CheckBox) agreement.findViewById(id("check"))).setChecked(true);
        // The box is ticked before OK because an unticked OK keeps the dialog open, as the next
        // test shows.
        agreement.findViewById(id("btn_ok")).performClick();
        assertTrue(PreferencesTool.getBoolean(app, "UserAgreement", false));
        // First run: no location yet.
        String[] asked = answerPrompt(loader, PackageManager.PERMISSION_GRANTED);
        // Arrays.asList throws on a null array, so this line also requires that a prompt was
        // shown.
        assertFalse(Arrays.asList(asked).contains("android.permission.ACCESS_COARSE_LOCATION"));
        assertTrue(handedOff(loader));

        // Second launch: no dialog, no prompt within 2 days, straight to the game.
        CocosLoaderActivity again = launch();
        assertEquals(2, PreferencesTool.getInt(app, "RunCount", 0));
        assertEquals(firstRun, PreferencesTool.getLong(app, "firstRunTime", 0));
        // The latest dialog is still the first one, which shows the second launch opened none.
        assertSame(agreement, ShadowDialog.getLatestDialog());
        // Null means the second launch made no permission request at all.
        assertNull(answerPrompt(again, PackageManager.PERMISSION_GRANTED));
        assertTrue(handedOff(again));
    }

    @Test
    public void agreementNeedsTheTickAndItsPagesCanRefuse() throws Exception {
        CocosLoaderActivity loader = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(id("btn_ok")).performClick();
        // Without the tick, OK only shows this toast.
        assertEquals(app.getString(MResource.getString(app, "agreement_checkbox_toast")), ShadowToast.getTextOfLatestToast());
        assertTrue(agreement.isShowing());

        // The links of policy.html: agreement, privacy and child pages.
        WebView web = agreement.findViewById(id("webview"));
        assertEquals("file:///android_asset/policy.html", shadowOf(web).getLastLoadedUrl());
        Object js = shadowOf(web).getJavascriptInterface("androidJs");
        // Each row is {bridge method, page file name, title string resource}; for example,
        // setPrivacy must open privacy.html titled with privacy_policy.
        String[][] links = {{"setPolicy", "agreement", "agreement"}, {"setPrivacy", "privacy", "privacy_policy"},
                {"setChild", "child", "child"}};
        UserAgreeMentActivity page = null;
        for (String[] link : links) {
            // Before the next link opens, the previous page is accepted and its result delivered,
            // and that must leave the loader running; the last page is refused after the loop
            // instead.
            if (page != null) {
                page.findViewById(id("action_ok")).performClick();
                returnResult(loader, page);
                assertFalse(loader.isFinishing());
            }
            // Invoked by reflection, as the page's JavaScript would call it.
            js.getClass().getMethod(link[0]).invoke(js);
            // peekNextStartedActivityForResult leaves the intent in place; 8888 is the request
            // code the loader must use.
            assertEquals(8888, shadowOf(loader).peekNextStartedActivityForResult().requestCode);
            page = startNext(loader, UserAgreeMentActivity.class);
            assertEquals(app.getString(MResource.getString(app, link[2])),
                    ((TextView) page.findViewById(id("action_title"))).getText().toString());
            assertEquals("file:///android_asset/" + link[1] + ".html",
                    shadowOf((WebView) page.findViewById(id("web"))).getLastLoadedUrl());
        }
        page.findViewById(id("action_refuse")).performClick();
        returnResult(loader, page);
        // Refusing from a page ends the loader just as cancelling the dialog does.
        assertTrue(loader.isFinishing());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        CocosLoaderActivity loader = launch();
        ShadowDialog.getLatestDialog().findViewById(id("btn_cancel")).performClick();
        assertTrue(loader.isFinishing());
        // The default true makes this pass only if false was actually stored.
        assertFalse(PreferencesTool.getBoolean(app, "UserAgreement", true));
        // The MobclickAgent stub keeps each event as kind|name|attributes|value, so this shows
        // onKillProcess was called with the loader.
        assertTrue(MobclickAgent.events.contains("onKillProcess|CocosLoaderActivity|null|null"));
        idle();
        assertNull(shadowOf(loader).getNextStartedActivity());
    }

    @Test
    public void permissionsAfter49HoursAskLocationAndDenialGoesOn() {
        // Agreement already given, first run 50 hours back and the next permission time 1 s past,
        // so this launch is due to prompt and to include location.
        PreferencesTool.putBoolean(app, "UserAgreement", true);
        long now = System.currentTimeMillis();
        PreferencesTool.putLong(app, "firstRunTime", now - 50 * 3600 * 1000L);
        PreferencesTool.putLong(app, "NextPermissionTime", now - 1000);
        CocosLoaderActivity loader = launch();
        String[] asked = answerPrompt(loader, PackageManager.PERMISSION_DENIED);
        assertTrue(Arrays.asList(asked).contains("android.permission.ACCESS_COARSE_LOCATION"));
        assertTrue(handedOff(loader));
        // After a denial the next prompt is put off; the check only asks for at least 47 hours
        // past the test's start time.
        assertTrue(PreferencesTool.getLong(app, "NextPermissionTime", 0) >= now + 47 * 3600 * 1000L);
    }

    /**
     * entries alternate name and content, so ("a.txt", "1", "b.txt", "b") writes two entries.
     */
    private static void zip(File file, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
                out.closeEntry();
            }
        }
    }

    @Test
    public void pendingShellUpdateIsAppliedByTheNextLaunch() throws Exception {
        PreferencesTool.putBoolean(app, "UserAgreement", true);
        // Long.MAX_VALUE puts the next permission prompt out of reach, so each launch below is
        // expected to go straight to the game.
        PreferencesTool.putLong(app, "NextPermissionTime", Long.MAX_VALUE);
        File files = app.getFilesDir();
        File game = new File(files, "game");
        // Both archives hold a.txt; applied in order, p2's "2" overwrites p1's "1", while b.txt,
        // only in p1, stays.
        zip(new File(files, "p1.zip"), "a.txt", "1", "b.txt", "b");
        zip(new File(files, "p2.zip"), "a.txt", "2");
        startGame();

        // PatchShell: every archive over the folder, in order, then the archives go.
        call("System", "PatchShell|game|p1.zip|p2.zip");
        assertTrue(handedOff(launch()));
        assertEquals("2", new String(Files.readAllBytes(new File(game, "a.txt").toPath())));
        assertTrue(new File(game, "b.txt").exists());
        assertFalse(new File(files, "p1.zip").exists());
        // An empty Shell_type and an empty Shell_file list mean no update is left pending.
        assertEquals("", PreferencesTool.getString(app, "Shell_type"));
        assertEquals("[]", PreferencesTool.getString(app, "Shell_file"));

        // PatchShell with an archive missing: nothing applied, the pending entry still cleared.
        zip(new File(files, "p3.zip"), "c.txt", "c");
        call("System", "PatchShell|game|p3.zip|missing.zip");
        assertTrue(handedOff(launch()));
        assertFalse(new File(game, "c.txt").exists());
        // The archive that was present is kept when the update is not applied.
        assertTrue(new File(files, "p3.zip").exists());
        assertEquals("", PreferencesTool.getString(app, "Shell_type"));

        // ReplaceShell: the folder is replaced.
        zip(new File(files, "r.zip"), "c.txt", "new");
        call("System", "ReplaceShell|game|r.zip");
        assertTrue(handedOff(launch()));
        // a.txt, left by the earlier patch, is gone, so the whole folder was replaced rather than
        // overlaid.
        assertFalse(new File(game, "a.txt").exists());
        assertEquals("new", new String(Files.readAllBytes(new File(game, "c.txt").toPath())));
        assertFalse(new File(files, "r.zip").exists());
    }
}
