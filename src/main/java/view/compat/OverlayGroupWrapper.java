/*
 * Gives a view group both halves of the overlay. Drawable calls go through the inherited
 * OverlayWrapper, and view calls go through the group's own ViewGroupOverlay.
 */
package view.compat;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

class OverlayGroupWrapper extends OverlayWrapper implements OverlayGroup {

    private final ViewGroupOverlay overlay;

    OverlayGroupWrapper(View view) {
        super(view);
        // The view must be a ViewGroup, or this cast throws ClassCastException. Both overlays are
        // fetched from the same view.
        overlay = ((ViewGroup) view).getOverlay();
    }

    @Override
    public void add(View view) {
        overlay.add(view);
    }

    @Override
    public void remove(View view) {
        overlay.remove(view);
    }
}
