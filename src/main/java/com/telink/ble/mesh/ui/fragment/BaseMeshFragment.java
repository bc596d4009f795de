/*
 * Base class for the mesh fragments that adds a short toast, waiting-dialog wrappers around the
 * parent's loading dialog, and a helper that sets the tv_title text when the given view contains
 * that view.
 */
package com.telink.ble.mesh.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.welvetro.mindor.R;
import com.braderio.base.components.BaseFragment;

public class BaseMeshFragment extends BaseFragment {
    public void toastMsg(CharSequence message) {
        ToastUtils.showShort(message);
    }

    protected void showWaitingDialog(String message) {
        loadingWithDialog(message);
    }

    protected void dismissWaitingDialog() {
        dismissLoadingDialog();
    }

    protected void setTitle(View view, String title) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (tvTitle != null) tvTitle.setText(title);
    }
}
