/*
 * Background task that runs after a confirmed type 2 button. It hands that button's address and
 * command entries to sendWakeOnLan.
 */
package uk.co.ralralia.PCStartShutdownLite;

class ConfirmLaunchPlainRunnable implements Runnable {

    final ConfirmDialogListener confirmDialogListener;

    ConfirmLaunchPlainRunnable(ConfirmDialogListener confirmDialogListener) {
        this.confirmDialogListener = confirmDialogListener;

    }

    @Override
    public void run() {

        MainActivity2 activity = confirmDialogListener.buttonClickListener.activity;

        // Buttons count from 1 and the lists from 0.
        int listIndex = confirmDialogListener.buttonIndex - 1;

        activity.sendWakeOnLan(activity.pingIps.get(listIndex), activity.commandsOne.get(listIndex));



    }
}
