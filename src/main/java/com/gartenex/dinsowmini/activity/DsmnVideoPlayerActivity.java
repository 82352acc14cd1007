/*
 * Plays the video whose URI arrives in the intent on a SurfaceView, shows its file size in MB, and
 * serves as the control target for a MediaController. The MediaPlayer is created in onStart on a
 * normal start, or in onRestoreInstanceState after the activity is recreated. It is prepared
 * asynchronously, and onPrepared sizes the surface to the video's aspect ratio, shows the
 * controller, seeks to any saved position and starts playback. onStop releases the player and
 * keeps its position in mPlayingPos. onSaveInstanceState stores the playing and pause flags, the
 * position and the save time, so a restore can move the position forward by the time that has
 * passed. mRunning is true only between onResume and onPause; posted show and hide calls check it
 * and do nothing once the screen is paused.
 */
package com.gartenex.dinsowmini.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Activity for video player.
 */
public class DsmnVideoPlayerActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, MediaController.MediaPlayerControl,
        MediaPlayer.OnPreparedListener {

    // Public constant
    public static final String BUNDLE_KEY_VIDEO_URI = "video_uri";
    /**
     * Extra holding the text shown in the toolbar title.
     */
    public static final String BUNDLE_KEY_TITLE = "title_string";

    // Private constant
    private static final String CLASSNAME = "DsmnVideoPlayerActivity";

    /**
     * These keys name the values this activity writes to and reads from its saved-state bundle.
     */
    private static final String STATE_PLAYING = "state_playing";
    private static final String STATE_PAUSE = "state_pause";
    private static final String STATE_POSITION = "state_position";
    private static final String STATE_SAVED_TIME = "state_saved_time";

    // Private variables
    private Uri mVideoUri;

    private MediaPlayer mMediaPlayer;
    private MediaController mMediaController;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    // set video playing status
    private boolean mPlaying = false;
    // set video playing pause status
    private boolean mPause = false;

    // Prepare mode
    // 0 = first time, create MediaPlayer in onStart.
    // 1 = saved mode, create MediaPlayer in onRestoreInstanceState.
    private int mMode = 0;
    /**
     * Position in milliseconds to seek to at the next prepare; it is set on stop or restore and
     * cleared after seeking or on completion.
     */
    private int mPlayingPos = 0;

    private TextView mFileSizeText;

    // use to update UI
    private Handler handler = new Handler(Looper.getMainLooper());

    // flag activity is running.
    private boolean mRunning = false;

    // Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setup video uri and title
        this.mVideoUri = getIntent().getExtras().getParcelable(BUNDLE_KEY_VIDEO_URI);
        // getExtras() is dereferenced directly, so the intent must carry extras, including the
        // video URI.
        String title = getIntent().getExtras().getString(BUNDLE_KEY_TITLE);

        // setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            TextView toolbarTitle = findViewById(R.id.toolbar_title_textview);
            toolbarTitle.setText(title);
        }

        // init video player
        this.mSurfaceView = findViewById(R.id.video_player_videoview);
        this.mSurfaceHolder = this.mSurfaceView.getHolder();
        this.mSurfaceHolder.addCallback(this);

        // display video file size
        mFileSizeText = findViewById(R.id.video_player_filesize_text);

        // A fresh launch plays at once; after recreation, the restored flags decide, and the
        // player is created in onRestoreInstanceState instead of onStart.
        if (savedInstanceState != null) {
            this.mMode = 1;
        } else {
            this.mPlaying = true;
        }

        try {
            int videoSize;

            // A content URI is sized through an input stream; any other scheme is opened as a file
            // descriptor and sized through a FileInputStream.
            if(this.mVideoUri.getScheme().toLowerCase().equals("content"))
            {
                InputStream input = this.getContentResolver().openInputStream(this.mVideoUri);
                videoSize = input.available();
                input.close();

            } else {
                try (ParcelFileDescriptor parcelFd = this.getContentResolver()
                        .openFileDescriptor(this.mVideoUri, "r");
                     FileInputStream inStream = new FileInputStream(parcelFd.getFileDescriptor())) {
                    videoSize = inStream.available();
                }
            }

            // Bytes to megabytes: 5,242,880 / 1,048,576 = 5.0, which is formatted as "5.00" using
            // the default locale.
            float videoSizeF = (float) videoSize / (1024 * 1024);

            String videoSizeStr = String.format("%.2f", videoSizeF);
            String videoSizeString = this.getString(R.string.caption_filesize_in_mb);
            // The string resource carries a {fileSize} placeholder, which is replaced with the
            // formatted number.
            videoSizeString = videoSizeString.replace("{fileSize}", videoSizeStr);
            this.mFileSizeText.setText(videoSizeString);

        } catch (FileNotFoundException e) {
            // If the size cannot be read, the caption is left empty, but playback is still
            // attempted in onStart.
            this.mFileSizeText.setText("");
            Logger.e(functionName + "get file size of selected video file fail.", e);

        } catch (IOException e) {
            this.mFileSizeText.setText("");
            Logger.e(functionName + "get file size of selected video file fail.", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When Activity start
     */
    @Override
    protected void onStart() {
        Logger.d("activity start.");

        super.onStart();

        // On recreation mMode is 1, and onRestoreInstanceState (which runs after onStart) creates
        // the player, so two players are never built.
        if (this.mMode == 0) {
            this.createMediaPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mRunning = false;
    }

    /**
     * When Activity stop.
     */
    @Override
    protected void onStop() {
        Logger.d("activity stopped.");

        this.mRunning = false;
        // The player is released on every stop; the next onStart builds a new one and resumes from
        // mPlayingPos, which destroyMediaPlayer saved.
        this.destroyMediaPlayer();

        // Removes the keep-screen-on flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onStop();
    }

    /**
     * When Activity save state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d("activity save state.");

        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_PLAYING, mPlaying);
        outState.putBoolean(STATE_PAUSE, mPause);

        // save state time
        Date now = new Date();
        outState.putLong(STATE_SAVED_TIME, now.getTime());

        // save video playing position
        if (this.mPlaying) {
            // If onStop has already released the player, the position saved by destroyMediaPlayer
            // is stored instead.
            if (this.mMediaPlayer != null) {
                outState.putInt(STATE_POSITION, this.mMediaPlayer.getCurrentPosition());

            } else {
                outState.putInt(STATE_POSITION, this.mPlayingPos);
            }
        } else {
            // A video that is not playing is saved at 0, so after a restore it starts from the
            // beginning.
            outState.putInt(STATE_POSITION, 0);
        }
    }

    /**
     * When Activity restore state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.d("activity restore state.");

        super.onRestoreInstanceState(savedInstanceState);

        this.mPlaying = savedInstanceState.getBoolean(STATE_PLAYING);
        this.mPause = savedInstanceState.getBoolean(STATE_PAUSE);

        // Get save and restore state time
        Date now = new Date();
        Date savedTime = new Date(savedInstanceState.getLong(STATE_SAVED_TIME));
        long diffTime = now.getTime() - savedTime.getTime();

        // Restore player position / play position.
        this.mPlayingPos = savedInstanceState.getInt(STATE_POSITION);
        // Only a video that was playing advances: a position of 30000 saved 2000 ms before the
        // restore becomes 30000 + 2001 = 32001, as if playback had gone on.
        if (this.mPlaying && !this.mPause) {
            int addTime = (int)(diffTime + 1L);
            this.mPlayingPos += addTime;
        }

        this.createMediaPlayer();
        // Reset to 0 so that any later onStart, after a stop, builds the player again.
        this.mMode = 0;
    }

    /**
     * Create Media Player.
     */
    private void createMediaPlayer() {
        try {
            this.mMediaPlayer = new MediaPlayer();
            // All later setup, from surface sizing to seeking and starting, happens in onPrepared.
            this.mMediaPlayer.setOnPreparedListener(this);
            this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    Logger.d("media player play complete.");

                    // Clearing these means a later prepare starts at 0 and does not auto-play.
                    mPlaying = false;
                    mPause = false;
                    mPlayingPos = 0;

                    if (mMediaController != null) {
                        mMediaController.hide();
                    }
                }
            });
            this.mMediaPlayer.setDataSource(this, this.mVideoUri);

            this.mMediaController = new MediaController(this);
            // The controller calls this activity's MediaPlayerControl methods, which pass each
            // call on to mMediaPlayer.
            this.mMediaController.setMediaPlayer(this);
            this.mMediaController.setAnchorView(this.mSurfaceView);
            this.mMediaController.setEnabled(true);
            // Preparation is asynchronous; until onPrepared runs, the player cannot be sought or
            // started.
            this.mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // An unreadable or unsupported file leaves nothing to play, so the user is told.
            Logger.e("create media player fail.", e);
            // Any failure while creating or setting up the player ends in this error dialog, and
            // nothing is played.
            DsmnResourcesUtility.displayErrorMessageDialog(this, getString(R.string.error_play_video_fail), null);
        }
    }

    /**
     * Destroy Media Player.
     */
    private void destroyMediaPlayer() {
        Logger.d("destroy controls.");

        try {
            if (this.mMediaController != null) {
                this.mMediaController.removeAllViews();
                this.mMediaController.hide();
            }

            if (this.mMediaPlayer != null) {
                try {
                    // The position is kept only while playing and above 0, so a video that
                    // finished keeps the 0 that onCompletion set.
                    int pos = this.mMediaPlayer.getCurrentPosition();
                    if (this.mPlaying && pos > 0) {
                        this.mPlayingPos = pos;
                    }
                    this.mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                this.mMediaPlayer.reset();
                this.mMediaPlayer.release();
                // Set to null so the control methods and onSaveInstanceState can see there is no
                // player.
                this.mMediaPlayer = null;
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Set surface size
     */
    private void setSurfaceSize() {
        float vidWidth = this.mMediaPlayer.getVideoWidth();
        float vidHeight = this.mMediaPlayer.getVideoHeight();

        View parent = (View)this.mSurfaceView.getParent();
        float parentWidth = parent.getWidth();
        float parentHeight = parent.getHeight();

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)this.mSurfaceView.getLayoutParams();

        Logger.d("video w=" + vidWidth + ", h=" + vidHeight
                + ", container w=" + parentWidth + ", h=" + parentHeight);

        // Landscape branch: a 1920x1080 video in a 1080x1920 parent gets width 1080 and height
        // 1080 / 1.78 = 607. A 640x360 video in the same parent keeps its own 640x360.
        if (vidWidth > vidHeight) {
            if (vidWidth >= parentWidth) {
                // set width to screen width
                lp.width = (int) parentWidth;

                float ratio = vidWidth / vidHeight;
                lp.height = (int)(parentWidth / ratio);

                // If fitting to the width leaves the picture too tall, it is fitted to the height
                // instead, with the width scaled by the ratio.
                if (lp.height > parentHeight) {
                    lp.width = (int)(ratio * parentHeight);
                    lp.height = (int)parentHeight;
                }

            } else {
                lp.width = (int)vidWidth;

                float ratio = vidWidth / vidHeight;
                lp.height = (int)(vidWidth / ratio);

                if (lp.height > parentHeight) {
                    lp.width = (int)(ratio * parentHeight);
                    lp.height = (int)parentHeight;
                }
            }
        } else {
            // Square and portrait videos come here. A 1080x1920 video in a 1920x1080 parent gets
            // height 1080 and width 1080 x 0.5625 = 607. A portrait video that is shorter than its
            // parent leaves the layout params as they are.
            if (vidHeight >= parentHeight) {
                // set height to screen height.
                lp.height = (int)parentHeight;

                float ratio = vidWidth / vidHeight;
                lp.width = (int)(parentHeight * ratio);

                // If fitting to the height makes the picture too wide, it is fitted to the width
                // instead.
                if (lp.width > parentWidth) {
                    lp.width = (int)parentWidth;
                    lp.height = (int)(parentWidth / ratio);
                }
            }
        }

        Logger.d("surface w=" + lp.width + ", h=" + lp.height);

        this.mSurfaceView.setLayoutParams(lp);
    }

    /**
     * On prepared.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.d("prepared.");

        // Video dimensions are only reliable once preparation is done, so the surface is sized
        // again here.
        this.setSurfaceSize();

        // Posted to the main thread, and shown only if the screen is still resumed.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (mRunning)
                    mMediaController.show();
            }
        });

        // A saved position is sought, and playback is marked as playing unless it was paused. The
        // position is then cleared so a later prepare without a new save starts at 0.
        if (this.mPlayingPos > 0) {
            this.mMediaPlayer.seekTo(this.mPlayingPos);
            if (!this.mPause) {
                this.mPlaying = true;
            }

            this.mPlayingPos = 0;

        } else {
            this.mMediaPlayer.seekTo(0);
        }

        // A paused video stays paused at the sought frame; a fresh launch has mPlaying set in
        // onCreate and starts here.
        if (!this.mPause && this.mPlaying) {
            this.mMediaPlayer.start();
            this.mPlaying = true;
        }
    }

    /**
     * When surface created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("surface created.");

        if (this.mMediaPlayer != null) {
            // The player draws into this surface; surfaceDestroyed detaches it again.
            this.mMediaPlayer.setDisplay(holder);
            this.setSurfaceSize();
        }

        this.mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d("surface touch.");

                // Touches are ignored when there is no controller or the screen is not resumed.
                if (mMediaController == null || !mRunning) {
                    return false;
                }

                if (mMediaController.isShowing()) {
                    Logger.d("hide media controller.");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRunning) {
                                mMediaController.hide();
                            }
                        }
                    });

                } else {
                    Logger.d("show media controller.");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRunning) {
                                mMediaController.show();
                            }
                        }
                    });
                }

                // Returns false so the touch is not consumed.
                return false;
            }
        });
    }

    /**
     * When surface changed.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * When surface destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("surface destroyed.");

        if (this.mMediaController != null && this.mMediaController.isShowing()) {
            this.mMediaController.hide();
        }

        if (this.mMediaPlayer != null) {
            // Detaches the surface that is going away so the player stops drawing into it.
            this.mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * start playing.
     */
    @Override
    public void start() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.start();
            // Controller-driven play and pause update the flags that onSaveInstanceState and
            // onPrepared rely on.
            this.mPlaying = true;
            this.mPause = false;
        }
    }

    /**
     * Pause play.
     */
    @Override
    public void pause() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.pause();
            // mPlaying stays true, so a saved state restores the video paused at its position
            // rather than at 0.
            this.mPause = true;
        }
    }

    /**
     * Get video duration.
     */
    @Override
    public int getDuration() {
        if (this.mMediaPlayer != null) {
            return this.mMediaPlayer.getDuration();
        }

        // Reports 0 while there is no player, for example before onStart or after onStop.
        return 0;
    }

    /**
     * get current position.
     */
    @Override
    public int getCurrentPosition() {
        if (this.mMediaPlayer != null) {
            return this.mMediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    /**
     * Seek to position.
     */
    @Override
    public void seekTo(int i) {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.seekTo(i);
        }
    }

    /**
     * Get play status of media player.
     */
    @Override
    public boolean isPlaying() {
        if (this.mMediaPlayer != null) {
            return this.mMediaPlayer.isPlaying();
        }

        return false;
    }

    /**
     * Can pause or not.
     */
    @Override
    public boolean canPause() {
        // Pausing and seeking are offered to the controller only while a player exists.
        return this.mMediaPlayer != null;
    }

    /**
     * Can seek backward or not.
     */
    @Override
    public boolean canSeekBackward() {
        return this.mMediaPlayer != null;
    }

    /**
     * Can seek forward or not.
     */
    @Override
    public boolean canSeekForward() {
        return this.mMediaPlayer != null;
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, so the controller shows no buffered region.
        return 0;
    }

    /**
     * Get media player audio session id.
     */
    @Override
    public int getAudioSessionId() {
        if (this.mMediaPlayer != null) {
            return this.mMediaPlayer.getAudioSessionId();
        }

        return 0;
    }

}
