/*
 * Android settings screen that reads three camera settings from a FunDevice, shows them in two
 * seek bars and a toggle, and writes edited values back when the title bar's save text is tapped.
 * The device arrives as a sticky EventBus event. The volume and Camera.Param JSON go through raw
 * FunSDK calls that are answered in OnFunSDKResult, while the motion-detect config goes through
 * FunSupport and its listener callbacks. The parsed objects from the reads are kept in fields and
 * edited in place on save, so a save made before a read has answered skips that setting. The
 * loading dialog is closed by whichever answer comes first.
 */
package com.welvetro.mindor.business.camera;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.DetectMotion;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.idr.DevRingControlBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.welvetro.mindor.R;
import com.braderio.base.components.TitleBarActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommonActivity extends TitleBarActivity implements IFunSDKResult,
        SeekBar.OnSeekBarChangeListener, OnFunDeviceOptListener {
    /**
     * Set only by getFunDevice, yet onCreate dereferences it, so a FunDevice must already be
     * posted as a sticky event before this screen starts.
     */
    private FunDevice mFunDevice = null;
    private SeekBar sbVolume;
    private SeekBar sbScene;
    private TextView tvSwitch;

    private static final String TAG = "WenTest";
    /**
     * Starts at 0. FunSDK.GetId binds this activity as the result receiver, and the returned
     * handle is passed to every DevGet/DevSet call and released in onDestroy.
     */
    private int userId;

    private DevVolumeBean devVolumeBean;
    private DevRingControlBean devRingControl;
    /**
     * These hold the last volume and Camera.Param objects parsed from the device. Save edits only
     * the first list entry and sends the whole object back, so other fields go back as received.
     * Both stay null until their read answers.
     */
    private CameraVolume cameraVolume;
    private CameraParam cameraParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here delivers the sticky FunDevice synchronously, which must happen before
        // the config requests below read mFunDevice.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_camera_base_set);
        setTitle(getString(R.string.common_settings));

        sbVolume = findViewById(R.id.sb_volume);
        sbScene = findViewById(R.id.sb_scene);
        sbScene.setOnSeekBarChangeListener(this);
        sbVolume.setOnSeekBarChangeListener(this);
        tvSwitch = findViewById(R.id.tv_switch);
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSwitch.setSelected(!tvSwitch.isSelected());
            }
        });
        titleBar.getRightTextView().setText(getString(R.string.save));
        titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySave();
            }
        });
        loadingWithDialog();
        // The handle from GetId must exist before DevGetConfigByJson is called, and the answers to
        // these reads come back through OnFunSDKResult.
        userId = FunSDK.GetId(userId, this);
        FunSDK.DevGetConfigByJson(userId, mFunDevice.getDevSn(), "Camera.Param", 1024, -1, 5000, 0);
        FunSDK.DevGetConfigByJson(userId, mFunDevice.getDevSn(), "fVideo.Volume", 1024, -1, 5000, 1);
        // The listener is registered before the motion-detect request so that its
        // onDeviceGetConfig callbacks reach this activity.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Detect.MotionDetect", 0);
    }

    @Override
    protected void onDestroy() {
        // Unhooks from FunSupport, EventBus and FunSDK so that no callback reaches a destroyed
        // activity.
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        EventBus.getDefault().unregister(this);
        FunSDK.UnRegUser(userId);
        super.onDestroy();
    }

    /**
     * Writes each of the three settings only if its config was loaded. For example, a volume bar
     * at 60 sets both leftVolume and rightVolume to 60, and a Camera.Param object whose list is
     * empty is not sent at all.
     */
    private void trySave() {
        loadingWithDialog();
        if (cameraVolume != null && cameraVolume.getFVideoVolume() != null && cameraVolume.getFVideoVolume().size() > 0) {
            CameraVolume.FVideoVolumeBean bean = cameraVolume.getFVideoVolume().get(0);
            bean.setLeftVolume(sbVolume.getProgress());
            bean.setRightVolume(sbVolume.getProgress());
            // The volume JSON is sent under its own config name.
            FunSDK.DevSetConfigByJson(userId, mFunDevice.getDevSn(), "fVideo.Volume", new Gson().toJson(cameraVolume), -1, 5000, 0);
        }
        if(cameraParam != null && cameraParam.getCameraParamBeans() != null && cameraParam.getCameraParamBeans().size() > 0) {
            CameraParam.CameraParamBean bean = cameraParam.getCameraParamBeans().get(0);
            bean.setDncThr(sbScene.getProgress());
            FunSDK.DevSetConfigByJson(userId, mFunDevice.getDevSn(), "Camera.Param", new Gson().toJson(cameraParam), -1, 5000, 0);
        }
        // The motion-detect config is the copy cached on mFunDevice by requestDeviceConfig, and it
        // is null until that read succeeds.
        DetectMotion config = (DetectMotion) mFunDevice.getConfig("Detect.MotionDetect");
        if (config != null) {
            config.event.VoiceEnable = tvSwitch.isSelected();
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, config);
        }
    }

    /**
     * Because the subscription is sticky, a FunDevice posted before this screen opened is still
     * delivered at registration.
     */
    @Subscribe(sticky = true)
    public void getFunDevice(FunDevice device) {
        mFunDevice = device;
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        dismissLoadingDialog();
        Log.d(TAG, msgContent.str + "OnFunSDKResult: " + G.ToString(msgContent.pData));
        switch (message.what) {
            case 5128:
                if (StringUtils.contrast("Consumer.DevRingControl", msgContent.str)) {
                    // A negative arg1 marks a failed read, which leaves the toggle unchanged.
                    if (message.arg1 >= 0) {
                        HandleConfigData handleConfigData = new HandleConfigData();
                        if (handleConfigData.getDataObj(G.ToString(msgContent.pData), DevRingControlBean.class)) {
                            devRingControl = (DevRingControlBean) handleConfigData.getObj();
                            if (devRingControl != null) {
                                tvSwitch.setSelected(devRingControl.isEnable());
                            }
                        }
                    }
                } else if (StringUtils.contrast("fVideo.Volume", msgContent.str)) {
                    //获取转换实体对象
                    try {
                        // Parse errors are swallowed, and the seek bar then keeps its current
                        // position. The bar shows only the left channel, since save writes the
                        // same value to both channels.
                        cameraVolume = new Gson().fromJson(G.ToString(msgContent.pData), CameraVolume.class);
                        if (cameraVolume != null && cameraVolume.getFVideoVolume() != null && cameraVolume.getFVideoVolume().size() > 0) {
                            CameraVolume.FVideoVolumeBean bean = cameraVolume.getFVideoVolume().get(0);
                            sbVolume.setProgress(bean.getLeftVolume());
                        }
                    } catch (Exception e) {
                    }
                } else if (StringUtils.contrast("Camera.Param", msgContent.str)) {
                    try {
                        // Handled the same way as volume: the first Camera.Param entry's DncThr
                        // drives sbScene, and malformed JSON leaves the bar as it is.
                        cameraParam = new Gson().fromJson(G.ToString(msgContent.pData), CameraParam.class);
                        if (cameraParam != null && cameraParam.getCameraParamBeans() != null && cameraParam.getCameraParamBeans().size() > 0) {
                            CameraParam.CameraParamBean bean = cameraParam.getCameraParamBeans().get(0);
                            sbScene.setProgress(bean.getDncThr());
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            // Write results show a success or failure toast only for these two names, so the
            // fVideo.Volume write gets no toast here.
            case 5129:
                if (StringUtils.contrast("Consumer.DevRingControl", msgContent.str)) {
                    Toast.makeText(CommonActivity.this, message.arg1 < 0 ? R.string.set_config_f : R.string.set_config_s, Toast.LENGTH_SHORT).show();
                } else if (StringUtils.contrast("Camera.Param", msgContent.str)) {
                    Toast.makeText(CommonActivity.this, message.arg1 < 0 ? R.string.set_config_f : R.string.set_config_s, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return 0;
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String s, int i) {
        dismissLoadingDialog();
        refreshAlarmConfig();
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
        ToastUtils.showShort(FunError.getErrorStr(errCode));
        dismissLoadingDialog();
    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String s) {
        dismissLoadingDialog();
        refreshAlarmConfig();
    }

    /**
     * Reads VoiceEnable from the config cached on mFunDevice. If no config is cached, the toggle
     * keeps its state.
     */
    private void refreshAlarmConfig() {
        DetectMotion config = (DetectMotion) mFunDevice.getConfig("Detect.MotionDetect");
        if (config != null) {
            tvSwitch.setSelected(config.event.VoiceEnable);
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String s, Integer errCode) {
        ToastUtils.showShort(FunError.getErrorStr(errCode));
        dismissLoadingDialog();
    }

    /**
     * The device option, login, file list and info callbacks exist only to satisfy the listener
     * interface and do nothing here.
     */
    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String s) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String s, Integer integer) {

    }

    /**
     * Seek bar moves are not handled live, and progress is read only in trySave.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] h264_dvr_file_data) {

    }

    @Override
    public void onDeviceFileListGetFailed(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }
}
