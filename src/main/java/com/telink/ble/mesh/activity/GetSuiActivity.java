/*
 * Shows the switch channels of one wall paster at a time and lets the user tie each channel to a
 * device button through web requests. Each onResume calls getData, which loads the user's pasters
 * into mDataBeanList. It then chains to getAllData, which loads the saved join records and passes
 * them through mHandler to setAdapter. setAdapter parses the current paster's channels into mList
 * and marks each channel on or off from those records. Tapping tvSui moves nowIndex to the next
 * paster. Toggling a switch posts its paster id through setSuiData, and the join records are
 * fetched again to redraw the switches.
 */
package com.telink.ble.mesh.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.adapter.WifiSuiRelateSetAdapter;
import com.welvetro.mindor.entity.GateElement;
import com.telink.ble.mesh.activity.bean.DeviceJoinBean;
import com.telink.ble.mesh.activity.bean.SuiAllBean;
import com.telink.ble.mesh.activity.bean.UpdateJoinBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.base.components.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.lang3.StringEscapeUtils;

public class GetSuiActivity extends TitleBarActivity {
    private static final String TAG = "GetSuiActivity";
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<GateElement> mList;
    /**
     * Pasters returned by getData; nowIndex selects which one is shown and which one the switch
     * callback builds ids from.
     */
    private List<SuiAllBean.DataBean> mDataBeanList;
    private TextView mTextView;
    private WifiSuiRelateSetAdapter mAdapter;
    private RecyclerView rv_groups;
    private RelativeLayout rl_no_rc_home;
    private TextView tvSui;
    private CommonTitleBar commonTitleBar;
    private String userId;
    private String equipmentId;
    private final String updateUrl = "https://api.vendor.example/api/vendor/gw/getGatewayDevicePasts";
    private final String setSuiUrl = "https://api.vendor.example/api/vendor/dc/updateDevicesJoinControlData";
    private final String getUrl = "https://api.vendor.example/api/vendor/dc/getDevicesJoinControlInfos";
    private String productId;
    private final int changeData = 0;
    /**
     * Index into mDataBeanList; it may run past the end, and setAdapter wraps it back to zero.
     */
    private int nowIndex = 0;
    /**
     * Saved join records from getAllData, matched to channels by paster id.
     */
    private List<DeviceJoinBean.DataBean> mDataBeanAllList;
    /**
     * Button index from the intent, defaulting to 1; it is sent as butIndex on update and as the
     * index parameter on fetch.
     */
    private int btn = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sui);
        this.mDataBeanList = new ArrayList<>();
        this.mList = new ArrayList();
        this.mDataBeanAllList = new ArrayList<>();
        this.tvSui = findViewById(R.id.tv_sui);
        this.rv_groups = findViewById(R.id.rv_group);
        this.rl_no_rc_home = findViewById(R.id.rl_no_rc_home);
        this.commonTitleBar = findViewById(R.id.ctb_main);
        this.userId = getIntent().getStringExtra("userId");
        this.equipmentId = getIntent().getStringExtra("equipmentId");
        this.productId = getIntent().getStringExtra("productId");
        this.btn = getIntent().getIntExtra("btn", 1);
        this.commonTitleBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.mTextView = this.commonTitleBar.getCenterTextView();
        this.mAdapter = new WifiSuiRelateSetAdapter(this.mList, "0");
        this.rv_groups.setLayoutManager(new LinearLayoutManager(this));
        this.rv_groups.setAdapter(this.mAdapter);
        this.tvSui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only increments here; the bounds check happens inside setAdapter.
                GetSuiActivity.this.nowIndex++;
                GetSuiActivity.this.setAdapter();
            }
        });
        this.commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (CommonTitleBar.ACTION_LEFT_BUTTON == action) {
                    GetSuiActivity.this.finish();
                }
            }
        });
        // The id sent for a toggled channel is gateway_unicast for most pids; for the three listed
        // pids the paster's own unicast sits in the middle, e.g. gateway G1, paster unicast 5 and
        // channel 3 give G1_5_3 instead of G1_3.
        this.mAdapter.setSwitch(new Function1<GateElement, Unit>() {
            @Override
            public Unit invoke(GateElement element) {
                // These products also include the parent unicast in the paster id
                if ("A6C131".equals(element.pid) || "A6C132".equals(element.pid) || "A6C133".equals(element.pid)) {
                    GetSuiActivity.this.setSuiData(GetSuiActivity.this.mDataBeanList.get(GetSuiActivity.this.nowIndex).getGateway() + "_" + GetSuiActivity.this.mDataBeanList.get(GetSuiActivity.this.nowIndex).getUnicast() + "_" + element.unicast);
                    return null;
                }
                GetSuiActivity.this.setSuiData(GetSuiActivity.this.mDataBeanList.get(GetSuiActivity.this.nowIndex).getGateway() + "_" + element.unicast);
                return null;
            }
        });
    }

    /**
     * Rebuilds the channel list for the paster at nowIndex and does nothing while no pasters are
     * loaded.
     */
    private void setAdapter() {
        if (this.mDataBeanList.size() == 0) {
            return;
        }
        // With three pasters, a tap that moves nowIndex from 2 to 3 lands here and shows paster 0
        // again.
        if (this.nowIndex > this.mDataBeanList.size() - 1) {
            this.nowIndex = 0;
        }
        setTitle(this.mDataBeanList.get(this.nowIndex).getPasterName());
        String powerItems = this.mDataBeanList.get(this.nowIndex).getPowerItems();
        // powerItems holds a Java-escaped JSON array, so it is unescaped before Gson parses it
        // into GateElement objects.
        String json = StringEscapeUtils.unescapeJava(powerItems);
        Log.d(TAG, "setAdapter: ");
        List<GateElement> list = new Gson().fromJson(json, new TypeToken<List<GateElement>>() {
        }.getType());
        this.mList.clear();
        this.mList.addAll(list);
        // Each channel gets the paster's pid and unicast, so the on/off lookup below builds its id
        // the same way.
        for (GateElement gate : this.mList) {
            gate.pid = this.mDataBeanList.get(this.nowIndex).getPid();
            gate.parentUnicast = this.mDataBeanList.get(this.nowIndex).getUnicast();
            SuiAllBean.DataBean paster = this.mDataBeanList.get(this.nowIndex);
            String pasterId = ("A6C131".equals(gate.pid) || "A6C132".equals(gate.pid) || "A6C133".equals(gate.pid))
                    ? paster.getGateway() + "_" + paster.getUnicast() + "_" + gate.unicast
                    : paster.getGateway() + "_" + gate.unicast;
            for (DeviceJoinBean.DataBean joinBean : this.mDataBeanAllList) {
                // Matches each saved paster id against the full id built the same way as the
                // switch callback builds it.
                if (TextUtils.equals(joinBean.getPasterId(), pasterId)) {
                    // When several records share the id, the last one wins; with no match, the
                    // value parsed from JSON stays.
                    gate.onOff = joinBean.isSelect();
                }
            }
        }
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so changes made elsewhere show up.
        getData();
    }

    /**
     * Makes only the first delivered join result reset nowIndex; later refreshes keep the paster
     * the user moved to.
     */
    private boolean isFirst = true;

    /**
     * Posts one paster id with the user, product, equipment and button index as a JSON body; only
     * on success is the join state fetched again.
     */
    private void setSuiData(String pasterIds) {
        UpdateJoinBean updateJoinBean = new UpdateJoinBean();
        updateJoinBean.setUserId(this.userId);
        updateJoinBean.setPasterIds(pasterIds);
        updateJoinBean.setProductId(this.productId);
        updateJoinBean.setEquipmentId(this.equipmentId);
        updateJoinBean.setButIndex(this.btn);
        String json = new Gson().toJson(updateJoinBean);
        PostRequest<String> post = OkGo.post(this.setSuiUrl);
        post.upJson(json);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                // After an update the join state is fetched again, which refreshes the switches.
                GetSuiActivity.this.getAllData();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("TAG", "onError:" + response);
            }
        });
    }

    private void getData() {
        // Loads every paster for the user; the join records are requested only after this list is
        // in place.
        OkGo.<String>get(this.updateUrl).params("userId", this.userId).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                try {
                    String body = response.body();
                    SuiAllBean suiAllBean = new Gson().fromJson(body, SuiAllBean.class);
                    GetSuiActivity.this.mDataBeanList.clear();
                    GetSuiActivity.this.mDataBeanList.addAll(suiAllBean.getData());
                    // With no pasters, the empty view replaces the list and the cycle button, and
                    // the join records are not fetched.
                    if (GetSuiActivity.this.mDataBeanList.size() == 0) {
                        GetSuiActivity.this.rl_no_rc_home.setVisibility(View.VISIBLE);
                        GetSuiActivity.this.rv_groups.setVisibility(View.GONE);
                        GetSuiActivity.this.tvSui.setVisibility(View.GONE);
                        return;
                    }
                    GetSuiActivity.this.rv_groups.setVisibility(View.VISIBLE);
                    GetSuiActivity.this.rl_no_rc_home.setVisibility(View.GONE);
                    GetSuiActivity.this.tvSui.setVisibility(View.VISIBLE);
                    GetSuiActivity.this.getAllData();
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("TAG", "onError:" + response);
            }
        });
    }

    private String getPasterData(String str) {
        return str.split("_")[1];
    }

    private void getAllData() {
        // Join records are scoped by user, equipment, product and button index, so each button
        // keeps its own set.
        OkGo.<String>get(this.getUrl).params("userId", this.userId).params("equipmentId", this.equipmentId).params("productId", this.productId).params("index", this.btn).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                // The body travels to mHandler under code 635, where it is parsed and applied.
                Message m = new Message();
                m.what = 635;
                m.obj = response.body();
                GetSuiActivity.this.mHandler.sendMessage(m);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("TAG", "onError:" + response);
            }
        });
    }


    /**
     * Built during construction without an explicit Looper, so it runs on the thread that created
     * the activity.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 635:
                    String str = (String) msg.obj;
                    DeviceJoinBean deviceJoinBean = new Gson().fromJson(str, DeviceJoinBean.class);
                    GetSuiActivity.this.mDataBeanAllList.clear();
                    GetSuiActivity.this.mDataBeanAllList.addAll(deviceJoinBean.getData());
                    // Marks the cycle button as selected only when there is more than one paster
                    // to switch between.
                    GetSuiActivity.this.tvSui.setSelected(GetSuiActivity.this.mDataBeanList.size() > 1);
                    if (GetSuiActivity.this.mDataBeanList.size() > 0) {
                        if (GetSuiActivity.this.isFirst) {
                            GetSuiActivity.this.isFirst = false;
                            GetSuiActivity.this.nowIndex = 0;
                        }
                        GetSuiActivity.this.setAdapter();
                        return false;
                    }
                    return false;
                default:
                    return false;
            }
        }
    });
}
