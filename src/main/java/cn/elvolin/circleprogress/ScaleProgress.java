/*
 * Draws a dial of evenly spaced tick marks over 270 degrees, with the caller's text and label in
 * the middle. setValue replaces all four inputs at once and requests a redraw, and onDraw derives
 * every size from the current view size and density.
 */
package cn.elvolin.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270-degree dial of scale ticks; the ticks up to value/max are coloured, the value text is drawn
 * large in the middle and a label under it.
 */
public class ScaleProgress extends View {
    /**
     * Number of gaps, not ticks: the loop runs 0..48, drawing 49 ticks 5.625 degrees apart.
     */
    private static final int TICKS = 48;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float max = 100;
    private float value;
    private String text = "";
    private String label = "";

    public ScaleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float max, float value, String text, String label) {
        this.max = max;
        this.value = value;
        this.text = text == null ? "" : text;
        this.label = label == null ? "" : label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
        // Ticks below this index are coloured: value 50 of max 100 gives round(24.0) = 24,
        // lighting ticks 0 to 23.
        int lit = Math.round(TICKS * Math.max(0, Math.min(1, value / max)));
        for (int i = 0; i <= TICKS; i++) {
            // Tick 0 sits at 135 degrees, lower left, and tick 48 at 405, that is 45, lower right.
            double angle = Math.toRadians(135 + 270.0 * i / TICKS);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            paint.setColor(i < lit ? 0xFF0091FF : 0xFFDDDDDD);
            canvas.drawLine(cx + cos * r * 0.82f, cy + sin * r * 0.82f, cx + cos * r * 0.98f, cy + sin * r * 0.98f, paint);
        }
        paint.setColor(0xFF333333);
        paint.setTextSize(r * 0.4f);
        canvas.drawText(text, cx, cy + r * 0.12f, paint);
        paint.setColor(0xFF979797);
        paint.setTextSize(r * 0.14f);
        canvas.drawText(label, cx, cy + r * 0.45f, paint);
    }
}
