/*
 * Steps through the user's gateway pasters one at a time and shows each paster's elements with
 * switches that bind them to, or unbind them from, one remote control. On resume, getData loads
 * the paster list. When that list is non-empty, getAllData loads the remote's current bindings and
 * hands the reply to mHandler, which calls setAdapter to render the paster at nowIndex. Each
 * element's switch state comes from matching its gateway_unicast id against those bindings.
 * Flipping a switch posts that id and, on success, reloads the bindings, so the switches are
 * redrawn from the server's reply.
 */
package com.example.rcui.irnew;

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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.adapter.WifiSuiRelateSetAdapter;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.GateElement;
import com.telink.ble.mesh.activity.bean.DeviceJoinBean;
import com.telink.ble.mesh.activity.bean.SuiAllBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.base.components.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.apache.commons.lang3.StringEscapeUtils;

public class RcGetSuiActivity extends TitleBarActivity {
    private static final String TAG = "GetSuiActivity";
    // Handler message code carrying the remote's join-binding data
    private static final int MSG_GET_JOIN = 635;
    private CommonTitleBar commonTitleBar;
    private WifiSuiRelateSetAdapter mAdapter;
        /**
         * Binding rows for this remote, refilled by each MSG_GET_JOIN reply and used to set
         * element switch states.
         */
        private List<DeviceJoinBean.DataBean> mDataBeanAllList;
    /**
     * Pasters from the gateway endpoint; nowIndex points into this list.
     */
    private List<SuiAllBean.DataBean> mDataBeanList;
    /**
     * Elements of the current paster, shared by reference with mAdapter.
     */
    private List<GateElement> mList;
    private RelativeLayout rl_no_rc_home;
    private RecyclerView rv_groups;

