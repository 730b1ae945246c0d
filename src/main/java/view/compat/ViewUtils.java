/*
 * Gives views version-independent helpers for transform, alpha, animation matrix, offset and
 * bounds by forwarding each static call to one implementation. The implementation is chosen when
 * the class loads: ViewUtilsApi29 on Android Q and later, ViewUtilsLegacy before that. Overlays
 * are returned as new wrappers around the view, and two Property objects let animators drive
 * transition alpha and clip bounds.
 */
package view.compat;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

class ViewUtils {

    /**
     * Assigned once in the static initializer and kept for the life of the process, so every
     * helper uses the same version-specific implementation.
     */
    private static final ViewUtilsImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            IMPL = new ViewUtilsApi29();
        } else {
            IMPL = new ViewUtilsLegacy();
        }
    }

    /**
     * A new wrapper is made on every call; nothing is cached.
     */
    static Overlay getOverlay(View view) {
        return new OverlayWrapper(view);
    }

    static OverlayGroup getOverlayGroup(View view) {
        return new OverlayGroupWrapper(view);
    }

    static void resetTransform(View view) {
        IMPL.resetTransform(view);
    }

    static void cancelAnimations(View view) {
        IMPL.cancelAnimations(view);
    }

    static void setTransitionAlpha(View view, float alpha) {
        IMPL.setTransitionAlpha(view, alpha);
    }

    static float getTransitionAlpha(View view) {
        return IMPL.getTransitionAlpha(view);
    }

    static void setAnimationMatrix(View view, Matrix matrix) {
        IMPL.setAnimationMatrix(view, matrix);
    }

    static void setLeftOffset(View view, int offset) {
        IMPL.setLeftOffset(view, offset);
    }

    static void setInverseMatrix(View view, Matrix matrix) {
        IMPL.setInverseMatrix(view, matrix);
    }

    static void setBounds(View view, int left, int top, int right, int bottom) {
        IMPL.setBounds(view, left, top, right, bottom);
    }

    /**
     * get and set go through the static helpers, so animators use the version-specific
     * implementation; set unboxes the Float, so a null value fails there.
     */
    static final Property<View, Float> transitionAlpha = new Property<View, Float>(Float.class,
            "translationAlpha") {
        @Override
        public Float get(View view) {
            return getTransitionAlpha(view);
        }

        @Override
        public void set(View view, Float alpha) {
            setTransitionAlpha(view, alpha);
        }
    };

    /**
     * Unlike the other helpers, this goes through ViewCompat rather than IMPL.
     */
    static final Property<View, Rect> clipBounds = new Property<View, Rect>(Rect.class,
            "clipBounds") {
        @Override
        public Rect get(View view) {
            return ViewCompat.getClipBounds(view);
        }

        @Override
        public void set(View view, Rect bounds) {
            ViewCompat.setClipBounds(view, bounds);
        }
    };
}
