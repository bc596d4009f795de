/*
 * A toast-like error dialog that shows one hint line on a transparent, undimmed window without a
 * title and closes itself after one second. It reuses the same layout and hint TextView as the
 * other two error dialogs. The chaining setters must be called before the view is created, because
 * their values are applied only in onCreateView.
 */
package com.welvetro.mindor.share;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.welvetro.mindor.R;

public class IOSLoadingErrorDialog extends DialogFragment {
    private boolean onTouchOutside = false;
    private String hintMsg = "不能有相同设备名称";

    public IOSLoadingErrorDialog setOnTouchOutside(boolean onTouchOutside) {
        this.onTouchOutside = onTouchOutside;
        return this;
    }

    public IOSLoadingErrorDialog setHintMsg(@NonNull String hintMsg) {
        // An empty hint keeps the default text, and a null one throws on isEmpty.
        if (!hintMsg.isEmpty()) {
            this.hintMsg = hintMsg;
        }
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        //去除dialog灰色背景色显示
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.0f;
        // The changed dim amount applies only once the LayoutParams object is passed back to the
        // window.
        window.setAttributes(windowParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must come before the dialog's content is set. DialogFragment installs the returned view
        // after this method ends.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(onTouchOutside);
        View view = inflater.inflate(R.layout.hlq_ios_dialog_loading, container);
        TextView tvForHint = view.findViewById(R.id.tv_ios_loading_dialog_hint);
        tvForHint.setText(hintMsg);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        };
        // The delay is 1000 ms. A new timer is posted every time the view is created, and the
        // state-loss variant of dismiss still works if the host has already saved its state.
        new Handler().postDelayed(runnable, 1000);
        return view;
    }
}
