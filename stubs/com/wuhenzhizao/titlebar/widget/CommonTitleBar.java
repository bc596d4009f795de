/* Stand-in for CommonTitleBar (com.wuhenzhizao.titlebar), not served by Maven Central: a small title bar on RelativeLayout (back button, left text, centre title, right button, right text, right custom view), only the members this app calls. The back button shows ic_back; the right button shows when the layout gives it a picture. Layout attributes rightImageResource and rightCustomView: res/values/attrs_titlebar.xml. */
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvetro.mindor.R;
import com.wuhenzhizao.titlebar.utils.ScreenUtils;

public class CommonTitleBar extends RelativeLayout {
    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;
    public static final int ACTION_RIGHT_BUTTON = 4;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final ImageButton leftImageButton;
    private final TextView leftTextView;
    private final TextView centerTextView;
    private final ImageButton rightImageButton;
    private final TextView rightTextView;
    private View rightCustomView;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(ScreenUtils.dp2PxInt(context, 48));
        int pad = ScreenUtils.dp2PxInt(context, 12);

        LinearLayout left = new LinearLayout(context);
        leftImageButton = button(context, pad);
        leftImageButton.setImageResource(R.drawable.ic_back);
        leftImageButton.setOnClickListener(v -> fire(v, ACTION_LEFT_BUTTON));
        left.addView(leftImageButton, rowParams());
        leftTextView = text(context, pad);
        // The left text gets no click listener in this stub, so it never reports a click, while
        // the library's left text reports ACTION_LEFT_TEXT.
        leftTextView.setVisibility(GONE);
        left.addView(leftTextView, rowParams());
        addView(left, params(ALIGN_PARENT_START));

        centerTextView = text(context, 0);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTextView.setSingleLine();
        addView(centerTextView, params(CENTER_IN_PARENT));

        LinearLayout right = new LinearLayout(context);
        rightTextView = text(context, pad);
        rightTextView.setOnClickListener(v -> fire(v, ACTION_RIGHT_TEXT));
        right.addView(rightTextView, rowParams());
        rightImageButton = button(context, pad);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        rightImageButton.setImageResource(a.getResourceId(R.styleable.CommonTitleBar_rightImageResource, 0));
        rightImageButton.setVisibility(a.hasValue(R.styleable.CommonTitleBar_rightImageResource) ? VISIBLE : GONE);
        rightImageButton.setOnClickListener(v -> fire(v, ACTION_RIGHT_BUTTON));
        right.addView(rightImageButton, rowParams());
        int custom = a.getResourceId(R.styleable.CommonTitleBar_rightCustomView, 0);
        a.recycle();
        if (custom != 0) {
            rightCustomView = LayoutInflater.from(context).inflate(custom, right, false);
            right.addView(rightCustomView);
        }
        addView(right, params(ALIGN_PARENT_END));
    }

    /** The bar keeps its own height unless the layout fixes one; its rows then fill that height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static LinearLayout.LayoutParams rowParams() {
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private static ImageButton button(Context context, int pad) {
        ImageButton view = new ImageButton(context);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private static TextView text(Context context, int pad) {
        TextView view = new TextView(context);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private static LayoutParams params(int rule) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        return lp;
    }

    public void fire(View v, int action) {
        // The extra argument is always null in this stub, which has no search box; in the library
        // it carries the search text for search actions.
        if (listener != null) listener.onClicked(v, action, null);
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public View getRightCustomView() {
        return rightCustomView;
    }
}
