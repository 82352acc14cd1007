/*
 * Shows a small photo menu with select, take and delete options and reports the chosen option back
 * to the caller. Each option sets the activity result code to the clicked view's id and finishes,
 * so the caller matches resultCode against those ids. The delete option and the
 * profile_image_popup_menu_last_hline view are removed when the launching extras say the photo
 * cannot be deleted.
 */
package com.gartenex.dinsowmini.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.R;

public class DsmnProfileImagePopupActivity extends AppCompatActivity {
    public static final String BUNDLE_KEY_CAN_DELETE_PHOTO = "can_delete_photo";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_image_popup);

        ((TextView) findViewById(R.id.profile_image_popup_menu_select_photo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(v.getId());
                finish();
            }
        });
        ((TextView) findViewById(R.id.profile_image_popup_menu_take_photo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(v.getId());
                finish();
            }
        });

        TextView menuDeletePhoto = ((TextView) findViewById(R.id.profile_image_popup_menu_delete_photo));
        menuDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(v.getId());
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Extras without this key read as false and remove the delete option. With no extras
            // at all, all three options stay.
            boolean canDeletePhoto = bundle.getBoolean(BUNDLE_KEY_CAN_DELETE_PHOTO);
            if (!canDeletePhoto) {
                LinearLayout menuPanel = (LinearLayout) findViewById(R.id.profile_image_popup_menu_panel);

                menuPanel.removeView(findViewById(R.id.profile_image_popup_menu_last_hline));
                menuPanel.removeView(menuDeletePhoto);
            }
        }
    }
}
