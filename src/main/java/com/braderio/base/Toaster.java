/*
 * Shows a message with white text in a custom centred toast, keeping at most one on screen by
 * cancelling the previous toast first. install must run before any show call, since it sets the
 * context, padding and handler they read.
 */
package com.braderio.base;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toaster {
    private static Toast toast;
    private static Context appContext;
    private static int padding;
    private static Handler handler;

    public static void install(Context context) {
        Toaster.appContext = context.getApplicationContext();
        padding = (int) context.getResources().getDimension(R.dimen.def_tips_content_padding);
        handler = new Handler();
    }

    public static void show(String msg) {
        if (toast != null) {
            toast.cancel();
        }

        TextView textView = new TextView(appContext);
        textView.setTextColor(0xffffffff);
        textView.setBackgroundResource(R.drawable.shape_tips_dialog);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(msg);

        toast = new Toast(appContext);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void show(int id) {
        // Posts to the handler made in install, which runs on the looper of the thread that called
        // install, so the toast is built there.
        handler.post(() -> show(appContext.getString(id)));
    }
}
