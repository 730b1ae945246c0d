/*
 * Implemented by OverlayGroupWrapper, which adds views through ViewGroupOverlay.
 */
package view.compat;

import android.view.View;

/**
 * An overlay of a view group, which can hold views as well as drawables.
 */
interface OverlayGroup extends Overlay {

    void add(View view);

    void remove(View view);
}
