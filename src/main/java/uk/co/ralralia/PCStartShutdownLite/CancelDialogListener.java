/*
 * Closes the confirmation dialog when the user answers No, so no command thread is started; the
 * stored listener is never read.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final ButtonClickListener buttonClickListener;

    CancelDialogListener(ButtonClickListener buttonClickListener){
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }




}
