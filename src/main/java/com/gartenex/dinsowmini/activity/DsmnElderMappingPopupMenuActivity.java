/*
 * A small popup screen that shows a robot serial number and offers two choices. Tapping either
 * choice returns RESULT_OK with the tapped view's id and the same serial number, then closes the
 * popup. The caller tells the choices apart by comparing the returned view id with the two layout
 * ids.
 */
package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.R;

public class DsmnElderMappingPopupMenuActivity extends AppCompatActivity {
    public static final String RESULT_KEY_VIEW_ID = "view_id";
    /**
     * The result key and the extras key hold the same string, so the serial number comes back
     * under the same name it was sent with.
     */
    public static final String RESULT_KEY_ROBOT_SERIAL_NO = "robot_serial_no";
    public static final String BUNDLE_KEY_ROBOT_SERIAL_NO = "robot_serial_no";

    private String robotSerialNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_menu_mapping_elder);

        Bundle bundle = getIntent().getExtras();
        // Kept in a field so both click handlers can send it back unchanged.
        robotSerialNo = bundle.getString(BUNDLE_KEY_ROBOT_SERIAL_NO);

        TextView serialTextView = findViewById(R.id.elder_mapping_popup_menu_robot_serial_no);
        serialTextView.setText(robotSerialNo);

        TextView searchTextView = findViewById(R.id.elder_mapping_popup_menu_search_elder);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_VIEW_ID, v.getId());
                intent.putExtra(RESULT_KEY_ROBOT_SERIAL_NO, robotSerialNo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        TextView createElderTextView = findViewById(R.id.elder_mapping_popup_menu_create_new_elder);
        createElderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_KEY_VIEW_ID, v.getId());
                intent.putExtra(RESULT_KEY_ROBOT_SERIAL_NO, robotSerialNo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
