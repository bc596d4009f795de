/*
 * Shows and toggles a device's "General.OneKeyMaskVideo" setting through FunSDK JSON config calls.
 * The device arrives as a sticky EventBus FunDevice event, which EventBus delivers during register
 * in onCreate, so mFunDevice is set before the first DevGetConfigByJson request. Replies come back
 * in OnFunSDKResult, which fills opOneKeyMaskVideoBean and the switch state. Each tap flips the
 * switch and sends the bean back to the device.
 */
package com.welvetro.mindor.business.camera;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.config.OPOneKeyMaskVideoBean;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.welvetro.mindor.R;
import com.braderio.base.components.TitleBarActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraOneKeyActivity extends TitleBarActivity implements IFunSDKResult {

	private int userId;
	private FunDevice mFunDevice;
	private OPOneKeyMaskVideoBean opOneKeyMaskVideoBean;
	private TextView tvSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_one_key);
		tvSwitch = findViewById(R.id.tv_switch);
		EventBus.getDefault().register(this);
		// Registers this activity as the SDK result receiver. The returned id is used in every
		// later config call and is released with UnRegUser in onDestroy.
		userId = FunSDK.GetId(userId, this);
		tvSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until a get reply has produced the bean, so nothing is sent
				// before the current value is known.
				if (opOneKeyMaskVideoBean == null) {
					return;
				}
				tvSwitch.setSelected(!tvSwitch.isSelected());
				if (opOneKeyMaskVideoBean != null) {
					opOneKeyMaskVideoBean.setEnable(tvSwitch.isSelected());
				}
				FunSDK.DevSetConfigByJson(userId, mFunDevice.getDevSn(),
						"General.OneKeyMaskVideo",
						HandleConfigData
								.getSendData(
										HandleConfigData.getFullName("General.OneKeyMaskVideo", 0),
										"0x08", opOneKeyMaskVideoBean), 0, 5000, 0);
			}
		});
		FunSDK.DevGetConfigByJson(userId, mFunDevice.getDevSn(),
				"General.OneKeyMaskVideo", 0x1000, 0, 5000, 0);
		loadingWithDialog();
	}

	@Subscribe(sticky = true)
	public void getFunDevice(FunDevice device) {
		mFunDevice = device;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		FunSDK.UnRegUser(userId);
		super.onDestroy();
	}

	@Override
	public int OnFunSDKResult(Message message, MsgContent msgContent) {
		// Runs for every reply, including set replies, so the loading dialog closes after
		// whichever result arrives first.
		dismissLoadingDialog();
		switch (message.what) {
			case 5128://设备返回配置信息(Json格式)
				// A negative result on the get reply is treated as an unsupported device, and the
				// screen closes.
				if (message.arg1 < 0) {
					Toast.makeText(CameraOneKeyActivity.this, R.string.not_support, Toast.LENGTH_LONG).show();
					finish();
					break;
				}

				// The reply is parsed only when it names this config and carries data. If parsing
				// fails, the bean stays null and taps keep being ignored.
				if (StringUtils.contrast(msgContent.str, "General.OneKeyMaskVideo") && msgContent.pData != null) {
					HandleConfigData<OPOneKeyMaskVideoBean> oneKeyMaskVideoJson = new HandleConfigData<OPOneKeyMaskVideoBean>();
					if (oneKeyMaskVideoJson.getDataObj(G.ToString(msgContent.pData), OPOneKeyMaskVideoBean.class)) {
						opOneKeyMaskVideoBean = oneKeyMaskVideoJson.getObj();
						if (opOneKeyMaskVideoBean != null) {
							tvSwitch.setSelected(opOneKeyMaskVideoBean.isEnable());
						}
					}
				}
				break;
			case 5129://设备设置配置信息(Json格式)
				if (message.arg1 < 0) {
					Toast.makeText(CameraOneKeyActivity.this, R.string.set_config_f, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CameraOneKeyActivity.this, R.string.set_config_s, Toast.LENGTH_SHORT).show();
				}
				break;
		}
		return 0;
	}
}
