/*
 * Runs ViewUtils helpers on a View inside a FrameLayout and checks their effect through the View's
 * getters and a mapped point.
 */
package view.compat;

import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * ViewUtils has no caller in the app; this checks that it and its helpers do what they say.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void boundsAlphaMatrixAndOverlays() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        parent.addView(view);

        // Left 10 and right 110 give a width of 110 - 10 = 100.
        ViewUtils.setBounds(view, 10, 20, 110, 70);
        assertEquals(100, view.getWidth());
        // Moving left to 30 keeps the width, so right becomes 30 + 100 = 130.
        ViewUtils.setLeftOffset(view, 30);
        assertEquals(30, view.getLeft());
        assertEquals(130, view.getRight());
        ViewUtils.transitionAlpha.set(view, 0.5f);
        assertEquals(0.5f, ViewUtils.getTransitionAlpha(view), 0f);

        Matrix matrix = new Matrix();
        // With the view at left 30 and top 20, its inverse matrix maps the parent point (30, 20)
        // to the view's origin (0, 0).
        ViewUtils.setInverseMatrix(view, matrix);
        float[] point = {30, 20};
        matrix.mapPoints(point);
        assertEquals(0f, point[0], 0f);
        assertEquals(0f, point[1], 0f);

        // No assertion follows; these overlay calls pass if they do not throw.
        ViewUtils.getOverlay(view).add(new ColorDrawable());
        ViewUtils.getOverlayGroup(parent).add(new View(RuntimeEnvironment.getApplication()));
    }
}
