package com.welvetro.mindor.share;

import android.view.View;

/**
 * Password screen hint: shows the "Data01" argument; confirm closes it.
 */
public class PasswordDialogFragment extends ShareTipDialogFragment {
    /**
     * Reuses the push dialog's listener type. Confirm fires it before the base class dismisses the
     * dialog.
     */
    private PushDialogFragment.SetOnClickDialogListener listener;

    public void onSetClickDialogListener(PushDialogFragment.SetOnClickDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirmClick(View root) {
        if (listener != null) listener.onClickDialogListener();
    }
}
