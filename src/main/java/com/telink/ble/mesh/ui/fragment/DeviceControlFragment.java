/*
 * Lets the user bind or unbind one mesh element, given by the "address" argument, to the rooms
 * that MeshViewModel lists, by sending a model subscription set message to the node. A click flips
 * the room's local membership. setDeviceGroupInfo then records the operation in shared fields,
 * starts a five-second dialog timeout and calls setNextModel, which sends the message. The reply
 * reaches performed as a subscription status event. A success status moves setNextModel to its
 * finishing branch, which stores the room and closes the dialog. Any other status, like a failed
 * send, undoes the flip through revertRoomBinding.
 */
package com.telink.ble.mesh.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.telink.ble.mesh.ui.adapter.GroupRoomInfoAdapter;

import java.util.ArrayList;
import java.util.List;

//Set Bind Room Model
public class DeviceControlFragment extends BaseMeshFragment implements EventListener<String> {
    /**
     * Created with the Looper of the thread that builds the fragment, it carries only the dialog
     * timeout. Clearing it with a null token drops every pending callback.
     */
    private final Handler delayHandler = new Handler();

    private MeshViewModel meshViewModel;
    /**
     * Element address to subscribe; the default of -1 marks a missing argument, and setup then
     * stops early.
     */
    private int address;
    private List<MeshGroupData> groupsNew;
    private GroupRoomInfoAdapter mAdapter;


    /**
     * Only models[0] is ever put in a message; the array length only decides how many steps
     * setNextModel counts before it finishes.
     */
    private final MeshSigModel[] models = MeshSigModel.getDefaultSubList();
    private MeshGroupData nodeInfo;
    //sub set op relative
    private int opType;
    /**
     * Step counter of the current operation: 0 means the message is still to be sent, and any
     * value above models.length - 1 means the operation is finished.
     */
    private int modelIndex = 0;
    /**
     * Room flipped by the last click. setNextModel and revertRoomBinding do nothing while it is
     * null, and this same object is stored or reverted when the reply arrives.
     */
    private MeshGroupData nowGroupInfo;
    /**
     * Group address of the current operation, sent as the subscription address.
     */
    private int opGroupAdr;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_group_room, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        meshViewModel = ViewModelProviders.of(this).get(MeshViewModel.class);

        groupsNew = new ArrayList<>();

        // getArguments() must be non-null here; a fragment created without arguments throws a
        // NullPointerException on this line.
        address = getArguments().getInt("address", -1);
        nodeInfo = (MeshGroupData) getArguments().getSerializable("bledevice");
        // Returning here leaves mAdapter unset and registers no listeners, so the list stays empty
        // and no events are handled.
        if (address == -1 || nodeInfo == null) {
            ToastUtils.showShort("请检查蓝牙是否正常，或重新配网");
            return;
        }

        RecyclerView rvDevices = view.findViewById(R.id.rv_group);
        mAdapter = new GroupRoomInfoAdapter(getActivity(), groupsNew, address);
        rvDevices.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDevices.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(position -> {
            // The local group is flipped before the mesh answers, so the list shows the new state
            // until the request fails.
            MeshGroupData item = groupsNew.get(position);
            // already bound: unbind (MODE_DELETE), otherwise bind (MODE_ADD)
            final boolean contained = item.isContainItem(address);
            Log.d("wenTest", "绑定房间: " + contained);
            if (contained) {
                item.removeItem(address);
            } else {
                item.addItem(address);
            }
            // Must be set before setDeviceGroupInfo, because setNextModel returns at once while
            // nowGroupInfo is null.
            nowGroupInfo=item;
            // MODE_DELETE is passed when the element was already in the group, MODE_ADD when it
            // was not.
            setDeviceGroupInfo(item.groupAddress,contained?ModelSubscriptionSetMessage.MODE_DELETE:ModelSubscriptionSetMessage.MODE_ADD);
        });


        //初始化数据状态
        refreshUI();
        // The three event types are registered with this fragment, and onDestroy removes it again
        // with a single call.
        App.instance.addEventListener(ModelSubscriptionStatusMessage.class.getName(), this);
        App.instance.addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this);
        App.instance.addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED",this);

        meshViewModel.getRooms().observe(this, groups -> {
            // The list is refilled in place, so the instance handed to the adapter stays the one
            // being shown.
            groupsNew.clear();
            groupsNew.addAll(groups);
            mAdapter.notifyDataSetChanged();
        });


        meshViewModel.loadMeshRoom();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.instance.removeEventListener(this);
        // Drops a pending timeout so that it cannot touch the dialog after the fragment is
        // destroyed.
        delayHandler.removeCallbacksAndMessages(null);
    }


    //Set Bind Room Model
    public void setDeviceGroupInfo(int groupAdr,int opType) {
        loadingWithDialog("请稍候...");
        this.opGroupAdr = groupAdr;
        // Resetting modelIndex to 0 makes setNextModel send the message instead of taking its
        // finishing branch.
        this.modelIndex = 0;
        this.opType = opType;

        // The timeout only closes the dialog. If no status ever arrives, the flipped room and the
        // data already stored stay as they are.
        delayHandler.postDelayed(this::dismissLoadingDialog, 5 * 1000);


        setNextModel();
    }

    private void setNextModel() {
        if (nowGroupInfo == null) return;
        Log.d("wenTest", opGroupAdr + "setNextModel:room " + modelIndex);
        // Example with four models: a success reply raises modelIndex to 1, the middle branch
        // steps through 2, 3 and 4, and at 4 > 3 the room is stored and the dialog closed. With
        // one model, the first success finishes at once.
        if (modelIndex > models.length - 1) {
            meshViewModel.insert(nowGroupInfo);
            // The adapter and dialog are updated on the UI thread because this branch is reached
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
        // The message goes to the node's parentAddress, while this.address is the element whose
        // subscription to opGroupAdr is added or deleted.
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
        // Only re-enables the adapter; it does not reload the rooms.
        getActivity().runOnUiThread(() -> mAdapter.setEnabled(true));
    }

    /**
     * Applies the opposite of opType: MODE_DELETE means the click removed the element, so it is
     * added back; otherwise the element is removed.
     */
    private void revertRoomBinding() {
        if (nowGroupInfo == null) return;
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
        // The status is not matched against opGroupAdr, so any subscription status received while
        // listening advances or reverts the current room.
        if (type.equals(ModelSubscriptionStatusMessage.class.getName())) {
            //添加组后
            StatusNotificationEvent notificationEvent = (StatusNotificationEvent) event;
            ModelSubscriptionStatusMessage statusMessage = (ModelSubscriptionStatusMessage) notificationEvent.getNotificationMessage().getStatusMessage();
            // On success, modelIndex goes from 0 to 1, and setNextModel turns this into its
            // finishing branch.
            if (statusMessage.getStatus() == ConfigStatus.SUCCESS.code) {
                Log.d("wenTest", "performed: success" + statusMessage.getStatus());
                modelIndex++;
                setNextModel();
                return;
            }
            Log.d("wenTest", "performed: " + statusMessage.getStatus());
            ToastUtils.showShort("操作失败");
            // The timeout is cancelled and the flip undone, and the reverted room is stored so the
            // view model matches the state before the click.
            delayHandler.removeCallbacksAndMessages(null);
            revertRoomBinding();
            meshViewModel.insert(nowGroupInfo);
            dismissLoadingDialog();
        } else if (type.equals("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED")) {
            // Both connection events only re-enable the list.
            refreshUI();
        } else if (type.equals("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED")) {
            refreshUI();
        }
    }


}
