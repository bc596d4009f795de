/* Stand-in for CircleDialog (com.mylhyl.circledialog), not served by Maven Central: the dialog CircleDialog.Builder shows, a DialogFragment with title, text, body view and two buttons. */
package com.mylhyl.circledialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class BaseCircleDialog extends DialogFragment {
    CircleDialog.Builder builder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The dialog is a plain white rectangle with square corners and no dividers between the
        // buttons, unlike the library, which draws rounded, iOS-style dialogs.
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        if (builder.title != null) {
            TextView title = label(builder.title, 18, Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(pad, pad, pad, 0);
            root.addView(title);
        }
        if (builder.text != null) {
            TextView text = label(builder.text, 15, builder.textColor);
            text.setPadding(pad, pad, pad, pad);
            root.addView(text);
        }
        if (builder.bodyLayout != 0) {
            View body = inflater.inflate(builder.bodyLayout, root, false);
            root.addView(body);
            if (builder.bodyListener != null) builder.bodyListener.onCreateBodyView(body);
        }
        if (builder.negative != null || builder.positive != null) {
            LinearLayout buttons = new LinearLayout(getContext());
            if (builder.negative != null) buttons.addView(button(builder.negative, Color.GRAY, builder.negativeListener));
            if (builder.positive != null) buttons.addView(button(builder.positive, Color.parseColor("#0091FF"), builder.positiveListener));
            root.addView(buttons);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(builder.gravity);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * builder.width);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder.dismissListener != null) builder.dismissListener.onDismiss(dialog);
    }

    private TextView label(CharSequence text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private TextView button(CharSequence text, int color, View.OnClickListener listener) {
        TextView view = label(text, 16, color);
        view.setPadding(0, dp(12), 0, dp(12));
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dismissAllowingStateLoss();
        });
        return view;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
