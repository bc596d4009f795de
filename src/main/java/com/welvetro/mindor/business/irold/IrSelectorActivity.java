/*
 * Shows the user's IR equipment list fetched from a remote endpoint and lets the user pick one to
 * continue to IrStyleDeviceActivity. onCreate reads the isDiy extra and starts the request. The
 * success callback hands the raw body to mHandler under code 303, where it is parsed into
 * meDevices and bound to a new adapter. The activity stays registered on EventBus from onCreate to
 * onDestroy and closes itself when an IrAddEnd event arrives.
 */
package com.welvetro.mindor.business.irold;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.rcui.RcListAdapterShare;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welvetro.mindor.R;
import com.welvetro.mindor.common.ExtrasKt;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.IrAddEnd;
import com.welvetro.mindor.share.BaseRecyclerShareViewAdapter;
import com.welvetro.mindor.share.IrEquipmentBean;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.base.components.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IrSelectorActivity extends BaseActivity {

	private RecyclerView gv_devices;
	private CommonTitleBar commonTitleBar;
	/**
	 * Backing list for the adapter, refilled in place on each response so item clicks index the
	 * same list the adapter shows.
	 */
	private List<Device> meDevices;

	private LinearLayout llNoDevice;
	private RcListAdapterShare mAdapter;

	private final String url = "https://prod.vendor.example/api/vendor/dc/getIrEquipment";
	private final String userId = "";
	/**
	 * Copied from the launching intent and forwarded unchanged to the next screen.
	 */
	private boolean isDiy = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rc_device);
		EventBus.getDefault().register(this);
		gv_devices                  = findViewById(R.id.rv_online_devices);
		commonTitleBar    = findViewById(R.id.rc_title_id);
		llNoDevice        = findViewById(R.id.ll_no_device);
		// A missing extra defaults to false.
		isDiy     = getIntent().getBooleanExtra("isDiy", false);
		meDevices                   = new ArrayList<>();
		getListData();
		commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
			@Override
			public void onClicked(View v, int action, String extra) {
				switch (action) {
					case CommonTitleBar.ACTION_LEFT_BUTTON:
						finish();
						break;
				}
			}
		});

	}

	/**
	 * Sends a GET with the current user's id as the userId query parameter. Failures are only
	 * logged, so on error the list stays as it was and the empty view is not shown.
	 */
	private void getListData(){
		OkGo.<String>get(url)
				.params("userId", UserZone.INSTANCE.getUserId(this))
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						Log.e("TAG", "getListData:onViewClick:" + response.body());
						// The body goes through mHandler rather than being handled here, so
						// parsing and view updates run on the thread that created mHandler, which
						// is the one that constructed the activity.
						Message message = new Message();
						message.what = 303;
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
	 * Handles only code 303 and ignores any other message.
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 303) {
				try {
					String result = (String) msg.obj;
					// Malformed JSON, a null body or null data all throw here or at addAll and
					// land in the catch, which shows the no-device view instead.
					IrEquipmentBean deviceBean = new Gson().fromJson(result, IrEquipmentBean.class);
					if(!meDevices.isEmpty()){
						meDevices.clear();
					}
					meDevices.addAll(deviceBean.getData());
					// An empty result shows the placeholder: data [] gives size 0 and VISIBLE.
					if(meDevices.size() == 0){
						llNoDevice.setVisibility(View.VISIBLE);
					}else {
						llNoDevice.setVisibility(View.GONE);
					}
					// Every response sets a new adapter and layout manager rather than updating
					// the existing ones.
					mAdapter = new RcListAdapterShare(IrSelectorActivity.this, meDevices, ExtrasKt.getMapShareOff());
					gv_devices.setLayoutManager(new LinearLayoutManager(IrSelectorActivity.this));
					gv_devices.setAdapter(mAdapter);
					mAdapter.setOnItemClickListener(new BaseRecyclerShareViewAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(int i) {
							// Posted sticky so that a subscriber registering after the next
							// activity starts still receives the chosen Device.
							EventBus.getDefault().postSticky(meDevices.get(i));
							Intent intent = new Intent(IrSelectorActivity.this, IrStyleDeviceActivity.class);
							intent.putExtra("equipmentId",meDevices.get(i).getEquipmentId());
							intent.putExtra("userId",userId);
							intent.putExtra("productId",meDevices.get(i).getProductId());
							intent.putExtra("isDiy",isDiy);
							startActivity(intent);
						}
					});
				} catch (Exception e) {
					llNoDevice.setVisibility(View.VISIBLE);
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	@Subscribe
	public void addIrListen(IrAddEnd irend) {
		// Any IrAddEnd posted while this screen is registered closes it.
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
