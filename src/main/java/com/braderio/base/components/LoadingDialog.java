/*
 * Frameless dialog fragment showing a spinning icon and a message. setMessage keeps the text in a
 * field until the view exists; onViewCreated then applies it and starts the rotation. The view
 * lookups must come before setupLoadingIcon, which reads ivLoading.
 */
package com.braderio.base.components;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.braderio.base.R;

public class LoadingDialog extends DialogFragment {
    private TextView tvMessage;
    private ImageView ivLoading;

    private String message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tvMessage = view.findViewById(R.id.tv_message_dialog_loading);
        // Only a non-empty pending message is applied, so the layout's default text stays
        // otherwise.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }

        ivLoading = view.findViewById(R.id.iv_loading_dialog_loading);
        setupLoadingIcon(view.getContext());
    }

    private void setupLoadingIcon(Context context) {
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_loading_icon);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at constant speed, replacing any easing the
        // animation resource sets.
        operatingAnim.setInterpolator(lin);
        ivLoading.startAnimation(operatingAnim);
    }


    public void setMessage(String message) {
        if (tvMessage != null) {
            tvMessage.setText(message);
        } else {
            this.message = message;
        }
    }

    public void setMessage(int id) {
        // Throws if called while the fragment is not attached, since getString needs a context.
        setMessage(getString(id));
    }
}
