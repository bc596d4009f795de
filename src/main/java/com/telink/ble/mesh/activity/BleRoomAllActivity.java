/*
 * Lists the mesh rooms from MeshViewModel and lets the user switch a whole room on or off, or
 * rename it. A tap flips the room's isCheck flag, sends an on/off message to the room's group
 * address through MeshService, copies the state onto the member nodes and saves the room through
 * the view model. A long press opens an edit dialog whose non-empty result renames and saves the
 * room. The list is refilled only by the getRooms observer, fed by loadMeshRoom at the end of
 * onCreate.
 */
package com.telink.ble.mesh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.widget.TipEditDialog;
import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;
import com.telink.ble.mesh.ui.adapter.BaseRecyclerViewAdapter;
import com.telink.ble.mesh.ui.adapter.GroupRoomAdapter;
import com.braderio.base.components.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BleRoomAllActivity extends TitleBarActivity {
    private MeshViewModel meshViewModel;
    private static final String TAG = "TestDao";
    private GroupRoomAdapter mAdapter;
    /**
     * Backing list shared with the adapter; it is refilled in place so the adapter keeps the same
     * reference.
     */
    private List<MeshGroupData> groupsNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_room_all);
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel.class);
        RecyclerView rvGroup = findViewById(R.id.rv_group);
        setTitle("房间");
        groupsNew = new ArrayList<>();
        mAdapter = new GroupRoomAdapter(this, groupsNew, (data, position) -> {
            // toggle the whole group on or off
            data.isCheck = !data.isCheck;
            MeshInfo meshInfo = App.instance.getMeshInfo();
            // isCheck has already been flipped above, so a room shown as off sends 1 and a room
            // shown as on sends 0.
            OnOffSetMessage message = OnOffSetMessage.getSimple(data.groupAddress, meshInfo.getDefaultAppKeyIndex(), data.isCheck?1:0, false, 0);
            MeshService.getInstance().sendMeshMessage(message);
            // mirror the new state on the group's member nodes
            for (NodeInfo node : App.instance.getMeshInfo().nodes) {
                // Only nodes whose mesh address the room reports as a member get the local on/off
                // value, so their cached state matches the message just sent.
                if (data.isContainItem(node.meshAddress)) {
                    node.setOnOff(data.isCheck?1:0);
                    Log.d(TAG, "群组设置: " + node.getOnOff());
                }
            }
            mAdapter.notifyDataSetChanged();
            // 更新数据
            meshViewModel.insert(data);
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public boolean onLongClick(int index) {
                // index is a position in groupsNew, the list the adapter displays, so it picks the
                // pressed room.
                MeshGroupData room = groupsNew.get(index);
                // 弹出编辑窗
                TipEditDialog dialog = TipEditDialog.Companion.newInstance();
                dialog.setTitle(getString(R.string.edit_name))
                        .setHint("请输入名字")
                        .setContentText(room.name)
                        .setListen(new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String result) {
                                // An empty or null entry leaves the name unchanged and saves
                                // nothing.
                                if (!TextUtils.isEmpty(result)) {
                                    room.name = result;
                                    // 更新数据
                                    meshViewModel.insert(room);
                                }
                                // Returning null satisfies the Java signature of the Kotlin
                                // Function1<String, Unit> callback.
                                return null;
                            }
                        }).show(getSupportFragmentManager(), "");
                return false;
            }
        });
        rvGroup.setLayoutManager(new LinearLayoutManager(this));
        rvGroup.setAdapter(mAdapter);
        meshViewModel.getRooms().observe(this, new Observer<List<MeshGroupData>>() {
            @Override
            public void onChanged(List<MeshGroupData> meshGroupData) {
                Log.d(TAG, "getRooms: ");
                // Clearing and then adding keeps groupsNew the same object the adapter holds, so
                // notifyDataSetChanged redraws the new rooms.
                groupsNew.clear();
                groupsNew.addAll(meshGroupData);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Starts the load; the rooms arrive through the getRooms observer above, not as a return
        // value.
        meshViewModel.loadMeshRoom(); // 刷新房间列表
    }
}
