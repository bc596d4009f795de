/*
 * Shows the user's gateway devices whose pid starts with "A6C1" as a switchable list, and keeps
 * each row's selected state in line with the server's join-control data for one equipment, product
 * and button. Each onResume calls getData. getData fills mDataBeanList and, when it has rows,
 * calls getAllData. The reply from getAllData and the reply to each toggle sent by setSuiData both
 * go to mHandler as message 635. The handler parses that body as DeviceJoinBean and copies select
 * flags onto the shown rows, so mDataBeanList is the state that every step reads or rewrites.
 */
package com.welvetro.mindor.business.curtain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.adapter.CurtainSuiRelateSetAdapter;
import com.welvetro.mindor.common.UserZone;
import com.telink.ble.mesh.activity.bean.DeviceJoinBean;
import com.telink.ble.mesh.activity.bean.SuiAllBean;
import com.telink.ble.mesh.activity.bean.UpdateJoinBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.base.components.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CurtainSuiActivity extends TitleBarActivity {
    private TextView tvSui;
    private RecyclerView rv_groups;
    private RelativeLayout rl_no_rc_home;

    private CurtainSuiRelateSetAdapter mAdapter;
    /**
     * Rows shown by the list. getData clears and refills it, and mHandler sets their select flags;
     * each change is followed by notifyDataSetChanged.
     */
    private List<SuiAllBean.DataBean> mDataBeanList;
    /**
     * Join entries from the latest parsed 635 message, rebuilt in full each time.
     */
    private List<DeviceJoinBean.DataBean> mDataBeanAllList;
    private static final String TAG = "GetSuiActivity";
    private String userId;
    private String equipmentId;
    private String productId;
    private final String updateUrl = "https://prod.vendor.example/api/app/gw/getGatewayDevicePasts";
    private CommonTitleBar commonTitleBar;
    private final String setSuiUrl = "https://prod.vendor.example/api/app/dc/updateDevicesJoinControlData";
    private final String getUrl = "https://prod.vendor.example/api/app/dc/getDevicesJoinControlInfos";
    private final int changeData = 0;
    private final int nowIndex = 0;
    /**
     * Button index sent as butIndex with each toggle. It comes from the "btn" intent extra and is
     * 1 when that extra is absent.
     */
    private int btn = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sui);

        mDataBeanList = new ArrayList<>();
        mDataBeanAllList = new ArrayList<>();
        tvSui = findViewById(R.id.tv_sui);
        rv_groups = findViewById(R.id.rv_group);
        rl_no_rc_home = findViewById(R.id.rl_no_rc_home);
        commonTitleBar = findViewById(R.id.ctb_no_control_devices);
        userId = UserZone.INSTANCE.getUserId(this);
        // equipmentId and productId are read once here and reused by both getAllData and
        // setSuiData.
        equipmentId = getIntent().getStringExtra("equipmentId");
        productId = getIntent().getStringExtra("productId");
        btn = getIntent().getIntExtra("btn", 1);
        commonTitleBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The adapter is built over mDataBeanList, so later changes to that list reach the screen
        // only after notifyDataSetChanged.
        mAdapter = new CurtainSuiRelateSetAdapter(mDataBeanList, "0");
        rv_groups.setLayoutManager(new LinearLayoutManager(this));
        rv_groups.setAdapter(mAdapter);
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                    finish();
                }
            }
        });
        // A toggle posts the id as the tapped row's gateway plus "_" plus its unicast without
        // spaces, so "GW1" and "00 1A" give "GW1_001A".
        mAdapter.setSwitch(new Function1<SuiAllBean.DataBean, Unit>() {
            @Override
            public Unit invoke(SuiAllBean.DataBean gateElement) {
                setSuiData(gateElement.getGateway() + "_" + gateElement.getUnicast().replace(" ", ""));
                return null;
            }
        });
        // tvSui stays hidden; getData later shows either the list or the rl_no_rc_home
        // placeholder.
        tvSui.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the rows and their switches whenever the screen
        // returns to the front, not only on first start.
        getData();
    }

    /**
     * Sends one toggle for the given paster id, with the user, product, equipment and button
     * index, as a JSON body. A successful reply goes to mHandler as message 635, so any join data
     * it returns resets the switches. An error is only logged and leaves the rows as they are.
     */
    private void setSuiData(String pasterIds) {
        UpdateJoinBean updateJoinBean = new UpdateJoinBean();
        updateJoinBean.setUserId(userId);
        updateJoinBean.setPasterIds(pasterIds);
        updateJoinBean.setProductId(productId);
        updateJoinBean.setEquipmentId(equipmentId);
        updateJoinBean.setButIndex(btn);
        Gson gson = new Gson();
        String json = gson.toJson(updateJoinBean);
        OkGo.<String>post(setSuiUrl)
                .upJson(json)
                .execute(new
                                 StringCallback() {
                                     @Override
                                     public void onSuccess(Response<String> response) {
                                         Log.e("TAG", "onSuccess:" + response.body());
                                         Message message = new Message();
                                         message.what = 635;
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

    /**
     * Fetches every gateway device for the user, keeps only rows whose pid starts with "A6C1", and
     * shows the placeholder when none remain. With at least one row it refreshes the list and then
     * fetches the join data, so select flags are applied only after the rows exist.
     */
    private void getData() {
        OkGo.<String>get(updateUrl).params("userId", userId)
                .execute(new
                                 StringCallback() {
                                     @Override
                                     public void onSuccess(Response<String> response) {
                                         Log.e("TAG", "onSuccess:" + response.body());
                                         try {
                                             String data = response.body();
                                             Gson gson = new Gson();
                                             SuiAllBean suiAllBean = gson.fromJson(data, SuiAllBean.class);
                                             // Clearing before the loop means a reply with no
                                             // matching rows empties the list instead of keeping
                                             // the previous rows.
                                             mDataBeanList.clear();
                                             // A null data list or a null pid throws here, and the
                                             // catch logs it and refreshes the adapter.
                                             for (SuiAllBean.DataBean dataBean : suiAllBean.getData()) {
                                                 if (dataBean.getPid().startsWith("A6C1")) {
                                                     mDataBeanList.add(dataBean);
                                                 }
                                             }
                                             // With no rows getAllData is skipped, since there is
                                             // nothing to mark.
                                             if (mDataBeanList.size() == 0) {
                                                 rl_no_rc_home.setVisibility(View.VISIBLE);
                                                 rv_groups.setVisibility(View.GONE);
                                             } else {
                                                 rv_groups.setVisibility(View.VISIBLE);
                                                 rl_no_rc_home.setVisibility(View.GONE);
                                                 mAdapter.notifyDataSetChanged();
                                                 getAllData();
                                             }
                                         } catch (Exception e) {
                                             Log.e("TAG", "onSuccess parse failed", e);
                                             // Notifying here keeps the view in step with the
                                             // list, which may already be cleared or partly
                                             // refilled when the failure happens.
                                             mAdapter.notifyDataSetChanged();
                                         }

                                     }

                                     @Override
                                     public void onError(Response<String> response) {
                                         super.onError(response);
                                         Log.e("TAG", "onError:" + response);
                                     }
                                 });
    }

    /**
     * Fetches the join-control entries for this user, equipment and product. The body goes
     * unparsed to mHandler as message 635, and errors are only logged.
     */
    private void getAllData() {
        OkGo.<String>get(getUrl).params("userId", userId)
                .params("equipmentId", equipmentId)
                .params("productId", productId)
                .execute(new
                                 StringCallback() {
                                     @Override
                                     public void onSuccess(Response<String> response) {
                                         Log.e("TAG", "onSuccess:" + response.body());
                                         Message message = new Message();
                                         message.what = 635;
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

    // Marks each device as selected when its gateway/unicast id matches a joined paster id
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Handler(Callback) binds to the looper of the thread that builds the activity, so the
            // rows are changed and notified on that thread. Both getAllData and setSuiData send
            // code 635, and any other code is ignored.
            if (msg.what == 635) {
                String str = (String) msg.obj;
                Gson gson = new Gson();
                DeviceJoinBean deviceJoinBean;
                // A body that fails to parse, or that has no data list, leaves both the rows and
                // mDataBeanAllList untouched.
                try {
                    deviceJoinBean = gson.fromJson(str, DeviceJoinBean.class);
                } catch (Exception e) {
                    Log.e(TAG, "handleMessage parse failed", e);
                    return false;
                }
                if (deviceJoinBean == null || deviceJoinBean.getData() == null) {
                    return false;
                }
                mDataBeanAllList.clear();
                mDataBeanAllList.addAll(deviceJoinBean.getData());
                // Rows are matched by prefix: a row built as "GW1_001A" matches a pasterId of
                // "GW1_001A" and also one of "GW1_00". When several entries match, the last one in
                // the list decides the flag, and a row with no match keeps its current flag.
                for (SuiAllBean.DataBean dataBean1 : mDataBeanList) {
                    for (DeviceJoinBean.DataBean dataBean2 : mDataBeanAllList) {
                        if ((dataBean1.getGateway() + "_" + dataBean1.getUnicast().replace(" ", "")).startsWith(dataBean2.getPasterId())) {
                            dataBean1.setSelect(dataBean2.isSelect());
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here because it is not overridden.
            return false;
        }
    });
}