    private TextView tvSui;
    private TextView mTextView;
    private int remoteControlId;
    private final String updateUrl="https://prod.smarthome.example/api/home/gw/getGatewayDevicePasts";
    private final String setSuiUrl="https://prod.smarthome.example/api/home/rcc/rcJoinControlDataOperate";
    private final String getUrl="https://prod.smarthome.example/api/home/rcc/getRcJoinBindingData";
    /**
     * Handler code carrying the join-binding reply.
     */
    private final int changeData = 0;
    /**
     * Index of the paster on screen. It can run past the end after a click or a shorter reload,
     * and setAdapter wraps it back to 0.
     */
    private int nowIndex = 0;
    /**
     * Cleared after the first binding reply so that later reloads keep the paster the user moved
     * to.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sui);
        mDataBeanList=new ArrayList<>();
        mList=new ArrayList<>();
        mDataBeanAllList=new ArrayList<>();
        tvSui=findViewById(R.id.tvSui);
        rv_groups=findViewById(R.id.rv_group);
        rl_no_rc_home=findViewById(R.id.rl_no_rc_home);
        commonTitleBar = findViewById(R.id.ctb);
        remoteControlId = getIntent().getIntExtra("remoteControlId", 0);
        View rightImageButton = commonTitleBar.getRightImageButton();
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTextView=commonTitleBar.getCenterTextView();
       // The adapter renders mList directly, so setAdapter refills that list instead of building a
       // new one.
       mAdapter = new WifiSuiRelateSetAdapter(mList,"0");
        rv_groups.setLayoutManager(new LinearLayoutManager(this));
        rv_groups.setAdapter(mAdapter);

        tvSui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next paster; with three pasters, a click at index 2 makes nowIndex
                // 3, which setAdapter wraps to 0.
                nowIndex++;
                setAdapter();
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
        mAdapter.setSwitch(new Function1<GateElement, Unit>() {
                               @Override
                               public Unit invoke(GateElement gateElement) {
                                   // Builds the binding id from the current paster's gateway and
                                   // the element's unicast, so gateway "gw01" and unicast 3 give
                                   // "gw01_3", the same form matched in setAdapter.
                                   setSuiData(mDataBeanList.get(nowIndex).getGateway()+"_"+gateElement.unicast);
                                   return null;
                               }
                           });
    }

    private void setAdapter(){
        // With no pasters there is nothing to show, and this return also keeps get(nowIndex) below
        // in range.
        if (mDataBeanList.size()==0) {
            return;
        }
        if (nowIndex > mDataBeanList.size() - 1) {
            nowIndex = 0;
        }
        setTitle(mDataBeanList.get(nowIndex).getPasterName());
        // powerItems holds the element list as a string with Java escapes; unescapeJava turns it
        // back into plain JSON before Gson parses it into GateElement objects.
        String powerItems = StringEscapeUtils.unescapeJava(mDataBeanList.get(nowIndex).getPowerItems());
        Log.d(TAG, "setAdapter: ");
        List<GateElement> gateElementBeanList = new Gson().fromJson(powerItems, new TypeToken<List<GateElement>>(){}.getType());
        mList.clear();
        mList.addAll(gateElementBeanList);
        // Each element takes the paster's pid, then its onOff from the last matching binding; an
        // element with no binding keeps the onOff parsed from powerItems.
        for (GateElement gateElement : mList) {
            gateElement.pid= mDataBeanList.get(nowIndex).getPid();
            for (DeviceJoinBean.DataBean dataBean : mDataBeanAllList) {
                // Matches the whole "gateway_unicast" id of this paster's gateway and the element.
                if (TextUtils.equals(dataBean.getPasterId(), mDataBeanList.get(nowIndex).getGateway()+"_"+gateElement.unicast)){
                  gateElement.onOff=  dataBean.isSelect();
                }
            }
        }
      mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the chain: paster list, then bindings, then render.
        getData();
    }

    /**
     * Posts the toggle for one binding id, and on success re-fetches the bindings rather than
     * editing mList; an error is only logged.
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
                getAllData();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("TAG", "onError:" + response);
            }
        });
    }

    private final Handler mHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==MSG_GET_JOIN){
                String jsonStr = (String) msg.obj;
                DeviceJoinBean joinBean = new Gson().fromJson(jsonStr, DeviceJoinBean.class);
                mDataBeanAllList.clear();
                mDataBeanAllList.addAll(joinBean.getData());
                // The next-paster label is marked selected only when there is more than one paster
                // to step through.
                tvSui.setSelected(mDataBeanList.size() > 1);
                // Rendering needs at least one paster to index into.
                if (mDataBeanList.size()>0){
                    if(isFirst){
                        isFirst=false;
                        nowIndex=0;
                    }
                    setAdapter();
                }
            }
            return false;
        }
    });

    private void getData() {
        // Loads the user's gateway pasters. Only a non-empty result goes on to fetch bindings, so
        // with zero pasters the empty view shows and setAdapter is not reached from here.
        GetRequest<String> request = OkGo.<String>get(updateUrl).params("userId", UserZone.INSTANCE.getUserId(this));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                try {
                    String s = response.body();
                    SuiAllBean suiAllBean = new Gson().fromJson(s, SuiAllBean.class);
                    mDataBeanList.clear();
                    mDataBeanList.addAll(suiAllBean.getData());
                    if (mDataBeanList.size()==0){
                        rl_no_rc_home.setVisibility(View.VISIBLE);
                        rv_groups.setVisibility(View.GONE);
                    }else {
                        rv_groups.setVisibility(View.VISIBLE);
                        rl_no_rc_home.setVisibility(View.GONE);
                        getAllData();
                    }
                }catch (Exception e){

                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("TAG", "onError:" + response);
            }
        });
    }

    private String getPasterData(String data){
        return data.split("_")[1];
    }

    /**
     * Fetches this remote's bindings and passes the raw body to mHandler as MSG_GET_JOIN, where it
     * is parsed and rendered.
     */
    private void getAllData() {
        GetRequest<String> request = OkGo.<String>get(getUrl).params("userId", UserZone.INSTANCE.getUserId(this)).
        params("remoteControlId",remoteControlId);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                Message message=new Message();
                message.what=MSG_GET_JOIN;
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
}
