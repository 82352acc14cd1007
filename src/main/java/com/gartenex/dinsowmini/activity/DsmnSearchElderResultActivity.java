/*
 * Shows the elders passed in by the launching screen and returns the user id of the one the user
 * picks. onCreate reads a list of pipe-separated strings from the intent extras and turns each
 * into a DsmnElder in resultElderList. It then gives that list to the list adapter, with this
 * activity as its selection listener. When a row is chosen, the adapter calls
 * onSearchResultElderSelected, which sets an OK result carrying the elder's id and closes the
 * screen.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.adapter.DsmnSearchElderResultListAdapter;
import com.gartenex.dinsowmini.adapter.DsmnSearchElderResultListAdapterListener;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;

import java.util.ArrayList;
import java.util.List;

public class DsmnSearchElderResultActivity  extends AppCompatActivity implements DsmnSearchElderResultListAdapterListener {

    // ---------------------------------------------------------
    // Constants
    // ---------------------------------------------------------
    private static final String CLASSNAME = "DsmnSearchElderResultActivity";

    /**
     * Extra key under which the caller must supply an ArrayList of encoded elder strings; onCreate
     * reads it with getStringArrayList.
     */
    public static final String BUNDLE_KEY_RESULT_ELDER_LIST = "result_elder_list";

    /**
     * Result extra key for the chosen elder's user id, filled in onSearchResultElderSelected.
     */
    public static final String RESULT_KEY_ELDER_USER_ID = "elder_user_id";

    // ---------------------------------------------------------
    // Variables
    // ---------------------------------------------------------
    private List<DsmnElder> resultElderList = new ArrayList<>();

    /**
     * Built once in onCreate over resultElderList, after every entry has been parsed.
     */
    private DsmnSearchElderResultListAdapter listAdapter;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_elder_result);

        final String functionName = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        final Bundle bundle = getIntent().getExtras();

        ArrayList<String> elderList = bundle.getStringArrayList(BUNDLE_KEY_RESULT_ELDER_LIST);

        for (int i = 0; i < elderList.size(); i++) {
            String elderData = elderList.get(i);

            Logger.d("elder-data=" + elderData);

            // Each entry is "userId|name[|profileImagePath]"
            String[] elderInfo = elderData.split("\\|");

            DsmnElder elder = new DsmnElder();

            // The first field is always the user id and the second the name. For "42|Ann" the
            // split gives two fields.
            elder.setElderUserId(elderInfo[0]);

            elder.getUserDetail().setName(elderInfo[1]);

            // Only a third field sets the image path. "42|Ann|a.png" gives "a.png", while "42|Ann"
            // gives an empty string, so the path is never left unset.
            if (elderInfo.length >= 3) {
                elder.getUserDetail().setProfileImagePath(elderInfo[2]);
            }
            else {
                elder.getUserDetail().setProfileImagePath("");
            }

            Logger.d(functionName + "elder-id=" + elder.getElderUserId());
            Logger.d(functionName + "elder-name=" + elder.getUserDetail().getName());
            Logger.d(functionName + "elder-profile-image=" + elder.getUserDetail().getProfileImagePath());

            resultElderList.add(elder);
        }

        listView = (ListView) findViewById(R.id.search_elder_result_listview);
        // The adapter receives the already-filled list, and this activity serves as both its
        // context and its selection listener.
        listAdapter = new DsmnSearchElderResultListAdapter(this, resultElderList, this);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onSearchResultElderSelected(int position, DsmnElder elder) {
        // The intent has no target; it only carries the result extra back to the activity that
        // started this one for a result.
        final Intent i = new Intent();

        i.putExtra(RESULT_KEY_ELDER_USER_ID, elder.getElderUserId());

        // setResult has to come before finish so the caller receives RESULT_OK along with the
        // elder id.
        setResult(Activity.RESULT_OK, i);

        finish();
    }
}
