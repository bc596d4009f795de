/*
 * Loads the current user's infrared equipment list and shows it as a tappable list, or an
 * empty-state view when there is nothing to show. getListData sends an OkGo GET with the user id,
 * and the success callback forwards the raw body as a Message to mHandler. The handler parses it
 * with Gson, refills meDevices and binds a new adapter. Tapping a row opens RcStyleDeviceActivity
 * with that row's ids. The activity is registered on the default EventBus from onCreate to
 * onDestroy, and an IrAddEnd event closes it.
 */
package com.example.rcui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welvetro.mindor.R;
import com.welvetro.mindor.common.ExtrasKt;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.IrAddEnd;
import com.welvetro.mindor.share.IrEquipmentBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RcSelectorActivity extends AppCompatActivity {

    /**
     * Shared with the adapter and read again by index in the click listener, so the row positions
     * and the list contents must stay in step.
     */
    private List<Device> meDevices;
    private CommonTitleBar commonTitleBar;
    private RecyclerView gv_devices;
    private final String url = "https://service.example/api/app/dc/getIrEquipment";
    /**
     * Set in getListData and later copied into each launch Intent, so clicks send the id that was
     * used for the request.
     */
    private String userId = "";
    private LinearLayout llNoDevice;
    private RcListAdapterShare mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rc_device);
        EventBus.getDefault().register(this);
        gv_devices = findViewById(R.id.rv_online_devices);
        commonTitleBar = findViewById(R.id.gj_commonTitle_online_device);
        llNoDevice = findViewById(R.id.ll_no_device);
        meDevices = new ArrayList<>();
        // The request is asynchronous, so the list is filled later, when mHandler receives the
        // response.
        getListData();
        commonTitleBar.setListener((v, action, extra) -> {
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) finish();
        });

    }


    private void getListData() {
        userId = UserZone.INSTANCE.getUserId(this);
        // On success the body is handed to mHandler. On error it is only logged, so the list and
        // the empty-state view keep their current state.
        OkGo.<String>get(url).params("userId", userId).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "getListData:onViewClick:" + response.body());
                Message msg = new Message();
                // This tag must equal the value that mHandler checks, or the message is ignored.
                msg.what = 0x12f;
                msg.obj = response.body();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("TAG", "onError:" + response);
            }
        });
    }

    /**
     * Built during field initialisation, so it is bound to the creating thread's looper, and
     * parsing and view updates run there. Returning false lets the Handler's own handleMessage run
     * as well.
     */
    private final Handler mHandler = new Handler(msg -> {
        if (msg.what == 0x12f) {
            try {
                String json = (String) msg.obj;
                IrEquipmentBean mListBean = new Gson().fromJson(json, IrEquipmentBean.class);
                // The list is cleared before adding, so a repeated response replaces the rows
                // instead of appending to them.
                if (!meDevices.isEmpty()) {
                    meDevices.clear();
                }
                meDevices.addAll(mListBean.getData());
                // For example, an empty data array leaves size 0 and shows the no-device view.
                // Three items hide it.
                if (meDevices.size() == 0) {
                    llNoDevice.setVisibility(View.VISIBLE);
                }else {
                    llNoDevice.setVisibility(View.GONE);
                }
                // A new adapter is created for each response and wraps the same meDevices
                // instance.
                mAdapter = new RcListAdapterShare(this, meDevices, ExtrasKt.getMapShareOff());
                gv_devices.setLayoutManager(new LinearLayoutManager(this));
                gv_devices.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(position -> {
                    Intent intent = new Intent(this,RcStyleDeviceActivity.class);
                    intent.putExtra("equipmentId",meDevices.get(position).getEquipmentId());
                    intent.putExtra("userId",userId);
                    intent.putExtra("productId",meDevices.get(position).getProductId());
                    startActivity(intent);
                });
            }catch (Exception e){
                // Any failure in parsing or filling the list, such as a body that is not valid
                // JSON, falls back to showing the empty-state view.
                llNoDevice.setVisibility(View.VISIBLE);
            }
        }
        return false;
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Any IrAddEnd posted on the default bus closes this screen.
     */
    @Subscribe
    public void addIrListen(IrAddEnd saveEnd) {
       finish();
    }
}
