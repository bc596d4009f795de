package com.welvetro.mindor.share;

import android.view.View;

/**
 * Share push prompt: the "Data01" argument is the push text; confirm accepts the share.
 */
public class PushDialogFragment extends ShareTipDialogFragment {
    private SetOnClickDialogListener listener;

    public void onSetClickDialogListener(SetOnClickDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirmClick(View root) {
        if (listener != null) listener.onClickDialogListener();
    }

    /**
     * PasswordDialogFragment uses this type too, so changing this signature affects both dialogs.
     */
    public interface SetOnClickDialogListener {
        void onClickDialogListener();
    }
}
