package uk.co.ralralia.PCStartShutdownLite;

class ConfirmLaunchFullRunnable implements Runnable {

    final ConfirmDialogListener confirmDialogListener;

    ConfirmLaunchFullRunnable(ConfirmDialogListener xconfirmDialogListener) {
        confirmDialogListener = xconfirmDialogListener;

    }

    @Override
    public void run() {

        MainActivity2 cactivity = confirmDialogListener.buttonClickListener.activity;

        int thebutton = confirmDialogListener.buttonIndex - 1;

        // This runs on the worker thread, so a non-numeric port throws here, outside
        // ButtonClickListener's try. Each list is read at buttonIndex - 1.
        cactivity.runCommandViaSSH(cactivity.pingIps.get(thebutton), Integer.parseInt(cactivity.ports.get(thebutton)), cactivity.usernames.get(thebutton),
                cactivity.passwords.get(thebutton), cactivity.useRsaKeys.get(thebutton), cactivity.rsaKeyPaths.get(thebutton),
                cactivity.commandsOne.get(thebutton), cactivity.showOutputs.get(thebutton), confirmDialogListener.buttonClickListener.activity.progressBarId);



    }
}
