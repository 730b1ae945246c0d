/*
 * Common calls for a view's transform, alpha, offset and bounds. ViewUtilsLegacy does them through
 * older View methods, and ViewUtilsApi29 overrides some of them with the Android 10 ones.
 */
package view.compat;

import android.graphics.Matrix;
import android.view.View;

interface ViewUtilsImpl {

    void resetTransform(View view);

    void cancelAnimations(View view);

    void setTransitionAlpha(View view, float alpha);

    float getTransitionAlpha(View view);

    void setAnimationMatrix(View view, Matrix matrix);

    void setLeftOffset(View view, int offset);

    void setInverseMatrix(View view, Matrix matrix);

    void setBounds(View view, int left, int top, int right, int bottom);
}
