/*
 * Implements every ViewUtilsImpl call with View methods available before Android 10. Transition
 * alpha maps onto plain alpha, and an animation matrix is reduced to translation and scale.
 * ViewUtilsApi29 extends this class, so anything it does not override still runs through here.
 */
package view.compat;

import android.graphics.Matrix;
import android.view.View;

/**
 * The same work through the View calls that older versions have.
 */
class ViewUtilsLegacy implements ViewUtilsImpl {

    @Override
    public void resetTransform(View view) {
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setRotation(0);
        // A null matrix reads as identity here, which gives translation 0 and scale 1 again. It
        // matches the values set just above.
        setAnimationMatrix(view, null);
    }

    @Override
    public void cancelAnimations(View view) {
        // Both kinds are stopped: property animations started through animate(), and view
        // animations set on the view.
        view.animate().cancel();
        view.clearAnimation();
    }

    @Override
    public void setTransitionAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    @Override
    public float getTransitionAlpha(View view) {
        return view.getAlpha();
    }

    /**
     * Applies the matrix's translation and scale; null clears them.
     */
    @Override
    public void setAnimationMatrix(View view, Matrix matrix) {
        // Only translation and scale are copied. Skew and rotation in the matrix have no effect on
        // the view.
        float[] values = new float[9];
        (matrix == null ? new Matrix() : matrix).getValues(values);
        view.setTranslationX(values[Matrix.MTRANS_X]);
        view.setTranslationY(values[Matrix.MTRANS_Y]);
        view.setScaleX(values[Matrix.MSCALE_X]);
        view.setScaleY(values[Matrix.MSCALE_Y]);
    }

    /**
     * Moves the view sideways so that its left edge is at offset.
     */
    @Override
    public void setLeftOffset(View view, int offset) {
        // The move is relative. A view whose left is 40, given an offset of 100, shifts right by
        // 60.
        view.offsetLeftAndRight(offset - view.getLeft());
    }

    /**
     * Turns a matrix in the parent's coordinates into one in the view's own.
     */
    @Override
    public void setInverseMatrix(View view, Matrix matrix) {
        // Removes the view's position first. With left 50, top 30 and an identity view matrix, a
        // point at (60, 40) in parent coordinates maps to (10, 10).
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix inverse = new Matrix();
        // A view matrix that cannot be inverted, such as one with zero scale, leaves only the
        // translation applied.
        if (view.getMatrix().invert(inverse)) {
            matrix.postConcat(inverse);
        }
    }

    @Override
    public void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }
}
