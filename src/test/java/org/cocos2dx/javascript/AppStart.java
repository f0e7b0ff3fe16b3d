/*
 * Runs the app's start as a user would: launches CocosLoaderActivity with a launcher intent, ticks
 * and confirms the agreement dialog, grants every permission requested, then builds CocosActivity
 * from the loader's hand-off intent. It prints the permissions asked for, every call the engine
 * received and the answer to System getDeviceInfo, and asserts nothing.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.ScriptRecorder;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README: mvn test -Dtest=AppStart): launches CocosLoaderActivity as the
 * launcher does, accepts the agreement and grants the permission prompt as a user would, follows
 * the hand-off into CocosActivity and prints what the engine received and one bridge answer.
 */
public class AppStart extends GameTestBase {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CocosLoaderActivity loader = Robolectric.buildActivity(CocosLoaderActivity.class, launch).setup().get();

        // The agreement only goes on once its checkbox is ticked before OK is pressed.
        Dialog agreement = ShadowDialog.getLatestDialog();
        ((CheckBox) agreement.findViewById(id("check"))).setChecked(true);
        agreement.findViewById(id("btn_ok")).performClick();
        // 200 ms of looper time lets delayed steps after the agreement run, including the
        // permission request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ShadowActivity.PermissionsRequest prompt = shadowOf(loader).getLastRequestedPermission();
        System.out.println("Permission prompt: " + Arrays.toString(prompt.requestedPermissions));
        // One result per requested permission, all of them granted.
        int[] granted = new int[prompt.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granting in the application as well means later permission checks also see every
        // permission as granted.
        shadowOf(loader.getApplication()).grantPermissions(prompt.requestedPermissions);
        loader.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The loader starts CocosActivity only after the permission result, so this intent is
        // taken after that result.
        Intent handOff = shadowOf(loader).getNextStartedActivity();
        Robolectric.buildActivity(CocosActivity.class, handOff).setup();
        // The recorder's list is locked, as GameTestBase does, while it is read.
        synchronized (ScriptRecorder.calls) {
            for (String[] c : ScriptRecorder.calls) {
                System.out.println("Engine received: " + c[0] + " " + c[1]);
            }
        }
        System.out.println("System getDeviceInfo: " + call("System", "getDeviceInfo"));
    }
}
