/*
 * Shows an alert dialog holding a ColorPickerView seeded with a starting colour. OK reads the
 * view's current colour and hands it to the caller's OnColorPickedListener, while Cancel only
 * closes the dialog.
 */
package uk.co.ralralia.PCStartShutdownLite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import util.ColorPickerView;

public class ColorPickerDialog extends AlertDialog {
  private final OnColorPickedListener colorListener;
  private  ColorPickerView colorView;

  public ColorPickerDialog(Context context, int initialColor, OnColorPickedListener colorListener) {
    super(context);
    this.colorListener = colorListener;

    RelativeLayout container = new RelativeLayout(context);
    RelativeLayout.LayoutParams params;

    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);

    colorView = new ColorPickerView(context);
    colorView.setColor(initialColor);
    container.addView(colorView, params);

    // buttonClickListener is a field initializer, which Java runs before this constructor body, so
    // it is already set when it is passed to both buttons.
    setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonClickListener);
    setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonClickListener);

    setView(container);
  }


  private OnClickListener buttonClickListener = new OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        // No explicit dismiss is needed here because AlertDialog closes itself after a button
        // handler returns. The colour is read at click time, not when the dialog was built.
        case BUTTON_POSITIVE:
          int color = colorView.getColor();
          colorListener.onColorPicked(color);
          break;
        case BUTTON_NEGATIVE:
          dialog.dismiss();
          break;
      }
    }
  };

  public interface OnColorPickedListener {
    void onColorPicked(int color);
  }

}
