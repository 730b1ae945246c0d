/*
 * Background task for an unconfirmed type 2 button. It hands that button's address and command
 * entries to sendWakeOnLan.
 */
package uk.co.ralralia.PCStartShutdownLite;

class LaunchPlainRunnable implements Runnable {

    final ButtonClickListener buttonClickListener;

    final Integer buttonIndex;


    LaunchPlainRunnable(ButtonClickListener buttonClickListener, Integer buttonIndex){
        this.buttonClickListener = buttonClickListener;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void run() {

        // List entries are indexed from 0, so button n reads entry n - 1.
        buttonClickListener.activity.sendWakeOnLan(buttonClickListener.activity.pingIps.get(buttonIndex - 1), buttonClickListener.activity.commandsOne.get(buttonIndex - 1));



    }



}
