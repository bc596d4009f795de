package com.braderio.base.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Arrays;

import com.braderio.base.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * Screen with a CommonTitleBar in {@link #titleBar}: the one the content layout holds, or else the
 * title_bar layout put above the content. The left button finishes the screen.
 */
public class TitleBarActivity extends BaseActivity {
    protected CommonTitleBar titleBar;
    /** When false the left button goes to the bar's listener instead of finishing. */
    protected boolean isBackEnable = true;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        titleBar = findTitleBar(content);
        if (titleBar == null) {
            getLayoutInflater().inflate(R.layout.title_bar, root, true);
            titleBar = root.findViewById(R.id.title_bar);
            root.addView(content);
            super.setContentView(root);
        } else {
            super.setContentView(content);
        }
        titleBar.getLeftImageButton().setOnClickListener(v -> {
            if (isBackEnable) finish(); else titleBar.fire(v, CommonTitleBar.ACTION_LEFT_BUTTON);
        });
    }

    private static CommonTitleBar findTitleBar(View view) {
        if (view instanceof CommonTitleBar) {
            return (CommonTitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CommonTitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleBar != null) {
            titleBar.getCenterTextView().setText(title);
        }
    }

    protected boolean contains(String[] names, String name) {
        return Arrays.asList(names).contains(name);
    }
}
