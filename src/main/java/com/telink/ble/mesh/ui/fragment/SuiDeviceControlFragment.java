/*
 * Runs the same bind and unbind flow as the room screen, but for groups from
 * MeshViewModel.getMeshSui. These groups are bucketed by parentAddress, and one bucket is listed
 * at a time. Clicking tv_sui cycles through the buckets via setAdapter, which also sets the
 * DeviceSettingActivity title to the first group's name. A list click flips membership locally.
 * setDeviceGroupInfo then stores the operation and starts a five-second dialog timeout, and
 * setNextModel sends one subscription set message. performed either finishes on a success status
 * or reverts the flip and stores the reverted group.
 */
package com.telink.ble.mesh.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.telink.ble.mesh.activity.MeshViewModel;
import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.ui.DeviceSettingActivity;
import com.telink.ble.mesh.ui.adapter.GroupInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//Set Bind Sticker Model
public class SuiDeviceControlFragment extends BaseMeshFragment implements EventListener<String> {
    /**
     * Bound to the Looper of the thread that builds the fragment, it holds only the dialog
     * timeout, which is cleared in full on failure and in onDestroy.
     */
    private final Handler delayHandler = new Handler();
    /**
     * The bucket currently shown. It is cleared and refilled in place so the adapter keeps the
     * same instance.
     */
    private List<MeshGroupData> groupsNew;
    private GroupInfoAdapter mAdapter;
    private MeshViewModel meshViewModel;
    /**
     * Element address to subscribe; -1 from the arguments marks it as missing.
     */
    int address;
    /**
     * Only models[0] is sent; the length only sets how many steps setNextModel counts before it
     * finishes.
     */
    private final MeshSigModel[] models = MeshSigModel.getDefaultSubList();
    private MeshGroupData nodeInfo;
    //sub set op relative
    private int opType;
    /**
     * 0 means the message is still to be sent; any value above models.length - 1 means the
     * operation is done.
     */
    private int modelIndex = 0;
    /**
     * Group flipped by the last click; it is restored by revertRoomBinding and stored through the
     * view model.
     */
    private MeshGroupData nowGroupInfo;
    /**
     * Subscription address carried by the pending message.
     */
    private int opGroupAdr;
    private TextView tvSui;
    /**
     * Maps each parentAddress to its groups, in the order they arrived.
     */
    private HashMap<Integer, List<MeshGroupData>> suiMaps;
    /**
     * parentAddress values in first-seen order; they fix the bucket order that nowIndex walks
     * through.
     */
    List<Integer> keys = new ArrayList<>();
    /**
     * Index into keys of the shown bucket. It can run past the end, and setAdapter wraps it back
     * to 0.
     */
    private int nowIndex = 0;
    private boolean isFirst = true;//load data first time

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_group_room, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvSui = view.findViewById(R.id.tv_sui);
        // tv_sui belongs to the shared layout and is made visible only on this screen.
        tvSui.setVisibility(View.VISIBLE);
        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel.class);

        groupsNew = new ArrayList<>();
        suiMaps = new HashMap<>();

        address = getArguments().getInt("address", -1);
        nodeInfo = (MeshGroupData) getArguments().getSerializable("bledevice");
        // Returning here leaves mAdapter unset and registers no listeners.
        if (address == -1 || nodeInfo == null) {
            ToastUtils.showShort("请检查蓝牙是否正常，或重新配网");
            return;
        }

        RecyclerView rvDevices = view.findViewById(R.id.rv_group);
        mAdapter = new GroupInfoAdapter(getActivity(), groupsNew, address);
        rvDevices.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDevices.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(position -> {
            // The local group is flipped before the mesh answers, so the list shows the new state
            // until the request fails.
            MeshGroupData item = groupsNew.get(position);
            // already bound: unbind (MODE_DELETE), otherwise bind (MODE_ADD)
            final boolean contained = item.isContainItem(address);
            Log.d("wenTest", "绑定随意贴: " + contained);
            if (contained) {
                item.removeItem(address);
            } else {
                item.addItem(address);
            }
            // Must be set before setDeviceGroupInfo, since setNextModel returns at once while it
            // is null.
            nowGroupInfo = item;
            // MODE_DELETE is passed when the element was already in the group, MODE_ADD when it
            // was not.
            setDeviceGroupInfo(item.groupAddress, contained ? ModelSubscriptionSetMessage.MODE_DELETE : ModelSubscriptionSetMessage.MODE_ADD);
        });


        tvSui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The increment has no upper bound; setAdapter wraps nowIndex back to 0.
                nowIndex++;
                setAdapter();

            }
        });


        //初始化数据状态
        refreshUI();
        App.instance.addEventListener(ModelSubscriptionStatusMessage.class.getName(), this);
        App.instance.addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
        App.instance.addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this);

        meshViewModel.getMeshSui().observe(this, groups -> {
            suiMaps.clear();
            keys.clear();
            // Example: groups with parentAddress 5, 7, 5 give keys [5, 7] and buckets 5 → [first,
            // third] and 7 → [second].
            for (MeshGroupData group : groups) {
                int key = group.parentAddress;
                if (keys.contains(key)) {
                    List<MeshGroupData> sqGroups = suiMaps.get(key);
                    sqGroups.add(group);
                } else {
                    List<MeshGroupData> sqGroups = new ArrayList<>();
                    sqGroups.add(group);
                    keys.add(key);
                    suiMaps.put(key, sqGroups);
                }
            }

            // The selected state marks that there is more than one bucket to cycle through.
            tvSui.setSelected(keys.size() > 1);
            // Only the first non-empty emission picks a bucket to show. Later emissions rebuild
            // the buckets but leave the shown list as it is until the next tv_sui click.
            if (keys.size() > 0&&isFirst) {
                isFirst = false;
                nowIndex = 0;
                setAdapter();
            }

        });

        meshViewModel.loadSuiList();
    }

    private void setAdapter() {
        Log.d("wenTest", "setAdapter: " + keys.size());
        if (keys.size() == 0) return;
        // Example with keys [5, 7]: nowIndex 1 shows bucket 7, and the next click gives 2, which
        // wraps to 0 and shows bucket 5 again.
        if (nowIndex > keys.size() - 1) nowIndex = 0;
        int key = keys.get(nowIndex);
        // Each bucket gets its first group when it is created, so groups.get(0) exists; the cast
        // below requires the host activity to be DeviceSettingActivity.
        List<MeshGroupData> groups = suiMaps.get(key);
        ((DeviceSettingActivity) getActivity()).setMyTitle(groups.get(0).getName());
        groupsNew.clear();
        groupsNew.addAll(groups);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.instance.removeEventListener(this);
        // Clears a pending timeout so the dialog is not touched after destruction.
        delayHandler.removeCallbacksAndMessages(null);
    }


    public void setDeviceGroupInfo(int groupAdr, int opType) {
        loadingWithDialog("请稍候...");
        this.opGroupAdr = groupAdr;
        // Resetting to 0 makes setNextModel send the message rather than finish.
        this.modelIndex = 0;
        this.opType = opType;

        // Closes only the dialog. Without a status, the flipped group and the data already stored
        // are kept.
        delayHandler.postDelayed(this::dismissLoadingDialog, 5 * 1000);


        setNextModel();
    }

    private void setNextModel() {
        if (nowGroupInfo == null) return;
        Log.d("wenTest", opGroupAdr + "setNextModel:room " + modelIndex);
        // With three models, a success moves modelIndex to 1, the middle branch steps through 2
        // and 3, and at 3 > 2 the group is stored and the dialog closed.
        if (modelIndex > models.length - 1) {
            meshViewModel.insert(nowGroupInfo);
            // The adapter and dialog are touched on the UI thread because this branch is reached
            // from event callbacks.
            getActivity().runOnUiThread(() -> {
                mAdapter.notifyDataSetChanged();
                dismissLoadingDialog();

            });
            return;
        } else if (modelIndex > 0) {
            modelIndex++;
            setNextModel();
            return;
        }
        Log.d("wenTest", "setNextModel: address " + nodeInfo.parentAddress + " opType " + opType + " eleAdr " + address + " opGroupAdr " + opGroupAdr + " modelIndex " + modelIndex);
        // The message is addressed to the node's parentAddress, and this.address is the element
        // subscribed to or removed from opGroupAdr.
        ModelSubscriptionSetMessage message = ModelSubscriptionSetMessage.getSimple(nodeInfo.parentAddress,
                this.opType,
                this.address,
                this.opGroupAdr,
                models[0].modelId,
                true);
        boolean eventSendResult = MeshService.getInstance().sendMeshMessage(message);
        // On send failure the timeout is cancelled, the dialog closed and the flipped group
        // state restored in the list.
        if (!eventSendResult) {
            delayHandler.removeCallbacksAndMessages(null);
            revertRoomBinding();
            toastMsg("设置失败！");
            dismissLoadingDialog();
        } else {
            //request sent
            App.instance.getMeshInfo().saveOrUpdate(getActivity());
            meshViewModel.insert(nowGroupInfo);


        }
    }


    private void refreshUI() {
        // Only re-enables the adapter; the buckets are not reloaded.
        getActivity().runOnUiThread(() -> mAdapter.setEnabled(true));
    }

    private void revertRoomBinding() {
        if (nowGroupInfo == null) return;
        // Does the reverse of opType: after MODE_DELETE the element is added back, and otherwise
        // it is removed.
        if (opType == ModelSubscriptionSetMessage.MODE_DELETE) {
            nowGroupInfo.addItem(address);
        } else {
            nowGroupInfo.removeItem(address);
        }
        getActivity().runOnUiThread(() -> mAdapter.notifyDataSetChanged());
    }

    @Override
    public void performed(Event<String> event) {
        String type = event.getType();
        // Statuses are not matched against opGroupAdr, so any subscription status advances or
        // reverts the pending group.
        if (type.equals(ModelSubscriptionStatusMessage.class.getName())) {
            //添加组后
            StatusNotificationEvent notificationEvent = (StatusNotificationEvent) event;
            ModelSubscriptionStatusMessage statusMessage = (ModelSubscriptionStatusMessage) notificationEvent.getNotificationMessage().getStatusMessage();
            if (statusMessage.getStatus() == ConfigStatus.SUCCESS.code) {
                modelIndex++;
                setNextModel();
                return;
            }
            // The timeout is cancelled, the flip undone and the reverted group stored, so stored
            // data matches the state before the click.
            delayHandler.removeCallbacksAndMessages(null);
            revertRoomBinding();
            if (nowGroupInfo != null) meshViewModel.insert(nowGroupInfo);
            ToastUtils.showShort("操作失败");
            dismissLoadingDialog();
        } else if (type.equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) {
            // Both connection events only re-enable the list.
            refreshUI();
        } else if (type.equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            refreshUI();
        }
    }
}
