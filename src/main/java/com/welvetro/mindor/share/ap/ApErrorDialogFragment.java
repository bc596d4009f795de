/*
 * Tip dialog that always shows the AP set-up error text instead of any "Data01" argument. Confirm
 * passes the status from setData and true to the listener; cancel only closes the dialog.
 */
package com.welvetro.mindor.share.ap;

import android.view.View;

import com.welvetro.mindor.R;
import com.welvetro.mindor.share.ShareTipDialogFragment;

/**
 * AP set-up failure dialog; confirm hands back the status given by setData.
 */
public class ApErrorDialogFragment extends ShareTipDialogFragment {
    private int status;
    private SetOnClickDialogListener listener;

    /**
     * Call before the dialog is shown; a status that was never set is 0.
     */
    public void setData(int status) {
        this.status = status;
    }

    public void onSetClickDialogListener(SetOnClickDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected CharSequence content() {
        return getString(R.string.share_ap_error);
    }

    @Override
    protected void onConfirmClick(View root) {
        if (listener != null) listener.onClickDialogListener(status, true);
    }

    public interface SetOnClickDialogListener {
        void onClickDialogListener(int status, boolean confirm);
    }
}
