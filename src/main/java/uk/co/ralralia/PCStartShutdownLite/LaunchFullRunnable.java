/*
 * Background task for a button that is not type 2 and has its SSH checkbox ticked. It passes that
 * button's host, port, login, key, command and output settings, plus the activity's current
 * progressBarId, to runCommandViaSSH.
 */
package uk.co.ralralia.PCStartShutdownLite;

class LaunchFullRunnable implements Runnable {

    final ButtonClickListener buttonClickListener;

    final Integer buttonIndex;


    LaunchFullRunnable(ButtonClickListener buttonClickListener, Integer buttonIndex){
        this.buttonClickListener = buttonClickListener;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void run() {

        // progressBarId is read when the thread runs; ButtonClickListener sets it to buttonId +
        // 2000 before starting the thread. A port that is not numeric makes parseInt throw here.
        buttonClickListener.activity.runCommandViaSSH(buttonClickListener.activity.pingIps.get(buttonIndex - 1),Integer.parseInt(buttonClickListener.activity.ports.get(buttonIndex - 1)) ,buttonClickListener.activity.usernames.get(buttonIndex - 1), buttonClickListener.activity.passwords.get(buttonIndex - 1),
                buttonClickListener.activity.useRsaKeys.get(buttonIndex - 1), buttonClickListener.activity.rsaKeyPaths.get(buttonIndex - 1),buttonClickListener.activity.commandsOne.get(buttonIndex - 1), buttonClickListener.activity.showOutputs.get(buttonIndex -1),buttonClickListener.activity.progressBarId);




    }



}
