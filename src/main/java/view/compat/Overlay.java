/*
 * Implemented by OverlayWrapper over the platform ViewOverlay.
 */
package view.compat;

import android.graphics.drawable.Drawable;

/**
 * Drawables drawn over a view, after its own content.
 */
interface Overlay {

    void add(Drawable drawable);

    void remove(Drawable drawable);
}
