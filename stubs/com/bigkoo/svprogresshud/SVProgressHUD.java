/* Stand-in for SVProgressHUD (com.bigkoo.svprogresshud), not served by Maven Central: a small working progress HUD on android.app.Dialog, only the members this app calls. */
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {

    public enum SVProgressHUDMaskType {
        Black
    }

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView text;

    public SVProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int width = (int) (160 * context.getResources().getDisplayMetrics().density);
        box.addView(progressBar, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        box.addView(text);
        dialog.setContentView(box);
    }

    /**
     * Ignores maskType and always dims the window by half; the library sets the backdrop according
     * to the mask type.
     */
    public void showWithProgress(String status, SVProgressHUDMaskType maskType) {
        progressBar.setProgress(0);
        text.setText(status);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.5f);
        }
        dialog.show();
    }

    /**
     * This is a horizontal bar here; the library returns its own circular progress view.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setText(String status) {
        text.setText(status);
    }

    public void dismissImmediately() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
