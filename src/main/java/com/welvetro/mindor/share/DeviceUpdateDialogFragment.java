package com.welvetro.mindor.share;

import android.view.View;

/**
 * Firmware update prompt: the "Data01" argument is the update hint; confirm starts the update,
 * cancel ignores this version.
 */
public class DeviceUpdateDialogFragment extends ShareTipDialogFragment {
    private SetOnClickDialogListener listener;
    private OnUpdateChoiceListener choiceListener;

    public void onSetClickDialogListener(SetOnClickDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Overloads the setter above, and both listeners may be set; each is told of every choice.
     */
    public void onSetClickDialogListener(OnUpdateChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    protected void onConfirmClick(View root) {
        if (listener != null) listener.onClickDialogListener();
        // Confirm reports ignore as false, while cancel reports true, meaning skip this version. A
        // null content() is passed as the text "null".
        if (choiceListener != null) choiceListener.onChoice(String.valueOf(content()), false);
    }

    @Override
    protected void onCancelClick(View root) {
        if (listener != null) listener.onCancel();
        if (choiceListener != null) choiceListener.onChoice(String.valueOf(content()), true);
    }

    public interface SetOnClickDialogListener {
        void onClickDialogListener();

        void onCancel();
    }

    /**
     * ignore is true when the user chose to skip this version.
     */
    public interface OnUpdateChoiceListener {
        void onChoice(String hint, boolean ignore);
    }
}
