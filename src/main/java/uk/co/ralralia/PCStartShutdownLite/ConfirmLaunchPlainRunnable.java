package uk.co.ralralia.PCStartShutdownLite;

/**
 * Sends the Wake-on-LAN packet for a confirmed button off the UI thread.
 */
class ConfirmLaunchPlainRunnable implements Runnable {

    final ConfirmDialogListener confirmDialogListener;

    ConfirmLaunchPlainRunnable(ConfirmDialogListener xconfirmDialogListener) {
        confirmDialogListener = xconfirmDialogListener;

    }

    @Override
    public void run() {

        MainActivity2 cactivity = confirmDialogListener.buttonClickListener.activity;

        // buttonIndex counts from 1 while the lists count from 0, so button 2 reads slot 1.
        int thebutton = confirmDialogListener.buttonIndex - 1;

        cactivity.sendWakeOnLan(cactivity.pingIps.get(thebutton), cactivity.commandsOne.get(thebutton));



    }
}
