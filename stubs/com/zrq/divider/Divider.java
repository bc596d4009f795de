/* Stand-in for Divider (com.zrq.divider), not served by Maven Central: a small working RecyclerView.ItemDecoration that leaves and paints a gap right of and below each item, only the members this app calls. */
package com.zrq.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Divider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int width;
    private final int height;

    private Divider(Builder builder) {
        paint.setColor(builder.color);
        width = builder.width;
        height = builder.height;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, width, height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom() + height, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }

    public static class Builder {
        private int color;
        private int width;
        private int height;

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Divider build() {
            return new Divider(this);
        }
    }
}
