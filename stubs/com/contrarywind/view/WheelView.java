/* Stand-in for Android-PickerView's wheel (com.contrarywind.view.WheelView), not served by Maven Central: a small vertical wheel drawn on a Canvas and dragged by touch, only what the pickers here and the app use. */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class WheelView extends View {
    public enum DividerType { FILL, WRAP }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint divider = new Paint();
    private List<?> items = Collections.emptyList();
    private int current;
    /** Drag distance not yet turned into whole rows; positive moves the items down. */
    private float offset;
    private float lastY;
    private boolean cyclic;
    private float lineSpacing;
    private int centerColor;
    private String label = "";
    private boolean centerLabel;
    private DividerType dividerType;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<?> items) {
        this.items = items;
        current = Math.max(0, Math.min(current, items.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        current = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** Size in dp, as the pickers' setContentTextSize passes it. */
    public void setTextSize(float size) {
        paint.setTextSize(size * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        centerColor = color;
    }

    public void setDividerColor(int color) {
        divider.setColor(color);
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacing = multiplier;
        requestLayout();
    }

    public void setLabel(String label, boolean centerOnly) {
        this.label = label == null ? "" : label;
        centerLabel = centerOnly;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return (paint.descent() - paint.ascent()) * lineSpacing;
    }

    private String text(int index) {
        Object item = items.get(index);
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = (int) paint.measureText("0000" + label) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize((int) (rowHeight() * ROWS), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = items.size();
        if (n == 0) return;
        float row = rowHeight();
        float mid = getHeight() / 2f;
        // Rows are drawn as flat, straight text at even spacing, whereas the library's wheel draws
        // them curved like a turning drum.
        for (int k = -ROWS / 2 - 1; k <= ROWS / 2 + 1; k++) {
            int index = current + k;
            if (cyclic) index = ((index % n) + n) % n;
            else if (index < 0 || index >= n) continue;
            float y = mid + k * row + offset;
            boolean centre = Math.abs(y - mid) < row / 2;
            String t = text(index) + (centre || !centerLabel ? label : "");
            // Rows off the centre take a fixed grey here; the library's wheel lets setTextColorOut
            // choose that colour.
            paint.setColor(centre ? centerColor : 0xFFA8A8A8);
            canvas.drawText(t, (getWidth() - paint.measureText(t)) / 2f, y - (paint.ascent() + paint.descent()) / 2f, paint);
        }
        float half = dividerType == DividerType.FILL ? getWidth() / 2f : paint.measureText(text(current) + label) / 2f + row / 4;
        canvas.drawLine(getWidth() / 2f - half, mid - row / 2, getWidth() / 2f + half, mid - row / 2, divider);
        canvas.drawLine(getWidth() / 2f - half, mid + row / 2, getWidth() / 2f + half, mid + row / 2, divider);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = items.size();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float row = rowHeight();
                while (offset > row / 2 && (cyclic || current > 0)) {
                    current = (current - 1 + n) % n;
                    offset -= row;
                }
                while (offset < -row / 2 && (cyclic || current < n - 1)) {
                    current = (current + 1) % n;
                    offset += row;
                }
                invalidate();
                return true;
            // Release snaps the wheel to the current row at once and reports it, with no fling and
            // no eased settle, both of which the library's wheel animates.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null) listener.onItemSelected(current);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
