/*
 * Draws a round gauge that scales with the view: a background arc over the whole sweep, a
 * colour-shaded arc over the filled share, and three centred lines of text. Angles, colours,
 * stroke widths and a starting value are read from XML once in the constructor. Each setter stores
 * its field and asks for a redraw. onDraw recomputes all geometry from the current size on every
 * pass.
 */
package cn.elvolin.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Arc gauge: a lower track over the whole sweep, an upper arc filled in proportion to value/maxValue
 * (shaded through three colours), and the value with its unit and a hint written in the middle.
 */
public class CircleProgress extends View {
    private final Paint lowerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint upperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw to hold the square that bounds both arcs.
     */
    private final RectF arc = new RectF();
    /**
     * Degrees clockwise from three o'clock, as Canvas measures them: the defaults 135 and 270
     * start at lower left and end at 405, that is 45, lower right, leaving a gap at the bottom.
     */
    private final float startAngle;
    private final float sweepAngle;
    private final int[] upperColors;
    /**
     * No XML attribute sets this, so it stays 100 until setMaxValue is called.
     */
    private float maxValue = 100;
    private float value;
    private int precision;
    private String unit = "";
    private String hint = "";

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        startAngle = a.getFloat(R.styleable.CircleProgress_startAngle, 135);
        sweepAngle = a.getFloat(R.styleable.CircleProgress_sweepAngle, 270);
        upperColors = new int[]{
                a.getColor(R.styleable.CircleProgress_upperColor1, Color.parseColor("#00D2FF")),
                a.getColor(R.styleable.CircleProgress_upperColor2, Color.parseColor("#3CDC78")),
                a.getColor(R.styleable.CircleProgress_upperColor3, Color.parseColor("#FF8C00"))};
        lowerPaint.setColor(a.getColor(R.styleable.CircleProgress_lowerColor, Color.parseColor("#33FFFFFF")));
        lowerPaint.setStrokeWidth(a.getDimension(R.styleable.CircleProgress_lowerLineWidth, 8 * density));
        upperPaint.setStrokeWidth(a.getDimension(R.styleable.CircleProgress_upperLineWidth, 8 * density));
        value = a.getFloat(R.styleable.CircleProgress_value, 0);
        a.recycle();
        lowerPaint.setStyle(Paint.Style.STROKE);
        lowerPaint.setStrokeCap(Paint.Cap.ROUND);
        upperPaint.setStyle(Paint.Style.STROKE);
        upperPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    /** Digits shown after the decimal point. */
    public void setPrecision(int precision) {
        this.precision = precision;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setHint(String hint) {
        this.hint = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Pulls the radius in by the wider stroke so neither arc nor its round caps are clipped: a
        // 300 by 200 view with 24px strokes gives 100 - 24 = 76.
        float radius = Math.min(cx, cy) - Math.max(lowerPaint.getStrokeWidth(), upperPaint.getStrokeWidth());
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arc, startAngle, sweepAngle, false, lowerPaint);
        // Rebuilt on each draw because its centre depends on the view size. With null positions
        // the three colours spread evenly round the full circle from three o'clock; rotating the
        // gradient by startAngle moves that start onto the arc's start.
        SweepGradient gradient = new SweepGradient(cx, cy, upperColors, null);
        Matrix rotate = new Matrix();
        rotate.setRotate(startAngle, cx, cy);
        gradient.setLocalMatrix(rotate);
        upperPaint.setShader(gradient);
        // Clamps the filled share to 0..1: value 30 of 100 fills 81 of 270 degrees, 150 of 100
        // fills the whole sweep, and a max of zero or less fills nothing instead of dividing by
        // it.
        float ratio = maxValue > 0 ? Math.max(0, Math.min(1, value / maxValue)) : 0;
        canvas.drawArc(arc, startAngle, sweepAngle * ratio, false, upperPaint);
        textPaint.setTextSize(radius / 2.5f);
        // Locale.US keeps a dot as the decimal separator on every device; precision 1 turns 23.456
        // into "23.5".
        canvas.drawText(String.format(Locale.US, "%." + precision + "f", value), cx, cy, textPaint);
        textPaint.setTextSize(radius / 7);
        canvas.drawText(unit, cx, cy + radius / 4, textPaint);
        canvas.drawText(hint, cx, cy + radius / 2, textPaint);
    }
}
