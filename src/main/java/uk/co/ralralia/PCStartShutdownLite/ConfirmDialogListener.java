package uk.co.ralralia.PCStartShutdownLite;

import android.content.DialogInterface;

/**
 * Yes handler of the confirm dialog. It closes the dialog, then starts the button's command on a
 * new thread.
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener{

    //Create Instance Of The Button Click Listener Class For Access To Its Variables
    final ButtonClickListener buttonClickListener;

    //Create button index variable for access across class
    final Integer buttonIndex;

    final int buttonId ;

    ConfirmDialogListener(ButtonClickListener buttonClickListener, Integer buttonIndex, int buttonId){

        //'Link' the ButtonClickListener To A Variable For Easy Access
        this.buttonClickListener = buttonClickListener;

        this.buttonIndex = buttonIndex;

        this.buttonId = buttonId;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

        arg0.dismiss();
        Thread commandThread; //Thread that sends the command

        if(buttonClickListener.activity.buttonTypes.get(buttonIndex-1) == 2) { //Type 2 buttons send a Wake-on-LAN packet
            commandThread = new Thread(new ConfirmLaunchPlainRunnable(this));
        } else {

            // The progress bar id is the button id plus 2000, so 1002 becomes 3002. It is set
            // before the thread starts, so the runnable reads the new value.
            buttonClickListener.activity.progressBarId = buttonId + 2000 ;

            commandThread = new Thread(new ConfirmLaunchFullRunnable(this));

        }
        commandThread.start();

    }

}
