/* Stand-in for CircleDialog (com.mylhyl.circledialog), not served by Maven Central: a small working dialog builder on DialogFragment, only the members this app calls. */
package com.mylhyl.circledialog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

public final class CircleDialog {

    public interface OnCreateBodyViewListener {
        void onCreateBodyView(View view);
    }

    public static class Builder {
        CharSequence title;
        CharSequence text;
        int textColor = 0xFF333333;
        float width = 0.9f;
        int gravity = Gravity.CENTER;
        int bodyLayout;
        OnCreateBodyViewListener bodyListener;
        CharSequence positive;
        View.OnClickListener positiveListener;
        CharSequence negative;
        View.OnClickListener negativeListener;
        DialogInterface.OnDismissListener dismissListener;

        public Builder setTitle(CharSequence title) { this.title = title; return this; }

        public Builder setText(CharSequence text) { this.text = text; return this; }

        public Builder setTextColor(int color) { this.textColor = color; return this; }

        /** Width as a fraction of the screen width. */
        public Builder setWidth(float width) { this.width = width; return this; }

        public Builder setGravity(int gravity) { this.gravity = gravity; return this; }

        public Builder setBodyView(int layoutRes, OnCreateBodyViewListener listener) {
            this.bodyLayout = layoutRes;
            this.bodyListener = listener;
            return this;
        }

        public Builder setPositive(CharSequence text, View.OnClickListener listener) {
            this.positive = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegative(CharSequence text, View.OnClickListener listener) {
            this.negative = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public BaseCircleDialog create() {
            BaseCircleDialog dialog = new BaseCircleDialog();
            dialog.builder = this;
            return dialog;
        }

        public BaseCircleDialog show(FragmentManager manager) {
            BaseCircleDialog dialog = create();
            dialog.show(manager, "CircleDialog");
            return dialog;
        }
    }
}
