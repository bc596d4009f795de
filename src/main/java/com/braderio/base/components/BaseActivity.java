/*
 * Base screen that applies the saved language to each activity built on it and offers helpers for
 * fullscreen, toasts, the keyboard, starting screens and two loading dialogs. Each dialog is one
 * field instance that is shown only when not already added and dismissed only when added, so
 * repeated show calls just update its message.
 */
package com.braderio.base.components;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braderio.base.LocalManageUtil;
import com.braderio.base.R;

/**
 * Base activity holding one instance of each loading dialog, reused across show and dismiss calls,
 * as BaseFragment does. Every screen attaches its base context with the saved language.
 */
public class BaseActivity extends AppCompatActivity {
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private final LoadingAniDialog aniDialog = new LoadingAniDialog();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any resources are read, makes the screen's
        // strings follow the language LocalManageUtil has saved.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    protected void fullscreen(boolean enable) {
        if (enable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void loadingWithDialog(String tip) {
        // showNow runs the transaction at once, so the dialog is attached before setMessage; a
        // second call while it is shown only changes the text.
        if (!loadingDialog.isAdded()) {
            loadingDialog.showNow(getSupportFragmentManager(), "");
        }
        loadingDialog.setMessage(tip);
    }

    public void loadingWithDialog() {
        loadingWithDialog(getString(R.string.loading));
    }

    public void dismissLoadingDialog() {
        if (loadingDialog.isAdded()) {
            // dismissAllowingStateLoss still dismisses after the activity's state has been saved,
            // where a plain dismiss would throw.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    public void loadingAniDialog() {
        loadingAniDialog(getString(R.string.loading));
    }

    public void loadingAniDialog(String tip) {
        if (!aniDialog.isAdded()) {
            aniDialog.showNow(getSupportFragmentManager(), "aniDialog");
        }
        aniDialog.setMessage(tip);
    }

    public void dismissAniDialog() {
        if (aniDialog.isAdded()) {
            aniDialog.dismissAllowingStateLoss();
        }
    }

    public void hideInput() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
