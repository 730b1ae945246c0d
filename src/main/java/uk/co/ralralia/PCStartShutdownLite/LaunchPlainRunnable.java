package uk.co.ralralia.PCStartShutdownLite;

/**
 * Sends Wake-on-LAN for an unconfirmed type 2 button on its own thread. buttonIndex counts from 1.
 */
class LaunchPlainRunnable implements Runnable {

    final ButtonClickListener buttonClickListener;

    final Integer buttonIndex;


    LaunchPlainRunnable(ButtonClickListener xbuttonClickListener, Integer xbuttonIndex){
        buttonClickListener = xbuttonClickListener;
        buttonIndex = xbuttonIndex;
    }

    @Override
    public void run() {

        buttonClickListener.activity.sendWakeOnLan(buttonClickListener.activity.pingIps.get(buttonIndex - 1), buttonClickListener.activity.commandsOne.get(buttonIndex - 1));



    }



}
