package com.welvetro.mindor.share;

import android.view.View;
import android.widget.EditText;

import com.welvetro.mindor.R;

/**
 * Dialog over a caller-chosen layout: shows the given text and, on confirm, passes the button id
 * and the text typed in the layout's input (empty when it has none).
 */
public class AboutDialogErrorFragment extends ShareTipDialogFragment {
    private String text;
    private int layout;
    private SetOnClickDialogListener listener;

    /**
     * Call this before the dialog is shown, since layoutId() and content() return these values.
     */
    public void setDialogContent(String text, int layout) {
        this.text = text;
        this.layout = layout;
    }

    public void onSetClickDialogListener(SetOnClickDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected int layoutId() {
        return layout;
    }

    @Override
    protected CharSequence content() {
        return text;
    }

    @Override
    protected void onConfirmClick(View root) {
        // Null when the chosen layout has no such input, and the listener then gets an empty
        // string. Typed text is trimmed.
        EditText input = root.findViewById(R.id.et_input_share_tip);
        if (listener != null) {
            listener.onClickDialogListener(R.id.tv_confirm_share_tip, true, input == null ? "" : input.getText().toString().trim());
        }
    }

    public interface SetOnClickDialogListener {
        void onClickDialogListener(int id, boolean click, String input);
    }
}
