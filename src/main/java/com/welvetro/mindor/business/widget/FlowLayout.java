/*
 * Builds one TextView per caller item, taking text and color from a LabelTextProvider. The labels
 * are arranged in rows that wrap at the available width, with a 10 dp gap. datas keeps each item
 * at its label's index, so click and select callbacks can hand the item back. onMeasure and
 * onLayout use the same wrap rule, so the placed rows fit the measured height.
 */
package com.welvetro.mindor.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvetro.mindor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels laid out left to right, wrapping to a new row when one is full. Clicks are only reported;
 * which labels are selected is set through setSelects.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Pixels between labels and between rows, and also the unit of label padding. At density 3 it
     * is 30 px, giving padding of 45 px sideways and 15 px above and below.
     */
    private final int gap;
    /**
     * Matches the children: index i holds the item of child i, which holds while children come
     * only from setLabels.
     */
    private final List<Object> datas = new ArrayList<>();
    private OnLabelClickListener clickListener;
    private OnLabelSelectChangeListener selectChangeListener;

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);

        String getLabelColor(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (10 * getResources().getDisplayMetrics().density);
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        // Old labels and their selection are dropped, and new labels start unselected.
        removeAllViews();
        datas.clear();
        for (int i = 0; i < labels.size(); i++) {
            final T data = labels.get(i);
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setBackgroundResource(R.drawable.widget_label_bg);
            label.setPadding(gap * 3 / 2, gap / 2, gap * 3 / 2, gap / 2);
            label.setText(provider.getLabelText(label, i, data));
            // getLabelColor must return a string Color.parseColor accepts, or building the label
            // throws.
            label.setTextColor(Color.parseColor(provider.getLabelColor(label, i, data)));
            label.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onLabelClick(label, data, position);
            });
            datas.add(data);
            addView(label);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        selectChangeListener = listener;
    }

    /**
     * Selects exactly the given positions; the listener hears of each label whose state changes.
     */
    public void setSelects(int[] positions) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean select = false;
            // A label is selected if i appears anywhere in positions. Out-of-range and repeated
            // positions have no effect, and an empty array deselects all.
            for (int p : positions) select |= p == i;
            TextView label = (TextView) getChildAt(i);
            // Unchanged labels are skipped. For example, positions {0, 2} over a selection of {0,
            // 1} reports only 1 off and 2 on.
            if (label.isSelected() == select) continue;
            label.setSelected(select);
            if (selectChangeListener != null) {
                selectChangeListener.onLabelSelectChange(label, datas.get(i), select, i);
            }
        }
    }

    public int[] getSelects() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Indexes come out ascending, in child order, whatever order setSelects got.
            if (getChildAt(i).isSelected()) selected.add(i);
        }
        int[] result = new int[selected.size()];
        for (int i = 0; i < result.length; i++) result[i] = selected.get(i);
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit nothing wraps and all labels form one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test keeps a row's first label on that row even when it is wider than the
            // row. Example with maxWidth 300, gap 30 and widths 120, 120, 100: x becomes 150, then
            // 300 because 270 fits, then the third label wraps because 400 > 300.
            if (x > 0 && bounded && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            // x carries a trailing gap, so the width subtracts it. In the example the width ends
            // at 270.
            width = Math.max(width, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Height is y, all earlier rows with their gaps, plus the last row's tallest label.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Same wrap test as onMeasure, but counted from the left padding against the real
            // right edge.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
