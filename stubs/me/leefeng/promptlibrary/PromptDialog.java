/* Stand-in for PromptDialog (me.leefeng.promptlibrary), not served by Maven Central: a small working prompt on android.app.Dialog (spinner while loading, coloured text for success/error that closes itself), only the members this app calls. */
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {
    private static final long AUTO_DISMISS_MS = 1500;
    private final Dialog dialog;
    private final ProgressBar spinner;
    private final TextView message;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = this::dismissImmediately;

    public PromptDialog(Activity activity) {
        dialog = new Dialog(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(Color.parseColor("#CC000000"));
        spinner = new ProgressBar(activity);
        message = new TextView(activity);
        message.setGravity(Gravity.CENTER);
        box.addView(spinner);
        box.addView(message);
        dialog.setContentView(box);
    }

    public void showLoading(String text) {
        show(text, Color.WHITE, true);
    }

    public void showSuccess(String text) {
        show(text, Color.parseColor("#00D00A"), false);
    }

    public void showError(String text) {
        show(text, Color.parseColor("#E21515"), false);
    }

    public void dismissImmediately() {
        handler.removeCallbacks(dismiss);
        if (dialog.isShowing()) dialog.dismiss();
    }

    private void show(String text, int color, boolean loading) {
        handler.removeCallbacks(dismiss);
        message.setText(text);
        message.setTextColor(color);
        spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
        dialog.setCancelable(!loading);
        if (!dialog.isShowing()) dialog.show();
        if (!loading) handler.postDelayed(dismiss, AUTO_DISMISS_MS);
    }
}
