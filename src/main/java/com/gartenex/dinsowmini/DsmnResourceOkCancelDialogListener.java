/*
 * Paired callbacks for a dialog's OK and Cancel buttons, each given the dialog.
 */
package com.gartenex.dinsowmini;

import androidx.appcompat.app.AlertDialog;

public interface DsmnResourceOkCancelDialogListener {

    void onOkCancelDialogOkClicked(AlertDialog dialog);

    void onOkCancelDialogCancelClicked(AlertDialog dialog);

}
