package com.telink.ble.mesh.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.telink.ble.mesh.model.GroupInfo;
import com.telink.ble.mesh.model.NodeInfo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

/**
 * Shows a group (extra "group") and the mesh nodes subscribed to it.
 */
public class GroupSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!validateNormalStart(savedInstanceState)) return;
        setContentView(R.layout.activity_group_setting);
        GroupInfo group = (GroupInfo) getIntent().getSerializableExtra("group");
        CommonTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getCenterTextView().setText(group.name);
        titleBar.getLeftImageButton().setOnClickListener(v -> finish());
        StringBuilder members = new StringBuilder();
        for (NodeInfo node : App.getInstance().getMeshInfo().nodes) {
            // A node is a member when its subscription list holds the group's address; with no
            // member, the empty-group text is shown instead.
            if (node.subList.contains(group.address)) {
                members.append(getString(R.string.mesh_node_line, node.meshAddress, node.macAddress));
            }
        }
        ((TextView) findViewById(R.id.tv_members)).setText(
                members.length() == 0 ? getString(R.string.mesh_group_empty) : members);
    }
}
