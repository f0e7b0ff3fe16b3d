/*
 * Video playback overlay that drives a MediaPlayerControl through a play/pause button, a 0–1000
 * seek bar, elapsed and total time labels, a title and a back button. A Handler governs it: show
 * schedules a FADE_OUT message that hides the overlay after a timeout, and SHOW_PROGRESS messages
 * copy the player's position into the bar and labels. While the bar is dragged, mDragging stops
 * those refreshes from moving the thumb, and the seek is applied during the drag or on release
 * depending on mInstantSeeking. setMediaPlayer must come before the buttons, seek releases or
 * pause and stop keys are used, since they call mPlayer without a null check.
 */
package com.veltelix.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.alrivo.util.MResource;

public class MediaController extends FrameLayout {
    private MediaPlayerControl mPlayer;
    private Context mContext;
    private View mRoot;
    private ImageButton mPauseButton;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private TextView mFileName;
    private boolean mShowing;
    private boolean mDragging;
    /**
     * How long the overlay stays up, in milliseconds, before FADE_OUT hides it.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private String mTitle;
    private int mDuration;
    private RelativeLayout layout_main;
    private ImageButton mBackButton;// 返回按钮
    /**
     * When true, the player seeks on every user drag step; when false, only once on release.
     */
    private boolean mInstantSeeking = false;
    /**
     * True only when built from XML; show and hide then toggle this view's own visibility instead
     * of mRoot's.
     */
    private boolean mFromXml = false;


    /**
     * FADE_OUT hides the overlay; SHOW_PROGRESS refreshes the bar once and is reposted by nothing
     * here, so refreshes come only from show and the end of a drag.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    setProgress();
                    if (!mDragging && mShowing) {
                        updatePausePlay();
                    }
                    break;
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        initController(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController(context);
        mFromXml = true;
    }

    private boolean initController(Context context) {
        mContext = context;
        initControllerView(context);
        return true;
    }

    private void initControllerView(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout and returns the controller itself,
        // so mRoot is this view.
        mRoot = inflate.inflate(MResource.getLayout(context,"videoplay_mediacontroller"), this);
        layout_main = (RelativeLayout) mRoot.findViewById(MResource.getID(context,"layout_main"));
        mBackButton = (ImageButton) mRoot.findViewById(MResource.getID(context,"mediacontroller_back"));
        mBackButton.setOnClickListener(mediaControllerListener);
        mPauseButton = (ImageButton) mRoot.findViewById(MResource.getID(context,"mediacontroller_play_pause"));
        mPauseButton.setOnClickListener(mediaControllerListener);
        mProgress = (SeekBar) mRoot.findViewById(MResource.getID(context,"mediacontroller_seekbar"));
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // Progress is kept in thousandths of the duration, which setProgress and the seek listener
        // both rely on.
        mProgress.setMax(1000);

        mEndTime = (TextView) mRoot.findViewById(MResource.getID(context,"mediacontroller_time_total"));
        mCurrentTime = (TextView) mRoot.findViewById(MResource.getID(context,"mediacontroller_time_current"));
        mFileName = (TextView) mRoot.findViewById(MResource.getID(context,"mediacontroller_file_name"));
        mFileName.setText(mTitle);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setInstantSeeking(boolean seekWhenDragging) {
        mInstantSeeking = seekWhenDragging;
    }

    public void show() {
        show(sDefaultTimeout);
    }

    public void setOnControllerListener(View.OnClickListener listener) {
    }

    public void setFileName(String name) {
        mTitle = name;
        if (mFileName != null) {
            mFileName.setText(mTitle);
        }
    }

    /**
     * Each call makes the overlay visible, refreshes the icon and bar, and restarts the hide
     * countdown; e.g. show() hides it 3000 ms later unless shown again first.
     */
    public void show(int timeout) {
    	
        if (!mShowing) {
            if (mFromXml) {
                setVisibility(View.VISIBLE);
            } else {
                mRoot.setVisibility(View.VISIBLE);
            }
            mShowing = true;
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Removing the pending fade first restarts the countdown instead of stacking hides, and
        // keeps the controls up for a timeout of 0.
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Stops pending progress refreshes before hiding; mShowing is cleared even if changing
     * visibility throws.
     */
    public void hide() {
        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                if (mFromXml) {
                    setVisibility(View.GONE);
                } else {
                    mRoot.setVisibility(View.GONE);
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            mShowing = false;
        }
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up; e.g. 3725000 gives 3725 s, so
     * 01:02:05, and 65000 gives 01:05.
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    public long setProgress() {
        // No player or an active drag returns 0 and leaves the views alone, so the user's thumb
        // position is not overwritten.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            // Scales position into 0–1000, e.g. 30000 ms of 120000 ms gives 250; skipped when the
            // duration is 0 or less so nothing is divided by zero.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // A buffer percentage of 0–100 times ten matches the 1000-step bar.
            mProgress.setSecondaryProgress(percent * 10);
        }

        mDuration = (int) duration;


        if (mEndTime != null)
            mEndTime.setText(generateTime(mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(generateTime(position));
        return position;
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise; returns quietly until the
     * views and player exist.
     */
    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null || mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
        	mPauseButton.setImageResource(MResource.getDrawable(mContext, "mediacontroller_pause"));
        } else {
        	mPauseButton.setImageResource(MResource.getDrawable(mContext, "mediacontroller_play"));
        }
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    private OnClickListener mediaControllerListener = new OnClickListener() {
        public void onClick(View v) {
        	
        	if(!(v instanceof ImageButton))
        		return;
			int id = v.getId();
			
			// Back closes the player through onClose and then finishes the host, which requires
			// mContext to be an Activity.
			if(id == mBackButton.getId()){
				mPlayer.onClose();
				((Activity) (mContext)).finish();
			} 
			else if(id == layout_main.getId()) {
				if (isShowing()) {
					mHandler.sendEmptyMessage(FADE_OUT);
				} else {
					show();
				}
			} 
			else if(id == mPauseButton.getId()){
				// Toggling then calling show restarts the hide countdown, so the controls stay up
				// after a tap.
				doPauseResume();
				show();
			}
    		
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }

            // long arithmetic so long videos don't overflow
            long newposition = ((long) mDuration * progress) / 1000;
            // The label shows the bar step mapped back to milliseconds; e.g. mDuration 120000 and
            // progress 250 give 30000, shown as 00:30.
            String time = generateTime(newposition);
            if (mCurrentTime != null)
                mCurrentTime.setText(time);
            if (mInstantSeeking)
                mPlayer.seekTo((int) newposition);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (!mInstantSeeking) {
                // Without instant seeking, the only seek happens here, at the bar's final step.
                mPlayer.seekTo((int) (((long) mDuration * bar.getProgress()) / 1000));
            }
            show();

            // Drops the immediate refresh queued by show and asks for one a second later, so the
            // bar is not read back from the player right as the drag ends.
            mHandler.removeMessages(SHOW_PROGRESS);
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };


    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void onPauseKey() {
        doPauseResume();
        show();
    }

    public void onStopKey() {
        // Only pauses; never starts a paused player, unlike onPauseKey, which toggles.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            updatePausePlay();
        }
    }

    public void onBackKeys() {
        hide();
    }

    public void onDefaults() {
        show();
    }
    
    /**
     * Player side of the controller; times are in milliseconds as generateTime reads them, and
     * getBufferPercentage is taken as 0–100.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        void onClose();
    }


    private SeekBar mProgress;
}
