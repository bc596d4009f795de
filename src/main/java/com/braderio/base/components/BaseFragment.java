/*
 * Base fragment giving subclasses status-bar styling, two loading dialogs, keyboard hiding and
 * activity launching. Both dialogs are created in onCreate, so the loading methods must not run
 * before it; each dialog instance is reused across every show and dismiss.
 */
package com.braderio.base.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils;
import com.braderio.base.R;

public class BaseFragment extends Fragment {
    LoadingDialog loadingDialog;
    LoadingAniDialog aniDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog();
        aniDialog = new LoadingAniDialog();
    }

    protected void setStatusBar(boolean isWhite) {
        Window window = getActivity().getWindow();
        if (window == null) {
            return;
        }
        StatusBarUtils.transparentStatusBar(window);
        // True selects dark mode and false light mode on the status bar made transparent above.
        if (isWhite) {
            StatusBarUtils.setDarkMode(window);
        } else {
            StatusBarUtils.setLightMode(window);
        }
    }


    public void loadingWithDialog(String tip) {

        // showNow commits at once, so isAdded turns true right away and repeated calls only update
        // the text instead of adding the dialog twice; the dialog's view also exists after
        // showNow, so setMessage reaches the text view.
        if (!loadingDialog.isAdded()) {
            loadingDialog.showNow(getChildFragmentManager(), "");
        }

        loadingDialog.setMessage(tip);
    }

    public void loadingWithDialog() {
        loadingWithDialog(getString(R.string.loading));
    }

    public void dismissLoadingDialog() {

        if (loadingDialog != null && loadingDialog.isAdded()) {
            // Allowing state loss lets dismissal succeed even after the host's state is saved; the
            // checks make this a no-op before onCreate or when nothing is shown.
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    public void loadingAniDialog() {
        loadingAniDialog(getString(R.string.loading));
    }

    public void loadingAniDialog(String tip) {

        if (!aniDialog.isAdded()) {
            aniDialog.showNow(getChildFragmentManager(), "aniDialog");
        }

        aniDialog.setMessage(tip);
    }


    public void dismissAniDialog() {

        if (aniDialog != null && aniDialog.isAdded()) {
            aniDialog.dismissAllowingStateLoss();
        }
    }

    public void hideInput() {
        // Does nothing when no view has focus, as there is then no window token to pass.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager;
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

    }

    protected void openActivity(Class<?> cls) {
        Intent intent = new Intent(getContext(), cls);
        startActivity(intent);
    }


}
