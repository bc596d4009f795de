/*
 * Frameless dialog fragment with a Glide-loaded image and a tip text. The text can be set before
 * or after the view exists: setMessage keeps it in a field until onViewCreated applies it, then
 * writes straight to the text view.
 */
package com.braderio.base.components;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.braderio.base.R;

/**
 * 显示加载动画和提示文字的dialog
 */

public class LoadingAniDialog extends DialogFragment {
    private TextView tvMessage;
    private ImageView ivLoading;

    private String message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the style; STYLE_NO_FRAME drops the frame around the
        // content.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ani, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tvMessage = view.findViewById(R.id.tvTip);
        // A null or empty pending message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }

        ivLoading = view.findViewById(R.id.ivLoading);
        Glide.with(getContext()).load(R.drawable.wifi_update_loading).into(ivLoading);
    }


    public void setMessage(String message) {
        if (tvMessage != null) {
            tvMessage.setText(message);
        } else {
            this.message = message;
        }
    }

    public void setMessage(int id) {
        // getString needs the fragment attached to a context, otherwise it throws.
        setMessage(getString(id));
    }
}
