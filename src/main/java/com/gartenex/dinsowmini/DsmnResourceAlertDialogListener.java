/*
 * Callback for the OK button of an alert dialog, given that dialog.
 */
package com.gartenex.dinsowmini;

import androidx.appcompat.app.AlertDialog;

public interface DsmnResourceAlertDialogListener {

    void onAlertDialogOkClicked(AlertDialog dialog);
}
