/*
 * Offers three ways to start a video call to one elder: normal, silent and auto-answer. Each opens
 * the video call screen in that mode when the device has a front camera. Auto-answer is gated by
 * the elder's privacy passcode from the local database: with no passcode stored the call starts at
 * once, otherwise the passcode screen opens and the call waits for its EventBus result.
 * passcodeRequested and the requester name tie that result to a request made here. The bus
 * registration lasts from onStart to onDestroy, so the result still arrives while the passcode
 * screen covers this one.
 */
package com.gartenex.dinsowmini.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gartenex.dinsowmini.DsmnResourcesUtility;
import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.DsmnUserPasscodeActivity;
import com.gartenex.dinsowmini.activity.data.DsmnUserPasscodeResult;
import com.gartenex.dinsowmini.activity.videocall.VideoCallActivity;
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DsmnElderTabMenuViewFragment extends Fragment {
    private static final String CLASSNAME = "DsmnElderTabMenuViewFragment";

    // external intent bundle data key value
    private static final String       BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * Read from the arguments in onCreateView, then passed to the passcode lookup and to every
     * screen this fragment opens.
     */
    private String              elderUserId;
    /**
     * Lets repeated onStart calls register only once and lets onDestroy unregister only what was
     * registered.
     */
    private boolean                                busRegistered = false;
    /**
     * Set when the passcode screen opens and cleared by the first matching result, so results this
     * fragment did not ask for, and repeats, are ignored.
     */
    private boolean                                passcodeRequested = false;

    public DsmnElderTabMenuViewFragment() {}

    public static DsmnElderTabMenuViewFragment newInstance(String elderUserId) {
        DsmnElderTabMenuViewFragment fragment = new DsmnElderTabMenuViewFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_elder_tab_menu_view, container, false);
        // getArguments is null for a fragment not built through newInstance, and this line would
        // then throw.
        elderUserId = getArguments().getString(BUNDLE_KEY_ELDER_USER_ID);

        LinearLayout videoCallLink = (LinearLayout) view.findViewById(R.id.elder_tab_view_video_call_panel);
        videoCallLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoCall(VideoCallActivity.VIDEO_CALL_MODE_NORMAL);
            }
        });

        LinearLayout silenceVideoCallLink = (LinearLayout) view.findViewById(R.id.elder_tab_view_silence_video_call_panel);
        silenceVideoCallLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoCall(VideoCallActivity.VIDEO_CALL_MODE_SILENCE);
            }
        });

        LinearLayout autoAnswerVideoCallLink = (LinearLayout) view.findViewById(R.id.elder_tab_view_auto_answer_video_call_panel);
        autoAnswerVideoCallLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-answer does not start the call directly; it first checks whether the elder
                // has a privacy passcode.
                getUserPrivacyData();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground while onDestroy runs once, so the flag
        // keeps EventBus from registering this object twice. onStop does not unregister, which
        // keeps the subscription alive while the passcode screen is in front.
        if (!busRegistered) {
            EventBus.getDefault().register(this);
            busRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (busRegistered) {
            EventBus.getDefault().unregister(this);
            busRegistered = false;
        }
    }

    //****************************************************************************************
    // Received event from DsmnUserPasscodeActivity
    //****************************************************************************************
    @Subscribe
    public void onEvent(DsmnUserPasscodeResult evt) {
        // Passcode results go to every subscriber: only those of the screen this tab opened count.
        if (!evt.getRequester().equals(CLASSNAME) || !passcodeRequested) {
            return;
        }
        // Cleared before acting, so a repeated event cannot start a second call.
        passcodeRequested = false;
        // A non-empty passcode in the result means verification passed and the auto-answer call
        // starts. An empty one starts nothing.
        if (!evt.getPasscode().isEmpty()) {
            Logger.d(CLASSNAME, "onEvent_DsmnUserPasscodeResult", "verify passcode success.");

            // start auto answer video call
            startVideoCallAutoAnswer();
        }
        else {
            Logger.d(CLASSNAME,"onEvent_DsmnUserPasscodeResult", "verify passcode fail.");
        }
    }

    private void startVideoCall(int requestVideoCallMode) {
        String logPrefix = DsmnUtility.createFunctionName(CLASSNAME, "startVideoCall");

        Logger.d(logPrefix + "check device has front camera");

        // No front camera means an error dialog instead of the call screen. Unlike the timeline
        // tab, this starts the activity directly rather than posting it to the main looper.
        if (getLifecycleActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // start video call activity.
            Intent intent = new Intent(getLifecycleActivity(), VideoCallActivity.class);
            intent.putExtra("call_mode", VideoCallViewModel.VideoCallModeType.MAKE_CALL.getRawValue());
            intent.putExtra("videocall_mode", requestVideoCallMode);
            intent.putExtra("elder_user_id", elderUserId);
            intent.putExtra("notification_id", "");

            startActivity(intent);
        }
        else {
            DsmnResourcesUtility.displayErrorMessageDialog(getLifecycleActivity(),
                    getString(R.string.error_device_no_front_camera), null);
        }
    }

    private void getUserPrivacyData() {
        try {
            String userCode = DsmnDbModelDsmnElderPrivacy.getElderPrivacyPasscode(
                    getContext(), elderUserId);
            // An empty stored passcode counts as no privacy protection. A database error is only
            // logged, so the tap then has no visible effect.
            if (userCode.isEmpty()) {
                // no privacy code -- connect video call
                startVideoCallAutoAnswer();
            } else {
                // has privacy code -- request user enter passcode number
                displayUserPasscodeScreen();
            }
        } catch (DsmnException e) {
            Logger.e(CLASSNAME, "getUserPrivacyData", "get user privacy code from database fail.", e);
        }
    }

    private void startVideoCallAutoAnswer() {
        startVideoCall(VideoCallActivity.VIDEO_CALL_MODE_AUTO_ANSWER);
    }

    private void displayUserPasscodeScreen() {
        Intent intent = new Intent(getLifecycleActivity(), DsmnUserPasscodeActivity.class);

        // intent parameter
        intent.putExtra("requester", CLASSNAME);
        // The requester extra carries CLASSNAME, so onEvent can recognise the result meant for
        // this fragment.
        intent.putExtra("mode", DsmnUserPasscodeActivity.MODE_VERIFY_VALUE);
        intent.putExtra("passcode_type", DsmnUserPasscodeActivity.PASSCODE_TYPE_ELDER);
        intent.putExtra("elder_user_id", elderUserId);

        // Set before the passcode screen starts, so its result is accepted when it comes back.
        passcodeRequested = true;
        startActivity(intent);
    }

    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
