/*
 * Runs each System module command through call() and checks its return value, its answers, or the
 * Android state recorded by Robolectric's shadows: dialogs, toasts, started intents, vibration,
 * files and permissions. sys() idles the main looper after every call, so work a command posts to
 * the UI thread has run before the assertions. Dialog clicks are followed by idle() for the same
 * reason. zip() writes a one-entry archive and lets the unzip tests choose the entry name,
 * including one that climbs out of the target directory.
 */
package org.alrivo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.CocosLoaderActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The System module's commands. */
public class SystemTest extends GameTestBase {

    private static void idle() {
        // Runs every task queued on the main looper, such as dialog shows and posted answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sys(String request) {
        String r = call("System", request);
        idle();
        return r;
    }

    private static File zip(File dir, String entry) throws IOException {
        // Always the same name in dir, so a second call overwrites the earlier archive.
        File f = new File(dir, "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            // A single entry holding the two bytes of "hi".
            out.putNextEntry(new ZipEntry(entry));
            out.write("hi".getBytes(UTF_8));
        }
        return f;
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        CocosActivity game = startGame();
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "store");
        // Sets metadata on the shadow package info so that getMetaValue can find CHANNEL.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        JSONObject info = new JSONObject(sys("getDeviceInfo"));
        assertEquals(320, info.getInt("displayWidth"));
        assertEquals("android 15", info.getString("system"));
        // Put twice: the phone id and MAC replace the stored virtual id.
        assertTrue(info.getString("deviceID").startsWith("_"));
        assertEquals(game.getFilesDir().getAbsolutePath(), sys("getWritableFullPath"));
        assertEquals("com.veltelix.Aliteracy2020", sys("getAppPackageName"));
        // The version name and version code, joined by "=".
        assertEquals("1.0=1", sys("getAppVersionCode"));
        assertEquals("store", sys("getMetaValue|CHANNEL"));
    }

    @Test
    public void activityIndicator() {
        startGame();
        sys("showActivityIndicator");
        Dialog d = ShadowDialog.getLatestDialog();
        // The indicator is a ProgressDialog, and hideActivityIndicator dismisses that same
        // instance.
        assertTrue(d instanceof ProgressDialog && d.isShowing());
        sys("hideActivityIndicator");
        assertFalse(d.isShowing());
    }

    @Test
    public void alertButtonsAnswerTheirIndexAndCancelCloses() {
        startGame();
        // Buttons A, B and C map to positive, neutral and negative and are answered as index 0, 1
        // and 2.
        int[] buttons = {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_NEGATIVE};
        for (int i = 0; i < 3; i++) {
            sys("showAlert|Title|Text|A|B|C|:al" + i);
            ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
            idle();
            // Each alert has its own answer id, so one click must give exactly one answer.
            assertEquals(Arrays.asList(i + "|"), answers("al" + i));
        }
        sys("showAlert|Title|Text|A|:al");
        // cancelAlert closes the dialog without answering.
        sys("cancelAlert");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(answers("al").isEmpty());
    }

    @Test
    public void toast() {
        startGame();
        sys("toast|Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputBox() {
        startGame();
        // The cases are a padded name confirmed, blank text confirmed, and a name cancelled.
        String[] typed = {" Bob ", "  ", "Eve"};
        String[] button = {"btn_ok", "btn_ok", "btn_cancel"};
        for (int i = 0; i < 3; i++) {
            sys("showInputBox|Name|Who are you?|Ann|:ib" + i);
            Dialog box = ShadowDialog.getLatestDialog();
            ((EditText) box.findViewById(id("et_content"))).setText(typed[i]);
            box.findViewById(id(button[i])).performClick();
            if (i == 1) {
                // Empty text: nothing is sent and the box stays open for cancel.
                assertTrue(box.isShowing());
                assertTrue(answers("ib1").isEmpty());
                box.findViewById(id("btn_cancel")).performClick();
            }
            assertFalse(box.isShowing());
        }
        // OK answers 1 with the text trimmed. Cancel answers 0 with the default Ann, whatever was
        // typed.
        assertEquals(Arrays.asList("1|Bob|"), answers("ib0"));
        assertEquals(Arrays.asList("0|Ann|"), answers("ib1"));
        assertEquals(Arrays.asList("0|Ann|"), answers("ib2"));
    }

    @Test
    public void viewIntents() {
        CocosActivity game = startGame();
        ShadowActivity shadow = shadowOf(game);
        sys("openURL|https://example.org/a");
        // openURL starts an intent whose data is the URL.
        assertEquals("https://example.org/a", shadow.getNextStartedActivity().getDataString());
        sys("promoteApp|com.other.app|:pa");
        assertEquals("1|", answer("pa"));
        // promoteApp opens the market details page for the package it is given.
        assertEquals("market://details?id=com.other.app", shadow.getNextStartedActivity().getDataString());
        sys("rateMe|:rm");
        assertEquals("1|", answer("rm"));
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.veltelix.Aliteracy2020", rate.getDataString());
        // No store on the device: the view intent fails.
        shadowOf(game.getApplication()).checkActivities(true);
        sys("rateMe|:rm0");
        assertEquals("0|", answer("rm0"));
    }

    @Test
    public void vibrate() {
        CocosActivity game = startGame();
        sys("vibrate|300");
        // The shadow vibrator records the duration passed in milliseconds.
        assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void checkAppUpdateAnswersTwice() {
        startGame();
        sys("checkAppUpdate|android|1.0|:cu");
        // One call gives two answers, -1 then 200, each with an empty second field.
        assertEquals(Arrays.asList("-1||", "200||"), answers("cu"));
    }

    @Test
    public void qrPicture() throws Exception {
        startGame();
        // The command returns the path of the written picture, and 120 is its size argument.
        File jpeg = new File(sys("makeQRPicture|https://example.org|120"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(jpeg.toPath()), 2);
        // FF D8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    @Test
    public void unzipFromFile() throws Exception {
        CocosActivity game = startGame();
        File zip = zip(game.getCacheDir(), "a/b.txt");
        File dir = game.getFilesDir();
        // The target x does not exist yet. The unzip creates it along with the entry's directory
        // a.
        assertEquals("1", sys("unzip|" + zip + "|" + dir + "/x"));
        assertEquals("hi", new String(Files.readAllBytes(new File(dir, "x/a/b.txt").toPath()), UTF_8));
        // unzipAsyn returns 1 when it starts and answers 1 when it is done.
        assertEquals("1", sys("unzipAsyn|" + zip + "|" + dir + "/y|:ua"));
        assertEquals("1|", answer("ua"));
        assertTrue(new File(dir, "y/a/b.txt").isFile());
    }

    @Test
    public void unzipRefusesMissingZipAndEscapingEntry() throws Exception {
        CocosActivity game = startGame();
        File dir = game.getFilesDir();
        // A missing archive gives 0, from the plain form and, below, from the async form.
        assertEquals("0", sys("unzip|assets/none.zip|" + dir));
        sys("unzipAsyn|/none/none.zip|" + dir + "|:um");
        assertEquals("0|", answer("um"));
        File zip = zip(game.getCacheDir(), "../out.txt");
        // The entry ../out.txt would land beside the files directory. Both forms refuse the
        // archive, and nothing is written there.
        assertEquals("0", sys("unzip|" + zip + "|" + dir));
        sys("unzipAsyn|" + zip + "|" + dir + "|:uz");
        assertEquals("0|", answer("uz"));
        assertFalse(new File(dir.getParentFile(), "out.txt").exists());
    }

    @Test
    public void installCheckAndStartApps() {
        CocosActivity game = startGame();
        assertEquals("1", sys("installAPK|/sdcard/new.apk"));
        Intent install = shadowOf(game).getNextStartedActivity();
        // A plain file path becomes a file URI carrying the APK MIME type.
        assertEquals("file:///sdcard/new.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("1", sys("isAppInstalled|com.veltelix.Aliteracy2020"));
        assertEquals("0", sys("isAppInstalled|com.none"));
        // Starting this app's own package launches its CocosLoaderActivity.
        assertEquals("1", sys("startAPP|com.veltelix.Aliteracy2020"));
        assertEquals(CocosLoaderActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", sys("startAPP|com.none"));
    }

    @Test
    public void removeDir() throws Exception {
        CocosActivity game = startGame();
        File dir = new File(game.getFilesDir(), "old/deep");
        dir.mkdirs();
        new File(dir, "f.txt").createNewFile();
        // Removes the parent directory "old" together with its nested contents.
        assertEquals("1", sys("removeDir|" + dir.getParent()));
        assertFalse(dir.getParentFile().exists());
    }

    @Test
    public void copyPictureToAlbum() throws Exception {
        CocosActivity game = startGame();
        Files.write(new File(game.getFilesDir(), "pic.jpg").toPath(), new byte[]{1, 2, 3});
        // The name is relative to the files directory. The copy lands under DCIM/album and is
        // handed to the media scanner.
        sys("copyPictureToAlbum|pic.jpg");
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "album/pic.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
    }

    @Test
    public void clipboard() {
        startGame();
        sys("writeClipboardAsString|code 42");
        sys("readClipboardAsString|:cb");
        // The answer is the stored text followed by "|".
        assertEquals("code 42|", answer("cb"));
    }

    @Test
    public void requirePermission() {
        CocosActivity game = startGame();
        String phone = Manifest.permission.READ_PHONE_STATE;
        // The first request is denied and the second granted, so they answer 0 and 1.
        int[][] results = {{PackageManager.PERMISSION_DENIED}, {PackageManager.PERMISSION_GRANTED}};
        for (int i = 0; i < 2; i++) {
            // Returns 1 once the request is made; the outcome arrives later as an answer.
            assertEquals("1", sys("requirePermission|READ_PHONE_STATE|:rp" + i));
            // The system's answer reaches CocosActivity.onRequestPermissionsResult.
            Intent ask = shadowOf(game).getNextStartedActivityForResult().intent;
            assertArrayEquals(new String[]{phone}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
            // Delivers the outcome as the result of the permission request activity, with the
            // extras the system uses.
            shadowOf(game).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{phone})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results[i]));
        }
        assertEquals(Arrays.asList("0|"), answers("rp0"));
        assertEquals(Arrays.asList("1|"), answers("rp1"));
        // Once the permission is already held, the call answers 1 without any result being
        // delivered.
        shadowOf(game.getApplication()).grantPermissions(phone);
        sys("requirePermission|READ_PHONE_STATE|:rp2");
        assertEquals("1|", answer("rp2"));
    }
}
