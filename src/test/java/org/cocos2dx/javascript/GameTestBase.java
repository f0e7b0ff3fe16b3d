package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.veltelix.db.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.alrivo.util.MResource;
import org.cocos2dx.lib.ScriptRecorder;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.milavia.FunctionFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shared by every test: one Robolectric set-up, so that all of them run in one sandbox (the
 * engine stand-in's native library binds to one class loader). Starts the game as the app does
 * and reads what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    @Before
    public void resetProcessState() throws Exception {
        synchronized (ScriptRecorder.calls) {
            ScriptRecorder.calls.clear();
        }
        // The app keeps its database helper for the whole process; each test has a new app.
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Starts CocosActivity as the loader hands off to it. */
    protected CocosActivity startGame() {
        return Robolectric.buildActivity(CocosActivity.class).setup().get();
    }

    /** What the game's JavaScript gets back from a module call. */
    protected static String call(String module, String request) {
        return FunctionFactory.callFunction(module, request);
    }

    /** Every answer sent to the JavaScript callback id, each as "a|b|". */
    protected static List<String> answers(String callbackId) {
        List<String> found = new ArrayList<String>();
        synchronized (ScriptRecorder.calls) {
            for (String[] c : ScriptRecorder.calls) {
                if (c[0].equals("JSPipeline") && c[1].startsWith(callbackId + "|")) {
                    found.add(c[1].substring(callbackId.length() + 1));
                }
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds or a few seconds pass. */
    protected static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Waits for the first answer to the callback id. */
    protected static String answer(String callbackId) {
        waitFor(() -> !answers(callbackId).isEmpty());
        List<String> found = answers(callbackId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Starts the activity the caller started for a result, as the system would. */
    protected static <T extends Activity> T startNext(Activity caller, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(caller).peekNextStartedActivityForResult();
        if (next == null || !next.intent.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands the finished activity's result back to the caller, as the system would. */
    protected static void returnResult(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        ShadowActivity done = shadowOf(finished);
        shadowOf(caller).receiveResult(next.intent, done.getResultCode(), done.getResultIntent());
    }

    protected static int id(String name) {
        return MResource.getID(RuntimeEnvironment.getApplication(), name);
    }
}
