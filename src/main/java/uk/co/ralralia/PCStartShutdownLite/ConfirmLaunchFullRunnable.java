/*
 * Background task that runs after the user confirms a button that is not type 2. It gathers that
 * button's host, port, login, key and command settings from the activity and runs them through
 * runCommandViaSSH.
 */
package uk.co.ralralia.PCStartShutdownLite;

class ConfirmLaunchFullRunnable implements Runnable {

    final ConfirmDialogListener confirmDialogListener;

    ConfirmLaunchFullRunnable(ConfirmDialogListener confirmDialogListener) {
        this.confirmDialogListener = confirmDialogListener;

    }

    @Override
    public void run() {

        MainActivity2 activity = confirmDialogListener.buttonClickListener.activity;

        // Buttons count from 1 and the lists from 0, so button 2 reads entry 1.
        int listIndex = confirmDialogListener.buttonIndex - 1;

        // A port that is not a number makes parseInt throw on this worker thread.
        activity.runCommandViaSSH(activity.pingIps.get(listIndex), Integer.parseInt(activity.ports.get(listIndex)), activity.usernames.get(listIndex),
                activity.passwords.get(listIndex), activity.useRsaKeys.get(listIndex), activity.rsaKeyPaths.get(listIndex),
                activity.commandsOne.get(listIndex), activity.showOutputs.get(listIndex), activity.progressBarId);



    }
}
