/*
 * Builds a wrapping group of text labels and reports taps on them. setLabels creates one child per
 * item, onMeasure and onLayout place the children with the same wrap rule, and setSelects together
 * with the select type decides which labels are selected. The listener and the select type are
 * plain fields read when a tap happens, so they may be set before or after the labels.
 */
package com.welvetro.mindor.share;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvetro.mindor.R;

import java.util.List;

/**
 * Tag group: one TextView per label, laid out left to right and wrapped into lines. Selected
 * labels are drawn in their selected state; with SINGLE_IRREVOCABLY a tap selects that label
 * alone and tapping it again changes nothing.
 */
public class LabelsView extends ViewGroup {
    /** Gap between labels and between lines, in px. */
    private static final int MARGIN = 20;
    private SelectType selectType = SelectType.NONE;
    private OnLabelClickListener onLabelClickListener;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(List<String> labels) {
        // Uses each string itself as its text, through a provider that returns its data argument.
        setLabels(labels, (label, position, data) -> data);
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        // Removes the old labels first, so each call replaces the whole set and drops any
        // selection.
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            TextView label = new TextView(getContext());
            // With MARGIN at 20, each label gets 10 px of padding at top and bottom and 20 px at
            // left and right.
            int padding = MARGIN / 2;
            label.setPadding(padding * 2, padding, padding * 2, padding);
            label.setBackgroundResource(R.drawable.selector_share_label);
            label.setTextColor(getResources().getColorStateList(R.color.selector_share_label_text, null));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The tag keeps the source item, so the click listener gets the data back and not just
            // the text.
            label.setTag(labels.get(i));
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            final int position = i;
            label.setOnClickListener(v -> onLabelClick(label, position));
            addView(label);
        }
    }

    private void onLabelClick(TextView label, int position) {
        // Only an unselected label changes the selection, so a second tap on the chosen label does
        // nothing to it; the listener is called either way.
        if (selectType == SelectType.SINGLE_IRREVOCABLY && !label.isSelected()) {
            setSelects(position);
        }
        if (onLabelClickListener != null) {
            onLabelClickListener.onLabelClick(label, label.getTag(), position);
        }
    }

    /**
     * Clears every child, then selects the given positions. Positions out of range are skipped,
     * and calling it with no arguments leaves every label unselected.
     */
    public void setSelects(int... positions) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
        for (int position : positions) {
            if (position >= 0 && position < getChildCount()) {
                getChildAt(position).setSelected(true);
            }
        }
    }

    public void setSelectType(SelectType selectType) {
        this.selectType = selectType;
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width sets no limit, so all labels then stay on one line.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Wraps only when the line already holds a label, so a label wider than the limit gets
            // a line of its own. With a limit of 300 and widths 100, 150 and 80: 100, then 270,
            // then 370 exceeds 300, so 80 starts a new line and the width is 270.
            if (lineWidth > 0 && bounded && lineWidth + MARGIN + w > maxWidth) {
                height += lineHeight + MARGIN;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? MARGIN : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            width = Math.max(width, lineWidth);
        }
        // Adds the last line, which the loop never closes. With no children the height is just the
        // vertical padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // x already includes the trailing MARGIN, so this matches the wrap test in onMeasure
            // when the view gets the width it measured against.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + MARGIN;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + MARGIN;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    public enum SelectType {
        NONE, SINGLE_IRREVOCABLY
    }

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }
}
