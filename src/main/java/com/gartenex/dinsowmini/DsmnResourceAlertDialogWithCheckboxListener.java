/*
 * Adds a second OK callback for the checkbox-selected case, also given the dialog.
 */
package com.gartenex.dinsowmini;

import androidx.appcompat.app.AlertDialog;

public interface DsmnResourceAlertDialogWithCheckboxListener extends DsmnResourceAlertDialogListener {

    void onAlertDialogOkClickedWithCheckboxSelected(AlertDialog dialog);
}
