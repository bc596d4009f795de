/*
 * Small account settings screen: tapping tv_up_date opens EditPhoneActivity, and the title bar's
 * left button closes the screen. No state is kept beyond the two view references.
 */
package com.welvetro.mindor.business.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvetro.mindor.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.base.components.BaseActivity;

public class SetPwdPhoneActivity extends BaseActivity {
    private CommonTitleBar commonTitleBar;
    private TextView tvUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd_new2);
        commonTitleBar = findViewById(R.id.title_set_pwd);
        tvUpdate = findViewById(R.id.tv_up_date);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(EditPhoneActivity.class);
            }
        });


        // Only the left button action is handled, and other title bar actions do nothing.
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                switch (action) {
                    case CommonTitleBar.ACTION_LEFT_BUTTON://点击左侧图标事件
                        finish();
                        break;
                }
            }
        });
    }
}
