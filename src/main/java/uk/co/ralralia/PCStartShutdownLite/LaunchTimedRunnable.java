/*
 * Background task for a button that is not type 2 and has its SSH checkbox clear. It sends that
 * button's host, port, login and command to runTelnetCommand.
 */
package uk.co.ralralia.PCStartShutdownLite;

class LaunchTimedRunnable implements Runnable {

    final ButtonClickListener buttonClickListener;

    final Integer buttonIndex;


    LaunchTimedRunnable(ButtonClickListener buttonClickListener, Integer buttonIndex){
        this.buttonClickListener = buttonClickListener;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void run() {

        // Unlike the SSH path, the 1-based button index itself is passed on too. The progress bar
        // id is the one set just before this thread started.
        buttonClickListener.activity.runTelnetCommand(buttonClickListener.activity.pingIps.get(buttonIndex - 1),Integer.parseInt(buttonClickListener.activity.ports.get(buttonIndex - 1)) ,buttonClickListener.activity.usernames.get(buttonIndex - 1), buttonClickListener.activity.passwords.get(buttonIndex - 1),
                buttonClickListener.activity.commandsOne.get(buttonIndex - 1), buttonClickListener.activity.showOutputs.get(buttonIndex -1),buttonClickListener.activity.progressBarId ,buttonIndex);




    }



}
