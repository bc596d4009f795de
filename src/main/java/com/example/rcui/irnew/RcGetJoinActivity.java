/*
 * Lists the devices that can be joined to one remote control and lets the user flip each binding
 * or drop them all at once. Every resume reloads the rows from the server into mDataBeanList,
 * which the adapter shares by reference. A row tap flips its flag locally and posts the toggle,
 * while the unbind-all button sends a delete after confirmation. Both replies go through mHandler,
 * which reloads the list when the parsed code is 200, so the server's state replaces the local
 * flip.
 */
package com.example.rcui.irnew;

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
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.widget.ConfirmDialog;
import com.welvetro.mindor.common.UserZone;
import com.telink.ble.mesh.activity.bean.DeviceJoinBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.base.components.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class RcGetJoinActivity extends TitleBarActivity {
    // Handler message codes for the unbind-all and single-toggle responses
    private static final int MSG_SUI_DELETE = 689;
    private static final int MSG_SUI_UPDATE = 691;

    private CommonTitleBar commonTitleBar;
    private RecyclerView rvRelate;
    private RcGroupJoinAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so it is refilled in place rather than reassigned and the
     * adapter keeps seeing the same list.
     */
    private List<DeviceJoinBean.DataBean> mDataBeanList;
    private LinearLayout rl_no_rc_home;
    private TextView tvRelateRoom;
    private RecyclerView rvRelateRoom;
    private TextView tvRelate;
    /**
     * Read from the launching intent, 0 when the extra is absent, and sent with every request made
     * here.
     */
    private int remoteControlId;
    private final String getUrl="https://prod.smarthome.example/api/home/rcc/getRcJoinBindingData";
    private final String deleteUrl="https://prod.smarthome.example/api/home/rcc/unbindingRcJoinControlData";
    private final String setSuiUrl="https://prod.smarthome.example/api/home/rcc/rcJoinControlDataOperate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_sui_relate);
        mDataBeanList=new ArrayList<>();
        commonTitleBar=findViewById(R.id.ctb);
        rl_no_rc_home=findViewById(R.id.rl_no_rc_home);
        tvRelateRoom=findViewById(R.id.tvRelateRoom);
        tvRelate=findViewById(R.id.tvRelate);
        rvRelateRoom=findViewById(R.id.rvRelateRoom);
        rvRelate=findViewById(R.id.rvRelate);
        // The room heading, room list and relate label stay hidden on this screen; only rvRelate
        // and the empty view are switched later.
        tvRelate.setVisibility(View.GONE);
        tvRelateRoom.setVisibility(View.GONE);
        rvRelateRoom.setVisibility(View.GONE);
        remoteControlId = getIntent().getIntExtra("remoteControlId", 0);
        setTitle("设备关联");
        mAdapter=new RcGroupJoinAdapter(this,mDataBeanList);
        rvRelate.setLayoutManager(new LinearLayoutManager(this));
        rvRelate.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                System.out.println(position);
                DeviceJoinBean.DataBean bean = mDataBeanList.get(position);
                // The flag is flipped and redrawn at once so the tap shows immediately; a
                // successful server reply later triggers a full reload that overwrites it.
                bean.setSelect(!bean.isSelect());
                mAdapter.notifyDataSetChanged();
                System.out.println(mDataBeanList);
                // The bean's pasterId names the binding the server should toggle.
                setSuiData(mDataBeanList.get(position).getPasterId());
            }
        });
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                if (action==CommonTitleBar.ACTION_LEFT_BUTTON){
                    finish();
                }
            }
        });
        TextView textView = commonTitleBar.getRightTextView();
        textView.setText("一键解绑");
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.Companion.newInstance().setTitle("是否一键解绑所有关联？").
                        setContent("解绑后，所有关联数据将无法恢复").
                        setOk("取消").setCancel("确定").setListen(new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean aBoolean) {
                                // getDelete runs only when the dialog passes false to this
                                // callback.
                                if (!aBoolean) {
                                    getDelete();
                                }
                                // Returning null satisfies the Kotlin Unit return type when the
                                // function is implemented from Java.
                                return null;
                            }
                        }).show(getSupportFragmentManager(),"");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers both the first display after onCreate and any return from another
        // screen.
        getData();
    }

    /**
     * Posts userId, the tapped pasterId and this remote's id as JSON; the raw reply body is
     * forwarded to mHandler as MSG_SUI_UPDATE, and a failed request is only logged, leaving the
     * locally flipped flag on screen until the next reload.
     */
    private void setSuiData(String pasterIds) {
        UpdateRcSuiBean bean=new UpdateRcSuiBean();
        bean.setUserId(UserZone.INSTANCE.getUserId(this));
        bean.setPasterId(pasterIds);
        bean.setRemoteControlId(remoteControlId);
        Gson gson = new Gson();
        String s = gson.toJson(bean);
        PostRequest<String> request = OkGo.<String>post(setSuiUrl).upJson(s);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                Message message=new Message();
                message.what=MSG_SUI_UPDATE;
                message.obj=response.body();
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
     * Built with the Handler(Callback) constructor, so it is bound to the Looper of the thread
     * that creates the activity, and posted replies are handled there in order.
     */
    private final Handler mHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==MSG_SUI_DELETE){
                String jsonStr = (String) msg.obj;
                // The reply is read only for its code: 200 reloads the list, and any other code
                // leaves the screen as it is.
                DeleteRcBean deleteRcBean = new Gson().fromJson(jsonStr, DeleteRcBean.class);
                int code = deleteRcBean.getCode();
                System.out.println(code);
                if (code==200){
                    getData();
                }
            }else if (msg.what==MSG_SUI_UPDATE){
                String jsonStr = (String) msg.obj;
                // Same check as the delete branch: on success the list is re-fetched so each row's
                // flag matches the server.
                DeleteRcBean deleteRcBean = new Gson().fromJson(jsonStr, DeleteRcBean.class);
                int code = deleteRcBean.getCode();
                System.out.println(code);
                if (code==200){
                    getData();
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    private void getDelete() {
        // Removes every binding of this remote in one request; the result comes back through
        // MSG_SUI_DELETE.
        DeleteRequest<String> request = OkGo.<String>delete(deleteUrl).params("remoteControlId", remoteControlId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                Message message=new Message();
                message.what=MSG_SUI_DELETE;
                message.obj=response.body();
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
     * Fetches the bindings for this user and remote, then replaces the shared list and chooses
     * between showing the list and the empty view.
     */
    private void getData() {
        GetRequest<String> request = OkGo.<String>get(getUrl).params("userId", UserZone.INSTANCE.getUserId(this)).params("remoteControlId", remoteControlId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                try {
                    String s = response.body();
                    DeviceJoinBean deviceJoinBean = new Gson().fromJson(s, DeviceJoinBean.class);
                    // Copying into newData first means a null data array throws before
                    // mDataBeanList is cleared, so the old rows stay and the catch below runs.
                    List<DeviceJoinBean.DataBean> newData = new ArrayList<>(deviceJoinBean.getData());
                    mDataBeanList.clear();
                    mDataBeanList.addAll(newData);
                    System.out.println(mDataBeanList);
                    // Needed because the list was changed in place, outside the adapter.
                    mAdapter.notifyDataSetChanged();
                    // For example, zero rows hides rvRelate and shows the empty view, while three
                    // rows does the opposite.
                    if (mDataBeanList.isEmpty()){
                        rvRelate.setVisibility(View.GONE);
                        rl_no_rc_home.setVisibility(View.VISIBLE);
                    }else {
                        rvRelate.setVisibility(View.VISIBLE);
                        rl_no_rc_home.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    // A parse failure shows the empty view but leaves rvRelate's visibility as it
                    // was.
                    rl_no_rc_home.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("TAG", "onError:" + response);
                // A network failure only shows a short toast; the current rows remain.
                ToastUtils.showShort("网络错误");
            }
        });
    }
}
