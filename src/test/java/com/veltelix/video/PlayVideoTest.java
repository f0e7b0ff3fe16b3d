/*
 * Robolectric tests that drive the player the way the game does: a "Media" call with a
 * videoPlayerOpen request starts PlayVideoViewActivity from the game activity, and each test
 * checks what comes back under the callback id after the colon. The request holds command, path
 * and callback id separated by "|". After each case, close checks that the player is finishing,
 * delivers its result to the game, compares the answer, then runs pause, stop and destroy on the
 * player.
 */
package com.veltelix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltelix.Aliteracy2020.R;

import java.time.Duration;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Media videoPlayerOpen and the video player. */
public class PlayVideoTest extends GameTestBase {

    /**
     * Set by open and reused by close to deliver the player's result to the game.
     */
    private CocosActivity game;

    /** The game opens the player with this request, as its JavaScript does. */
    private PlayVideoViewActivity open(String request) {
        game = startGame();
        call("Media", request);
        // startNext gives the activity the game started next, or null when none was started;
        // noPathOpensNothing relies on that null.
        return startNext(game, PlayVideoViewActivity.class);
    }

    private static ShadowVideoView video(Activity player) {
        // The shadow records what the view was asked to play and the listeners set on it, with no
        // real media player behind it.
        return shadowOf((FullScreenVideoView) player.findViewById(id("mVideoView")));
    }

    /** The finished player goes away as the system would take it down (its timer stops). */
    private void close(PlayVideoViewActivity player, String callbackId, String expected) {
        assertTrue(player.isFinishing());
        returnResult(game, player);
        assertEquals(expected, answer(callbackId));
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(player);
        system.callActivityOnStop(player);
        system.callActivityOnDestroy(player);
    }

    @Test
    public void localFilePlaysAndBackAnswersClose() {
        PlayVideoViewActivity player = open("videoPlayerOpen|/sdcard/a.mp4|:v1");
        // A local path is handed over as a URI, while the http case below goes through
        // setVideoPath instead.
        assertEquals("/sdcard/a.mp4", video(player).getVideoURIString());
        assertTrue(player.isPlaying());

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        close(player, "v1", "close||");
    }

    @Test
    public void noPathOpensNothing() {
        // With no path, no player activity is started.
        assertNull(open("videoPlayerOpen|:v0"));
    }

    @Test
    public void httpUrlPlaysThroughProxyBehindLoadingDialog() {
        // preset_video is {}: no URL is listed, so every http URL streams through the proxy.
        PlayVideoViewActivity player = open("videoPlayerOpen|http://127.0.0.1:1/v.mp4|:v2");
        // The http URL is set as a path and no URI is set.
        assertEquals("http://127.0.0.1:1/v.mp4", video(player).getVideoPath());
        assertNull(video(player).getVideoURIString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Calling the prepared listener by hand takes the place of the media player becoming
        // ready, which must hide the loading dialog.
        video(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(loading.isShowing());

        // The on-screen back button answers the same as the back key.
        player.findViewById(id("mediacontroller_back")).performClick();
        close(player, "v2", "close||");
    }

    @Test
    public void controlsPlayPauseSeekAndTimes() {
        PlayVideoViewActivity player = open("videoPlayerOpen|/sdcard/a.mp4|:v3");
        FullScreenVideoView view = player.findViewById(id("mVideoView"));
        ShadowVideoView video = shadowOf(view);
        ImageButton play = player.findViewById(id("mediacontroller_play_pause"));
        // The button shows the pause icon while playing and the play icon while paused, and each
        // click flips both the state and the icon.
        assertEquals(R.drawable.mediacontroller_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.mediacontroller_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.mediacontroller_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The timer's tick shows the times; a release of the bar seeks to its share of the length.
        TextView current = player.findViewById(id("mediacontroller_time_current"));
        TextView total = player.findViewById(id("mediacontroller_time_total"));
        video.setDuration(120000);
        // With a length of 120000 ms and a position of 65000 ms the tick shows 02:00 and 01:05;
        // waitFor lets the timer run until the total appears.
        view.seekTo(65000);
        assertTrue(waitFor(() -> "02:00".equals(total.getText().toString())));
        assertEquals("01:05", current.getText().toString());
        SeekBar bar = player.findViewById(id("mediacontroller_seekbar"));
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Releasing the bar at 250 must seek to 30000 ms, a quarter of 120000, which matches a bar
        // of 1000 steps.
        bar.setProgress(250);
        drag.onStopTrackingTouch(bar);
        assertEquals(30000, view.getCurrentPosition());
        // 3725000 ms is 1 h 2 min 5 s; past an hour the shown time gains an hour field.
        video.setDuration(3725000);
        assertTrue(waitFor(() -> "01:02:05".equals(total.getText().toString())));

        // A position that stops moving while playing shows the loading icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The shadow's position stays at 30000 through the 400 ms, so the player sees no movement
        // while playing.
        assertTrue(player.findViewById(id("mCacheIcon")).isShown());

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        close(player, "v3", "close||");
    }

    @Test
    public void screenOffAndHomeKeyPauseScreenOnResumes() {
        PlayVideoViewActivity player = open("videoPlayerOpen|/sdcard/a.mp4|:v4");
        player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered through the main looper, so it is idled before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" must pause the same way as screen off.
        player.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        close(player, "v4", "close||");
    }

    @Test
    public void errorDuringPlaybackEndsInFinish() {
        PlayVideoViewActivity player = open("videoPlayerOpen|/sdcard/a.mp4|:v5");
        ShadowVideoView video = video(player);
        // Not handled (false): the player goes on to its completion listener.
        assertFalse(video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        // After an error the view is stopped, and play/pause does not start it again.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        player.findViewById(id("mediacontroller_play_pause")).performClick();
        assertFalse(player.isPlaying());

        // Only the completion that follows finishes the player, which answers "finish||" instead
        // of "close||".
        video.getOnCompletionListener().onCompletion(null);
        close(player, "v5", "finish||");
    }
}
