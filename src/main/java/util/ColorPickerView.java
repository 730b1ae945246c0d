/*
 * Draws a gradient field and a strip in the chosen colour, and turns a touch into an HSV colour.
 * onSizeChanged builds the field's shader for the current size, and onDraw paints the field in the
 * top 85% of the view and the strip below it. onTouchEvent maps the touch position to hue,
 * saturation and value, then stores the result through setColor, which triggers a redraw. getColor
 * returns that last colour, or white before any touch or setColor.
 */
package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * A field of colours to touch: hue runs left to right, and from top to bottom the colour goes
 * from white through full strength to black. The strip along the bottom shows the chosen colour.
 */
public class ColorPickerView extends View {

    /**
     * The list ends in red as well as starting with it, so the horizontal gradient closes the
     * colour circle at the right edge.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint fieldPaint = new Paint();
    private final Paint chosenPaint = new Paint();
    private int color = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        // The minimum is 300 dp converted to pixels, so the view keeps its height when a dialog
        // wraps its content.
        setMinimumHeight((int) (300 * context.getResources().getDisplayMetrics().density));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * The same split is used for drawing, for the shade gradient and for hit testing, so the three
     * stay aligned. At a height of 200 the field is 170 pixels tall.
     */
    private float fieldHeight() {
        return getHeight() * 0.85f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Shader hues = new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP);
        // The gradient runs from white at the top, through transparent at mid-field (where the hue
        // shows at full strength), to black at the field's bottom. SRC_OVER lays this shade on top
        // of the hues.
        Shader shade = new LinearGradient(0, 0, 0, h * 0.85f, new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        fieldPaint.setShader(new ComposeShader(hues, shade, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), fieldHeight(), fieldPaint);
        chosenPaint.setColor(color);
        canvas.drawRect(0, fieldHeight(), getWidth(), getHeight(), chosenPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch in the chosen-colour strip is consumed but changes nothing. A zero width also
        // returns early, which avoids dividing by zero before layout.
        if (getWidth() == 0 || event.getY() > fieldHeight()) {
            return true;
        }
        // Coordinates are clamped, so a drag past an edge keeps the edge colour. In a 360 by 200
        // view, x=120 gives hue 120 and y=0 gives depth 0, so saturation is 0 and value is 1,
        // which is white. At y=170, depth is 1, so value is 0, which is black.
        float hue = 360f * Math.min(Math.max(event.getX() / getWidth(), 0f), 1f);
        float depth = Math.min(Math.max(event.getY() / fieldHeight(), 0f), 1f);
        // The top half adds saturation to white, the bottom half takes brightness away.
        float saturation = Math.min(depth * 2f, 1f);
        float value = depth < 0.5f ? 1f : 1f - (depth - 0.5f) * 2f;
        // A touch on the right edge gives hue 360, which is folded to 0 so it is the same red as
        // the left edge.
        setColor(Color.HSVToColor(new float[]{hue == 360f ? 0f : hue, saturation, value}));
        return true;
    }
}
