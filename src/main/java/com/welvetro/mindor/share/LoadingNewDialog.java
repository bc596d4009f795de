/*
 * A frameless loading dialog that shows an optional message above an icon spinning at constant
 * speed. setMessage can be called before or after the view exists. Before, the text is buffered in
 * a field and applied in onViewCreated. After, it goes straight to the TextView. The rotation
 * starts each time the view is created.
 */
package com.welvetro.mindor.share;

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

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.welvetro.mindor.R;

public class LoadingNewDialog extends DialogFragment {

       private TextView tvMessage;
    private ImageView ivLoading;
    private String message;

    public LoadingNewDialog() {
    }

 

        /**
         * setStyle must run before the dialog is built, so it is called in onCreate. Theme 0 lets
         * the default theme for the chosen style be picked.
         */
        @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置样式
        setStyle(STYLE_NO_FRAME, 0);
    }

         @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

 

        @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
         tvMessage = view.findViewById(R.id.tv_message_dialog_loading);

         // A null or empty buffered message leaves whatever text the layout defines.
         if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }

 

                 ivLoading = view.findViewById(R.id.iv_loading_dialog_loading);
        setupLoadingIcon(view.getContext());
    }

 

        /**
     * Loading 图标动画
     */
    private void setupLoadingIcon(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_loading_icon);
        // A linear interpolator keeps the rotation at constant speed instead of easing at the
        // start and end of each cycle.
        animation.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(animation);
    }

 

    /*
     * ===== 可调用 API
     */

        /**
     * 设置显示信息
     *
     * @param message 信息文本
     */
    public void setMessage(String message) {
         // Once the view exists, the text is written directly and the buffered field is not
         // updated. A later re-created view therefore shows the last value buffered before the
         // first view was created.
         if (tvMessage != null) {
             tvMessage.setText(message);
         } else {
             this.message = message;
         }
     }

        /**
     * 设置显示信息
     *
     * @param stringRes 信息文本资源ID
     */
    public void setMessage(@StringRes int stringRes) {
         // getString needs the fragment attached to a context and throws IllegalStateException if
         // it is called earlier.
         setMessage(getString(stringRes));
     }

 

 

}
