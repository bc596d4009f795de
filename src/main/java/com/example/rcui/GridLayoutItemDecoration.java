/*
 * Draws a divider drawable to the right of and below each visible cell of a grid. getItemOffsets
 * reserves the drawable's intrinsic width on the right and its intrinsic height at the bottom of
 * every item. onDraw then paints into exactly that reserved space, so both methods must use the
 * same intrinsic sizes.
 */
package com.example.rcui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid divider: draws the given drawable along the right and bottom edge of every cell.
 */
public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public GridLayoutItemDecoration(Context context, int drawableId) {
        divider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // There is no left or top inset, so the first column and the first row get no divider
        // before them.
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are visited, and onDraw paints beneath the items, into the gaps
        // opened by getItemOffsets.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom strip reaches past the cell's right edge by one divider width, so it also
            // fills the corner square under the right strip.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + divider.getIntrinsicWidth(), child.getBottom() + divider.getIntrinsicHeight());
            divider.draw(c);
            // The right strip spans only the cell's own height; the corner below it is already
            // covered by the bottom strip.
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
            divider.draw(c);
        }
    }
}
