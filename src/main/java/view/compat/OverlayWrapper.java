/*
 * Forwards drawable additions and removals to the overlay the platform gives a view, which is
 * fetched once at construction and kept for the wrapper's life.
 */
package view.compat;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

class OverlayWrapper implements Overlay {

    private final ViewOverlay overlay;

    OverlayWrapper(View view) {
        overlay = view.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        overlay.remove(drawable);
    }
}
