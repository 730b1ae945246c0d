/*
 * Overrides the alpha, matrix and bounds calls of ViewUtilsLegacy with the View methods that
 * became public in Android 10. resetTransform, cancelAnimations and setLeftOffset stay inherited.
 */
package view.compat;

import android.graphics.Matrix;
import android.view.View;

/**
 * Android 10 made the transition alpha, animation matrix and bounds setters public.
 */
class ViewUtilsApi29 extends ViewUtilsLegacy {

    @Override
    public void setTransitionAlpha(View view, float alpha) {
        // Unlike the legacy version, this sets the transition alpha, which is kept apart from the
        // alpha a view's own code sets.
        view.setTransitionAlpha(alpha);
    }

    @Override
    public float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public void setAnimationMatrix(View view, Matrix matrix) {
        view.setAnimationMatrix(matrix);
    }

    @Override
    public void setInverseMatrix(View view, Matrix matrix) {
        // Transforms the matrix in place into the view's local coordinates. It replaces the manual
        // translate-and-invert done by the legacy version.
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public void setBounds(View view, int left, int top, int right, int bottom) {
        // Sets all four edges in one call. The legacy version sets them one at a time.
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
