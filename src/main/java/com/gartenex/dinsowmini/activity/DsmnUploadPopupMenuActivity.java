/*
 * Offers four upload choices (link, images, video, audio) and closes as soon as one is tapped.
 * Each choice sets the activity's result code to the tapped view's resource id, so the caller
 * compares the returned code with those ids to learn the choice. Leaving any other way keeps the
 * default result.
 */
package com.gartenex.dinsowmini.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.R;

public class DsmnUploadPopupMenuActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_upload_popup_menu_activity);

    TextView youtube = findViewById(R.id.upload_popup_menu_select_youtube_link);
    youtube.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The result code is the view id itself, not RESULT_OK, and no data intent is attached.
        setResult(v.getId());
        finish();
      }
    });

    TextView images = findViewById(R.id.upload_popup_menu_select_images);
    images.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        setResult(v.getId());
        finish();
      }
    });

    TextView video = findViewById(R.id.upload_popup_menu_select_video);
    video.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        setResult(v.getId());
        finish();
      }
    });

    TextView audio = findViewById(R.id.upload_popup_menu_select_audio);
    audio.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        setResult(v.getId());
        finish();
      }
    });

  }
}
