/*
 * Shows the devices that can be joined to one button of a device, and lets the user toggle or
 * clear those joins through HTTP calls. Intent extras fix userId, equipmentId, productId and the
 * button index btn, which the requests send. getData fetches the list on each onResume and swaps
 * it into mDataBeanList. A tap posts an update with the tapped item's pasterId, and a confirm
 * dialog sends a delete. Both write requests pass their response to mHandler, which reloads the
 * list through getData when the returned code is 200.
 */
package com.telink.ble.mesh.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.example.rcui.BaseRecyclerViewAdapter;
import com.example.rcui.DeleteRcBean;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.widget.ConfirmDialog;
import com.telink.ble.mesh.activity.adapter.GroupJoinAdapter;
import com.telink.ble.mesh.activity.bean.DeviceJoinBean;
import com.telink.ble.mesh.activity.bean.UpdateJoinBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.base.components.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class GetJoinActivity extends TitleBarActivity {
    private String equipmentId;
    private String productId;
    private String userId;
    /**
     * Button index; it defaults to 1 when the intent has no btn extra and is sent as index in
     * queries and as butIndex in updates.
     */
    private int btn = 1;
    private CommonTitleBar commonTitleBar;
    private TextView tvRelateRoom;
    private TextView tvRelate;
    private RecyclerView rvRelateRoom;
    private RecyclerView rvRelate;
    /**
     * Endpoints for fetching, clearing and updating joins; each is used by one method below.
     */
    private final String getUrl = "https://service.example/api/dc/getDevicesJoinControlInfos";
    private final String deleteUrl = "https://service.example/api/dc/moveAllDevicesJoinControl";
    private final String setSuiUrl = "https://service.example/api/dc/updateDevicesJoinControlData";
    private GroupJoinAdapter mAdapter;
    /**
     * List shared with the adapter; getData replaces its contents in place.
     */
    private List<DeviceJoinBean.DataBean> mDataBeanList;
    /**
     * Empty-state view, shown instead of rvRelate when the fetched list is empty or cannot be
     * read.
     */
    private LinearLayout rl_no_rc_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_sui_relate);
        mDataBeanList = new ArrayList<>();
        commonTitleBar = findViewById(R.id.title_bar);
        rl_no_rc_home = findViewById(R.id.rl_no_rc_home);
        tvRelateRoom = findViewById(R.id.tv_relate_room);
        tvRelate = findViewById(R.id.tv_relate_device);
        rvRelateRoom = findViewById(R.id.rv_relate_room);
        rvRelate = findViewById(R.id.rv_relate);
        // 隐藏关联标题和房间列表
        tvRelate.setVisibility(View.GONE);
        tvRelateRoom.setVisibility(View.GONE);
        rvRelateRoom.setVisibility(View.GONE);
        // Missing extras leave these ids null, and they are passed to the requests unchanged.
        userId = getIntent().getStringExtra("userId");
        equipmentId = getIntent().getStringExtra("equipmentId");
        productId = getIntent().getStringExtra("productId");
        btn = getIntent().getIntExtra("btn", 1);
        setTitle("设备关联");
        // The adapter holds mDataBeanList itself, so later clear and addAll calls show up after
        // notifyDataSetChanged.
        mAdapter = new GroupJoinAdapter(this, mDataBeanList);
        rvRelate.setLayoutManager(new LinearLayoutManager(this));
        rvRelate.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                System.out.println(position);
                DeviceJoinBean.DataBean dataBean = mDataBeanList.get(position);
                // The local toggle gives instant feedback, but the reload after a 200 response
                // replaces it with whatever the server returns.
                dataBean.setSelect(!dataBean.isSelect());
                mAdapter.notifyDataSetChanged();
                System.out.println(mDataBeanList);
                // Only the tapped item's pasterId is sent, not the whole selection.
                setSuiData(mDataBeanList.get(position).getPasterId());
            }
        });

        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        TextView rightTextView = commonTitleBar.getRightTextView();
        // 右上角字体
        rightTextView.setText("一键解绑");
        rightTextView.setTextColor(Color.parseColor("#000000"));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = ConfirmDialog.Companion.newInstance();
                dialog.setTitle("是否一键解绑所有关联？")
                        .setContent("解绑后，所有关联数据将无法恢复")
                        .setOk("取消")
                        .setCancel("确定")
                        .setListen(new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean aBoolean) {
                                // Only a false answer from the dialog triggers the unbind request.
                                if (!aBoolean) {
                                    getDelete();
                                }
                                return null;
                            }
                        }).show(getSupportFragmentManager(), "");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display after onCreate and every return to this screen.
        getData();
    }

    /**
     * Builds the update body from the screen's fixed ids plus one pasterId, posts it as JSON and
     * hands the raw reply to mHandler under code 691.
     */
    private void setSuiData(String mPasterId) {
        UpdateJoinBean updateJoinBean = new UpdateJoinBean();
        updateJoinBean.setUserId(userId);
        updateJoinBean.setPasterIds(mPasterId);
        updateJoinBean.setProductId(productId);
        updateJoinBean.setEquipmentId(equipmentId);
        updateJoinBean.setButIndex(btn);
        Gson gson = new Gson();
        String gsonString = gson.toJson(updateJoinBean);
        OkGo.<String>post(setSuiUrl)
                .upJson(gsonString)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "onSuccess:" + response.body());
                        Message message = new Message();
                        message.what = 691;
                        message.obj = response.body();
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Errors are only logged, so a failed update leaves the locally toggled
                        // item as it is until the next reload.
                        super.onError(response);
                        Log.e("TAG", "onError:" + response);
                    }
                });
    }

    // reloads the list once an unbind (689) or update (691) request succeeded
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both codes parse the reply as DeleteRcBean; only code 200 reloads through getData,
            // and any other code leaves the list as it is.
            if (msg.what == 689) {
                String data = (String) msg.obj;
                Gson gson = new Gson();
                DeleteRcBean gsonBean = gson.fromJson(data, DeleteRcBean.class);
                int code = gsonBean.getCode();
                System.out.println(code);
                if (code == 200) {
                    getData();
                }
            } else if (msg.what == 691) {
                String data = (String) msg.obj;
                Gson gson = new Gson();
                DeleteRcBean gsonBean = gson.fromJson(data, DeleteRcBean.class);
                int code = gsonBean.getCode();
                System.out.println(code);
                if (code == 200) {
                    getData();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Asks the server to remove every join for this device and button index, passing only
     * equipmentId and btn; the reply goes to mHandler as 689.
     */
    private void getDelete() {
        OkGo.<String>delete(deleteUrl)
                .params("equipmentId", equipmentId)
                .params("index", btn)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "onSuccess:" + response.body());
                        Message message = new Message();
                        message.what = 689;
                        message.obj = response.body();
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("TAG", "onError:" + response);
                    }
                });
    }

    private void getData() {
        // Queries by all four ids; the reply replaces the list as a whole rather than merging into
        // it.
        OkGo.<String>get(getUrl)
                .params("userId", userId)
                .params("equipmentId", equipmentId)
                .params("productId", productId)
                .params("index", btn)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "onSuccess:" + response.body());
                        try {
                            String data = response.body();
                            Gson gson = new Gson();
                            DeviceJoinBean gsonBean = gson.fromJson(data, DeviceJoinBean.class);
                            // A null data array or an empty body makes this line throw, and the
                            // catch then shows the empty-state view while the old list stays.
                            List<DeviceJoinBean.DataBean> newData = new ArrayList<>(gsonBean.getData());
                            mDataBeanList.clear();
                            mDataBeanList.addAll(newData);
                            System.out.println(mDataBeanList);
                            mAdapter.notifyDataSetChanged();
                            // After a successful parse, exactly one of the list and the
                            // empty-state view is visible.
                            if (mDataBeanList.isEmpty()) {
                                rvRelate.setVisibility(View.GONE);
                                rl_no_rc_home.setVisibility(View.VISIBLE);
                            } else {
                                rvRelate.setVisibility(View.VISIBLE);
                                rl_no_rc_home.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Only the empty view is changed here; mDataBeanList and the rvRelate
                            // visibility keep their previous state.
                            rl_no_rc_home.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("TAG", "onError:" + response);
                        // A failed fetch keeps the previous list and shows a short network-error
                        // toast.
                        ToastUtils.showShort("网络错误");
                    }
                });
    }
}
