/*
 * Plays an audio file, passed in as a Uri extra, through a VideoView driven by a MediaController,
 * and shows the file's size in megabytes. onCreate reads the title and Uri extras, measures the
 * file, and sets the Uri on the VideoView. Playback starts only in onPrepared, which attaches the
 * controller and calls start. mPlaying is set only by this class's own start override, and onStop
 * stops playback only when that flag is true.
 */
package com.gartenex.dinsowmini.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DsmnAudioPlayerActivity extends AppCompatActivity implements MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener {

    private final static String CLASSNAME = "DsmnAudioPlayerActivity";

    /**
     * Callers put the title string under this key and the audio Uri under BUNDLE_KEY_AUDIO_URI.
     */
    public final static String BUNDLE_KEY_TITLE = "title_string";
    public final static String BUNDLE_KEY_AUDIO_URI = "audio_uri";

    private MediaController mediaControls;
    private VideoView videoView;
    private TextView fileSizeTextView;


    private Uri mAudioUri;
    private boolean mPlaying = false;
    private boolean mPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        // Keeps the display awake while this activity's window is showing, so the screen does not
        // turn off during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        // Neither getExtras() nor the Uri is checked for null, so the caller must supply both
        // extras.
        mAudioUri = (Uri) extras.getParcelable(BUNDLE_KEY_AUDIO_URI);
        String audioTitle = getIntent().getExtras().getString(BUNDLE_KEY_TITLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The title is set only when an action bar exists.
            TextView titleText = (TextView)toolbar.findViewById(R.id.toolbar_title_textview);
            titleText.setText(audioTitle);
        }

        String msgPrefix = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        mediaControls = new MediaController(this);

        fileSizeTextView = (TextView)findViewById(R.id.audio_player_filesize_text);
        try {
            int fileSize = 0;
            String scheme = mAudioUri.getScheme();
            // For content Uris, the size is found by reading the whole stream in 8192-byte chunks
            // and summing the counts. For example, a 3 MB stream takes 384 reads.
            if (scheme.toLowerCase().equals("content")) {
                InputStream fileInputStream = getContentResolver().openInputStream(mAudioUri);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = fileInputStream.read(buffer)) != -1) {
                    fileSize += count;
                }
                fileInputStream.close();
            }
            else {
                // For other schemes, the file is opened as a descriptor and its size is taken from
                // available() on a fresh stream that has read nothing yet.
                ParcelFileDescriptor audioPFD = getContentResolver().openFileDescriptor(mAudioUri, "r");
                FileDescriptor audioFD = audioPFD.getFileDescriptor();
                FileInputStream fis = new FileInputStream(audioFD);
                fileSize = fis.available();
                fis.close();
                audioPFD.close();
            }

            float fileSizeInBytes = (float)(fileSize);
            // Example: 5,242,880 bytes divided by 1,048,576 gives 5.0, which is formatted as
            // "5.00". String.format uses the default locale, so the decimal separator can differ.
            float fileSizeInMb = fileSizeInBytes / (float)(1024 * 1024);
            String fileSizeStr = String.format("%.2f",fileSizeInMb);
            String fileSizeCaption = getString(R.string.caption_filesize_in_mb);

            // The caption string must contain the literal {fileSize} placeholder, or the number
            // never appears.
            fileSizeTextView.setText(fileSizeCaption.replace("{fileSize}", fileSizeStr));

        } catch (FileNotFoundException e1) {
            // A failed size lookup only clears the text and logs the error. Playback setup below
            // still runs.
            fileSizeTextView.setText("");
            Logger.e(msgPrefix + "get file size of selected audio file fail.", e1);

        } catch (IOException e2) {
            fileSizeTextView.setText("");
            Logger.e(msgPrefix + "get file size of selected audio file fail.", e2);
        }

        videoView = (VideoView) findViewById(R.id.audio_player_videoview);
        videoView.setVideoURI(mAudioUri);

        // Nothing plays until the media is prepared and onPrepared runs.
        videoView.setOnPreparedListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
        switch(aMenuItem.getItemId()) {
            case android.R.id.home:
                // Playback is stopped before leaving through the up arrow so audio does not
                // continue after the screen closes.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }

                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(aMenuItem);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mPlaying) {
            videoView.stopPlayback();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The controller is attached and anchored only once the media is prepared, and then it is
        // shown before playback starts.
        videoView.requestFocus();
        videoView.setMediaController(mediaControls);
        mediaControls.setAnchorView(videoView);

        mediaControls.show();
        videoView.start();
    }


    //
    // MediaPlayerControl overrides
    //

    @Override
    public void start() {
        // Only records the flag and starts nothing. onStop relies on this flag.
        mPlaying = true;
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        videoView.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always reports zero buffering, whatever the source.
        return 0;
    }

    @Override
    public boolean canPause() {
        return videoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return videoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return videoView.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return videoView.getAudioSessionId();
    }
}
