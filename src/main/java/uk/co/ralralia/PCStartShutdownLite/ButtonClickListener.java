package uk.co.ralralia.PCStartShutdownLite;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.Button;

import com.nat.PCStartShutdownandMoreLite.app.R;

/**
 * Handles taps on the main screen's command buttons. In multi-delete mode it toggles the
 * selection; otherwise it runs the button's command.
 */
class ButtonClickListener implements View.OnClickListener{

    //Create Instance Of The Main Activity For Access To It's Variables And Members
    final MainActivity2 activity;

    ButtonClickListener(MainActivity2 mainActivity){

        //Link The Instance of The MainActivity2 To A Local Variable
        activity = mainActivity;

    }

    @Override
    public void onClick(View v) {

        if(activity.multiDeleteMode){
            int selectedButton = v.getId();

            Button b  = (Button) activity.findViewById(selectedButton);

            if(!activity.selectedButtonIds.contains(selectedButton)){
                // Refuses a selection that would mark every button. With 4 buttons and 3 selected,
                // the fourth is refused.
                if(activity.selectedButtonIds.size() + 1 ==  activity.numberOfButtons) {
                    activity.showToast("You can't delete the last button!");
                } else {
                    activity.selectedButtonIds.add(selectedButton);
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC);
                    b.getBackground().setColorFilter(filter);
                }
            } else {
                // Removes by position found through indexOf, because passing the int id straight
                // to remove would treat it as an index.
                activity.selectedButtonIds.remove(activity.selectedButtonIds.indexOf(selectedButton));
                b.getBackground().clearColorFilter();
            }

        } else {

            // The try covers only work on the UI thread. Exceptions inside the started threads are
            // not caught here.
            try {

                //This is a kludge. The ID's of the buttons are above 1000 so just strip the first bit off to give us the button number to work with.
                int buttonId = v.getId(); //Store the ID of the button clicked in it
                // For example, id 1003 gives button 3, which reads slot 2 of each list.
                Integer buttonIndex = buttonId % 1000; //Trim the first bit off the buttonID



                // Taps on hidden buttons are ignored.
                if (activity.buttonColors.get(buttonIndex - 1).contains("Invisible")) return;

                // Only buttons 1–3 run commands. Any higher index shows the Lite dialog instead.
                if (buttonIndex > 3 ) {
                    activity.showLiteThanksDialog();
                } else {

                    if (activity.askForConfirmations.get(buttonIndex - 1)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity); //Make a new dialog builder

                        builder.setTitle(R.string.app_name);
                        builder.setMessage("Are you sure? \n \n" + activity.buttonTexts.get(buttonIndex - 1));


                        builder.setIcon(R.drawable.actionbaricon);

                        builder.setPositiveButton("Yes", new ConfirmDialogListener(this, buttonIndex, buttonId));

                        builder.setNegativeButton("No", new CancelDialogListener(this));

                        final AlertDialog dialog = builder.create();

                        dialog.show();  //Show The Confirm Dialog

                        return; //End the function until the dialog has been dealt with

                    } else {
                        Thread commandThread; //Thread that sends the command

                        if(activity.buttonTypes.get(buttonIndex-1) == 2) { //Type 2 buttons send a Wake-on-LAN packet
                            commandThread = new Thread(new LaunchPlainRunnable(this, buttonIndex));
                        } else {

                            // Set before the thread starts, so the runnable picks up this button's
                            // progress bar, e.g. 1001 becomes 3001.
                            activity.progressBarId = buttonId + 2000;

                            if (activity.sshCheckBoxes.get(buttonIndex - 1)) { //Should we send the command by SSH rather than Telnet
                                commandThread = new Thread(new LaunchFullRunnable(this, buttonIndex));
                            } else {
                                commandThread = new Thread(new LaunchTimedRunnable(this, buttonIndex));
                            }
                        }
                        commandThread.start();
                    }
                }
            } catch (Exception e) {
                activity.showToast("Error 34263 " + e);
            }

        }
    }

}
