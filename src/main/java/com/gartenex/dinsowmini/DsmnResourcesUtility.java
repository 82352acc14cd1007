/*
 * Builds and shows the app's custom popup dialogs, and maps codes and ids to localized strings.
 * Each display method inflates a layout, wraps it in an AlertDialog with zero padding and a
 * transparent window background, fills its text views and wires its buttons. It then shows the
 * dialog on the main thread, either directly when already there or through a Handler on the main
 * looper. The error popup hands off to the detail variant whenever a DsmnServiceError is given, so
 * the return code and description are shown as well. In the methods that take a listener, button
 * clicks go to that listener along with the dialog, and the listener decides when to dismiss.
 */
package com.gartenex.dinsowmini;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnServiceError;
import com.gartenex.dinsowmini.lib.api.ApiError;

/**
 * Holds only static methods and no state; each call builds a fresh dialog, so repeated calls stack
 * separate dialogs rather than reusing one.
 */
public class DsmnResourcesUtility {
    /**
     * A null context, or a context with no theme, returns silently. Any exception raised while the
     * dialog is being built is absorbed by the outer catch, and then no dialog appears.
     */
    public static void displayErrorMessageDialog(final Context context, String errorDisplayedMessage, DsmnServiceError error) {
        try {
            if (context == null) {
                return;
            }

            if (context.getTheme() == null) {
                return;
            }

            // The detail dialog takes priority: the plain message path below runs only when no
            // service error is attached.
            if (error != null) {
                displayServiceErrorMessageDialog(context, errorDisplayedMessage, error);
                return;
            }

            // From here on the dialog is built on the calling thread; only the final show is moved
            // to the main thread.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's XML layout params are not applied; the
            // window params set below decide the size instead.
            View viewDialog = inflater.inflate(R.layout.popup_only_ok, null);
            dialogBuilder.setView(viewDialog);

            final AlertDialog dialog = dialogBuilder.create();
            // Keeps the soft keyboard hidden when the dialog window takes focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Sets the same view again with zero spacing on all four sides, so the layout reaches
            // the window edges without AlertDialog's default custom-view padding.
            dialog.setView(viewDialog, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            // getAttributes hands back the window's own params object, so these field edits take
            // effect when the dialog is shown. This dialog fills the window in both directions,
            // while the other popups here wrap their height.
            WindowManager.LayoutParams newLayoutParams = dialog.getWindow().getAttributes();
            newLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            newLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            newLayoutParams.gravity = Gravity.CENTER;
            // With a transparent window background, only the inflated layout's own drawing shows,
            // so the layout alone defines the look.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The ids used here belong to popup_only_ok; looking them up in a different layout
            // would give null and end in the outer catch.
            TextView messageText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_message_text);
            messageText.setText(errorDisplayedMessage);

            TextView buttonOks = (TextView)viewDialog.findViewById(R.id.popup_only_ok_positive_button);
            // The button color is fixed in code and overrides whatever the layout sets.
            buttonOks.setTextColor(Color.parseColor("#0000ff"));
            // OK only dismisses; no result reaches the caller.
            buttonOks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            try {
                // When already on the main thread, show runs at once. Otherwise it is posted, and
                // the method returns before the dialog appears.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    dialog.show();
                }
                else {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }
            } catch(Exception ex) {
                // Only failures thrown while showing or posting are logged here. A failure inside
                // the posted runnable happens later on the main thread and is outside this catch.
                Logger.e("[DsmnResourceUtility:displayErrorMessageDialog] show dialog fail.", ex);
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Shows a one-button message popup whose height wraps its content. Unlike the error dialogs,
     * the whole build is posted to the main looper, so creation and display happen later even when
     * called on the main thread. A non-null listener takes over the OK click, receives the dialog,
     * and must dismiss it itself.
     */
    public static void displayAlertMessageDialog(final Context context, String errorDisplayedMessage, final DsmnResourceAlertDialogListener listener) {
        try {
            if (context == null) {
                return;
            }

            if (context.getTheme() == null) {
                return;
            }

            // Posting keeps all view work on the main thread whatever thread the caller is on; the
            // runnable captures context, message and listener for later use.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Exceptions thrown in this runnable occur after the method has returned, so
                    // the outer try/catch does not cover them; only show is guarded below.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewDialog = inflater.inflate(R.layout.popup_only_ok, null);
                    dialogBuilder.setView(viewDialog);

                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.setView(viewDialog, 0, 0, 0, 0);
                    // An outside tap or back press closes the dialog directly and never reaches
                    // the listener.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);

                    WindowManager.LayoutParams newLayoutParams = dialog.getWindow().getAttributes();
                    newLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // Width fills the window while height wraps content, so the popup is only as
                    // tall as its message needs.
                    newLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    newLayoutParams.gravity = Gravity.CENTER;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView messageText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_message_text);
                    messageText.setText(errorDisplayedMessage);

                    TextView buttonOks = (TextView)viewDialog.findViewById(R.id.popup_only_ok_positive_button);
                    buttonOks.setTextColor(Color.parseColor("#0000ff"));
                    buttonOks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With a listener the dialog stays open until the listener closes it;
                            // without one the click simply closes it.
                            if (listener != null) {
                                listener.onAlertDialogOkClicked(dialog);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

                    try {
                        dialog.show();
                    } catch(Exception ex) {
                        Logger.e("[DsmnResourceUtility:displayErrorMessageDialog] show dialog fail.", ex);
                    }
                }
            });
        }
        catch (Exception ex) {

        }
    }

    /**
     * Same flow as displayAlertMessageDialog, but it reveals the layout's checkbox with the given
     * caption and reports its state on OK. Checked calls
     * onAlertDialogOkClickedWithCheckboxSelected and unchecked calls onAlertDialogOkClicked.
     * Either callback receives the dialog and owns dismissing it.
     */
    public static void displayAlertMessageDialogWithCheckbox(final Context context, String errorDisplayedMessage, String checkBoxMessage, final DsmnResourceAlertDialogWithCheckboxListener listener) {
        try {
            if (context == null) {
                return;
            }

            if (context.getTheme() == null) {
                return;
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the main thread; the caller cannot learn whether building or
                    // showing succeeded.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);


                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewDialog = inflater.inflate(R.layout.popup_only_ok, null);
                    dialogBuilder.setView(viewDialog);

                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.setView(viewDialog, 0, 0, 0, 0);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);

                    WindowManager.LayoutParams newLayoutParams = dialog.getWindow().getAttributes();
                    newLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    newLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    newLayoutParams.gravity = Gravity.CENTER;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView messageText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_message_text);
                    messageText.setText(errorDisplayedMessage);

                    // The checkbox belongs to the shared popup_only_ok layout. This is the only
                    // method here that makes it visible, so the other users of that layout keep
                    // its XML visibility.
                    final CheckBox checkbox = (CheckBox)viewDialog.findViewById(R.id.popup_only_ok_checkbox);
                    checkbox.setText(checkBoxMessage);
                    checkbox.setVisibility(View.VISIBLE);

                    TextView buttonOks = (TextView)viewDialog.findViewById(R.id.popup_only_ok_positive_button);
                    buttonOks.setTextColor(Color.parseColor("#0000ff"));
                    buttonOks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                // The checked state is read at click time, so toggles made while
                                // the dialog is open are what count.
                                if (checkbox.isChecked()) {
                                    listener.onAlertDialogOkClickedWithCheckboxSelected(dialog);
                                }
                                else {
                                    listener.onAlertDialogOkClicked(dialog);
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

                    try {
                        dialog.show();
                    } catch(Exception ex) {
                        Logger.e("[DsmnResourceUtility:displayErrorMessageDialog] show dialog fail.", ex);
                    }
                }
            });
        }
        catch (Exception ex) {

        }
    }

    /**
     * Maps a service error code to a localized message by exact, case-sensitive comparison. Any
     * code not listed gives the empty string. A null errorCode, or a null context with a matching
     * code, throws NullPointerException, which is logged and also gives the empty string.
     */
    public static String getErrorDisplayMessage(Context context, String errorCode) {
        // Stays empty unless a branch matches, so callers must expect an empty result rather than
        // null.
        String errorMessage = "";

        try {
            // DSMNI0001, DSMNI0003 and DSMNI0004 all resolve to error_call_service_fail. For
            // example, "DSMNI0004" fails the first three tests and then takes that same message on
            // the fourth.
            if (errorCode.equals("DSMNI0001")) {
                errorMessage = context.getString(R.string.error_call_service_fail);
            }
            else if (errorCode.equals("DSMNI0002")) {
                errorMessage = context.getString(R.string.error_not_connected_to_network);
            }
            else if (errorCode.equals("DSMNI0003")) {
                errorMessage = context.getString(R.string.error_call_service_fail);
            }
            else if (errorCode.equals("DSMNI0004")) {
                errorMessage = context.getString(R.string.error_call_service_fail);
            }
            else if (errorCode.equals("DSMNI0006")) {
                errorMessage = context.getString(R.string.error_database_operation_fail);
            }
            else if (errorCode.equals("DSMNI0005")) {
                errorMessage = context.getString(R.string.error_no_data_found);
            }
            else if (errorCode.equals("DSMNI0007")) {
                errorMessage = context.getString(R.string.error_download_image_file_fail);
            }
            else if (errorCode.equals("DSMNI0008")) {
                errorMessage = context.getString(R.string.error_create_file_for_upload_fail);
            }
            else if (errorCode.equals("DSMNI0009")) {
                errorMessage = context.getString(R.string.error_get_image_file_information_fail);
            }
            else if (errorCode.equals("DSMNI0010")) {
                errorMessage = context.getString(R.string.error_upload_file_fail);
            }
            else if (errorCode.equals("DSMNI0012")) {
                errorMessage = context.getString(R.string.error_converted_video_file_too_large);
            }
        }
        catch (NullPointerException ex) {
            // Logged and swallowed, so the method still returns whatever errorMessage held, which
            // is the empty string at that point.
            Logger.e("[getErrorDisplayMessage] null pointer exception.", ex);
        }
        catch (Exception ex) {
            Logger.e("[getErrorDisplayMessage] exception.", ex);
        }

        return errorMessage;
    }

    /**
     * Error popup with detail rows showing the message, the error's return code and its
     * description. Callers must pass a non-null error, because a null one ends in the outer catch
     * and no dialog appears.
     */
    public static void displayServiceErrorMessageDialog(final Context context, String errorDisplayedMessage, final DsmnServiceError error) {
        try {
            if (context == null) {
                return;
            }

            if (context.getTheme() == null) {
                return;
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // popup_only_ok_with_detail uses its own ids, so every lookup below must use the
            // with_detail ids, not those of popup_only_ok.
            View viewDialog = inflater.inflate(R.layout.popup_only_ok_with_detail, null);
            dialogBuilder.setView(viewDialog);

            final AlertDialog dialog = dialogBuilder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setView(viewDialog, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            WindowManager.LayoutParams newLayoutParams = dialog.getWindow().getAttributes();
            newLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            newLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            newLayoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView messageText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_with_detail_message_text);
            messageText.setText(errorDisplayedMessage);

            TextView codeText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_with_detail_code_value_text);
            // The code and description are taken straight from the service error and shown
            // unformatted.
            codeText.setText(error.getRetCode());

            TextView detailText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_with_detail_error_detail_value_text);
            detailText.setText(error.getRetDesc());

            TextView buttonOks = (TextView)viewDialog.findViewById(R.id.popup_only_ok_with_detail_positive_button);
            buttonOks.setTextColor(Color.parseColor("#0000ff"));
            buttonOks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            try {
                // The dialog was built on the calling thread; only show is moved to the main
                // thread here.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    dialog.show();
                }
                else {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }

            } catch(Exception ex) {
                Logger.e("[DsmnResourceUtility:displayServiceErrorMessageDialog] show dialog fail.", ex);
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Same layout and flow as displayServiceErrorMessageDialog, but the code and detail rows come
     * from an ApiError, which must be non-null for the same reason.
     */
    public static void displayApiErrorMessageDialog(final Context context, String errorDisplayedMessage, final ApiError error) {
        try {
            if (context == null) {
                return;
            }

            if (context.getTheme() == null) {
                return;
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewDialog = inflater.inflate(R.layout.popup_only_ok_with_detail, null);
            dialogBuilder.setView(viewDialog);

            final AlertDialog dialog = dialogBuilder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setView(viewDialog, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            // The window's params are edited in place before show: width fills the window and
            // height wraps the detail rows.
            WindowManager.LayoutParams newLayoutParams = dialog.getWindow().getAttributes();
            newLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            newLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            newLayoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView messageText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_with_detail_message_text);
            messageText.setText(errorDisplayedMessage);

            TextView codeText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_with_detail_code_value_text);
            // getCode fills the code row and getMessage the detail row.
            codeText.setText(error.getCode());

            TextView detailText = (TextView)viewDialog.findViewById(R.id.popup_only_ok_with_detail_error_detail_value_text);
            detailText.setText(error.getMessage());

            TextView buttonOks = (TextView)viewDialog.findViewById(R.id.popup_only_ok_with_detail_positive_button);
            buttonOks.setTextColor(Color.parseColor("#0000ff"));
            buttonOks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    dialog.show();
                }
                else {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }

            } catch(Exception ex) {
                Logger.e("[DsmnResourceUtility:displayApiErrorMessageDialog] show dialog fail.", ex);
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Maps a content category id to its caption. Ids "1" to "6" each have their own caption, and
     * every other value, such as "" or "7", falls through to the dhamma caption, so the result is
     * never empty. There is no catch here, so a null categoryId throws NullPointerException to the
     * caller.
     */
    public static String getElderContentCategoryTitle(Context context, String categoryId) {
        String categoryTitle = "";

        if (categoryId.equals("1")) {
            categoryTitle = context.getString(R.string.caption_travel);
        }
        else if (categoryId.equals("2")) {
            categoryTitle = context.getString(R.string.caption_joke);
        }
        else if (categoryId.equals("3")) {
            categoryTitle = context.getString(R.string.caption_exercise);
        }
        else if (categoryId.equals("4")) {
            categoryTitle = context.getString(R.string.caption_karaoke);
        }
        else if (categoryId.equals("5")) {
            categoryTitle = context.getString(R.string.caption_family_gallery);
        }
        else if (categoryId.equals("6")) {
            categoryTitle = context.getString(R.string.caption_song);
        }
        else {
            categoryTitle = context.getString(R.string.caption_dhamma);
        }

        return categoryTitle;
    }


    /**
     * Two-button confirm popup with the title hidden. There is no null-context check or outer
     * catch, so a null context or a failed lookup throws to the caller. Each button passes the
     * dialog to the listener, which decides whether to dismiss; with no listener both buttons just
     * close it.
     */
    public static void displayOkCancelDialog(final Context context, String message, final DsmnResourceOkCancelDialogListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // popup_ok_cancle is attached only through dialog.setView below; the builder is never
        // given the view.
        View viewDialog = inflater.inflate(R.layout.popup_ok_cancle, null);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setView(viewDialog, 0, 0, 0, 0);
        // An outside tap or back press closes this dialog without calling either listener method,
        // so the listener cannot count on hearing a cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Only gravity is set; width and height keep the window defaults rather than the full
        // width used by the other popups.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleText = (TextView)viewDialog.findViewById(R.id.popup_ok_cancel_title_text);
        // The layout's title row is removed from the layout, so only the message and the two
        // buttons take space.
        titleText.setVisibility(View.GONE);
        TextView messageText = (TextView)viewDialog.findViewById(R.id.popup_ok_cancel_messsage_text);
        messageText.setText(message);

        TextView buttonCancel = (TextView)viewDialog.findViewById(R.id.popup_ok_cancel_negative_button);
        buttonCancel.setTextColor(Color.parseColor("#0000ff"));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Cancel goes to onOkCancelDialogCancelClicked, and the listener must close
                    // the dialog itself.
                    listener.onOkCancelDialogCancelClicked(dialog);
                }
                else {
                    dialog.dismiss();
                }
            } });

        TextView buttonOks = (TextView)viewDialog.findViewById(R.id.popup_ok_cancel_positive_button);
        buttonOks.setTextColor(Color.parseColor("#0000ff"));
        buttonOks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // OK goes to onOkCancelDialogOkClicked under the same ownership rule as
                    // cancel.
                    listener.onOkCancelDialogOkClicked(dialog);
                }
                else {
                    dialog.dismiss();
                }
            } });

        try {
            // When called off the main thread, show is posted and runs after this method returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dialog.show();
            }
            else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }
        } catch(Exception ex) {
            Logger.e("[DsmnResourceUtility:displayOkCancelDialog] show dialog fail.", ex);
        }
    }

    /**
     * Same as displayOkCancelDialog, but the given captions replace the layout's texts on both
     * buttons. It too has no null-context check, so failures reach the caller.
     */
    public static void displayOkCancelDialogWithCustomCaptions(final Context context, String message, String okCaption, String cancelCaption, final DsmnResourceOkCancelDialogListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDialog = inflater.inflate(R.layout.popup_ok_cancle, null);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setView(viewDialog, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView titleText = (TextView)viewDialog.findViewById(R.id.popup_ok_cancel_title_text);
        titleText.setVisibility(View.GONE);
        TextView messageText = (TextView)viewDialog.findViewById(R.id.popup_ok_cancel_messsage_text);
        messageText.setText(message);

        TextView buttonCancel = (TextView)viewDialog.findViewById(R.id.popup_ok_cancel_negative_button);
        // The cancel caption is applied to the negative button, so the order of okCaption and
        // cancelCaption in the parameters decides which button shows which text.
        buttonCancel.setText(cancelCaption);
        buttonCancel.setTextColor(Color.parseColor("#0000ff"));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOkCancelDialogCancelClicked(dialog);
                }
                else {
                    dialog.dismiss();
                }
            } });

        TextView buttonOks = (TextView)viewDialog.findViewById(R.id.popup_ok_cancel_positive_button);
        // The OK caption goes on the positive button, which still reports through
        // onOkCancelDialogOkClicked whatever its text says.
        buttonOks.setText(okCaption);
        buttonOks.setTextColor(Color.parseColor("#0000ff"));
        buttonOks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOkCancelDialogOkClicked(dialog);
                }
                else {
                    dialog.dismiss();
                }
            } });

        try {
            // As in displayOkCancelDialog, the dialog is built on the calling thread and only show
            // moves to the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dialog.show();
            }
            else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }
        } catch(Exception ex) {
            Logger.e("[DsmnResourceUtility:displayOkCancelDialog] show dialog fail.", ex);
        }
    }
}
