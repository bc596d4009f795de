/*
 * Base of small two-button tip dialogs. onCreateView strips the dialog's title and background,
 * inflates layoutId(), puts content() into the text view and wires both buttons through bind. Each
 * click first runs the subclass hook with the inflated root and then dismisses the dialog.
 * Subclasses may override layoutId and content and must implement onConfirmClick.
 */
package com.welvetro.mindor.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welvetro.mindor.R;

/**
 * Tip dialog: shows the "Data01" argument (or {@link #content()}) and closes on either button after
 * handing the click to the subclass. Views missing from the layout are skipped.
 */
public abstract class ShareTipDialogFragment extends DialogFragment {

    protected int layoutId() {
        return R.layout.dialog_share_tip;
    }

    protected CharSequence content() {
        // Null when the fragment has no arguments or they hold no "Data01" string; the layout's
        // own text then stays.
        return getArguments() == null ? null : getArguments().getString("Data01");
    }

    protected abstract void onConfirmClick(View root);

    protected void onCancelClick(View root) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View root = inflater.inflate(layoutId(), container, false);
        TextView tvContent = root.findViewById(R.id.tv_content_share_tip);
        // content() is called twice here, so an override should return the same value on each
        // call.
        if (tvContent != null && content() != null) {
            tvContent.setText(content());
        }
        bind(root, R.id.tv_confirm_share_tip, true);
        bind(root, R.id.tv_cancel_share_tip, false);
        return root;
    }

    private void bind(View root, int id, boolean confirm) {
        View button = root.findViewById(id);
        if (button == null) {
            return;
        }
        button.setOnClickListener(v -> {
            if (confirm) {
                onConfirmClick(root);
            } else {
                onCancelClick(root);
            }
            dismissAllowingStateLoss();
        });
    }
}
