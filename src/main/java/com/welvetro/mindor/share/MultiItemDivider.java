/*
 * Reserves space for a divider drawable between list rows and paints it there. getItemOffsets and
 * onDraw both ask hasDivider, so the gap left for a row and the divider drawn into that gap agree.
 * The drawable's intrinsic height, or its width for horizontal lists, sets how thick the divider
 * is.
 */
package com.welvetro.mindor.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * List divider drawn from a drawable under each row (vertical lists) or right of it (horizontal).
 * Mode 0 puts one after every row; any other mode leaves out the last row's.
 */
public class MultiItemDivider extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    /**
     * Starts at 0, so a divider follows every row until setDividerMode picks another value.
     */
    private int dividerMode;

    public MultiItemDivider(Context context, int orientation, int drawableId) {
        this.orientation = orientation;
        // Loaded once here; the same drawable is given new bounds and drawn again for each row.
        this.divider = ContextCompat.getDrawable(context, drawableId);
    }

    public void setDividerMode(int dividerMode) {
        this.dividerMode = dividerMode;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Checks the adapter position rather than the child index, so the true last item is found.
        // With 5 items in a non-zero mode, position 4 gets no divider.
        return dividerMode == 0 || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.setEmpty();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) continue;
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Spans the parent's width inside its padding and starts at the row's bottom edge,
                // filling the gap reserved in getItemOffsets.
                divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + divider.getIntrinsicHeight());
            } else {
                divider.setBounds(child.getRight(), parent.getPaddingTop(), child.getRight() + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
