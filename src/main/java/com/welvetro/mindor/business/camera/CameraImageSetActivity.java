/*
 * Lets the user view and change a camera's picture flip and mirror settings through two spinners.
 * The device arrives as a sticky EventBus FunDevice. The activity then requests the "Camera.Param"
 * config through FunSupport, and the FunSupport device callbacks fill the spinners from the
 * device's config cache. Pressing the title bar's save text writes the spinner choices into the
 * cached CameraParam and sends it to the device. The set-success callback then refreshes the
 * spinners from the cache. In both spinners, position 0 means the feature is on and position 1
 * means off.
 */
package com.welvetro.mindor.business.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.blankj.utilcode.util.ToastUtils;
import com.example.common.DeviceConfigType;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.CameraParam;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.welvetro.mindor.R;
import com.braderio.base.components.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraImageSetActivity extends TitleBarActivity implements AdapterView.OnItemSelectedListener, OnFunDeviceOptListener {
    private static final String TAG = "WenTest";

    private Spinner mSpannerUpDown;
    private Spinner mSpannerLeftRight;

    /**
     * Set by getFunDevice from the sticky event; if no FunDevice was posted it stays null and
     * tryGetCameraConfig sends nothing.
     */
    private FunDevice mFunDevice = null;
    /**
     * Config names this screen loads and waits for; isAllConfigGetted and isCurrentUsefulConfig
     * both check against this list.
     */
    private final String[] DEV_CONFIGS = new String[]{
            "Camera.Param",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first delivers any sticky FunDevice at once, so mFunDevice is already set
        // when tryGetCameraConfig runs at the end of onCreate.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_camera_img_set);
        setTitle(getString(R.string.common_settings));

        mSpannerUpDown = (Spinner)findViewById(R.id.mSpinnerUpDown);
        mSpannerLeftRight = (Spinner)findViewById(R.id.mSpinnerLeftRight);

        titleBar.getRightTextView().setText(getString(R.string.save));

        // Both spinners use the same option list, and the code treats index 0 as enabled and index
        // 1 as disabled when saving and refreshing.
        String[] overwriteOptions = getResources().getStringArray(R.array.device_setup_over_write);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.right_spinner_item, overwriteOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpannerUpDown.setAdapter(adapter);
        mSpannerUpDown.setOnItemSelectedListener(this);

        adapter = new ArrayAdapter<String>(this, R.layout.right_spinner_item, overwriteOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpannerLeftRight.setAdapter(adapter);
        mSpannerLeftRight.setOnItemSelectedListener(this);
        // From here on this activity receives get and set results for whatever device FunSupport
        // reports, which is why the success callbacks compare device ids.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);

        titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySaveCameraConfig();
            }
        });

        // Requested last, after both listeners are registered, so the result callbacks can reach
        // this activity.
        tryGetCameraConfig();
    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed so later callbacks no longer reach the finished activity.
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps spinner position 0 to true and any other position to false for both flip and mirror,
     * then sends the whole cached CameraParam; nothing happens if the config has not been loaded
     * yet. The loading dialog is closed by onDeviceSetConfigSuccess or onDeviceSetConfigFailed.
     */
    private void trySaveCameraConfig() {
        CameraParam config = (CameraParam)mFunDevice.getConfig("Camera.Param");
        if (config != null) {
            loadingWithDialog();
            config.setPictureFlip(mSpannerUpDown.getSelectedItemPosition() == 0);
            List<String> ops = new ArrayList<>();
            config.setPictureMirror(mSpannerLeftRight.getSelectedItemPosition() == 0);
            synchronized (ops) {
                ops.add(config.getConfigName());
            }
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, config);
        }
    }

    /**
     * Clears each cached config before requesting it, so isAllConfigGetted only sees fresh
     * results. Names that contains() finds in DeviceConfigType.DeviceConfigCommon are requested
     * device-wide, and those in DeviceConfigByChannel for mFunDevice.CurrChannel; a name in
     * neither is cleared but not requested.
     */
    private void tryGetCameraConfig() {
        if (mFunDevice != null) {
            loadingWithDialog();
            for (String config : DEV_CONFIGS) {
                mFunDevice.invalidConfig(config);
                if (contains(DeviceConfigType.DeviceConfigCommon, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config);
                } else if(contains(DeviceConfigType.DeviceConfigByChannel, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config, mFunDevice.CurrChannel);
                }
            }
        }
    }

    /**
     * True only when every name in DEV_CONFIGS has a cached value; with the single entry here,
     * that means Camera.Param has arrived.
     */
    private boolean isAllConfigGetted() {
        for (String config : DEV_CONFIGS) {
            if (mFunDevice.getConfig(config) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sticky subscriber: receives the last posted FunDevice, including one posted before this
     * activity registered.
     */
    @Subscribe(sticky = true)
    public void getFunDevice(FunDevice funDevice) {
        mFunDevice = funDevice;
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()
                && isCurrentUsefulConfig(configName)) {
            if (isAllConfigGetted()) {
                dismissLoadingDialog();
            }
            refreshCameraConfig();
        }
    }

    /**
     * Selects index 0 for true and 1 for false, the inverse of the mapping in trySaveCameraConfig.
     */
    private void refreshCameraConfig() {
        CameraParam config = (CameraParam)mFunDevice.getConfig("Camera.Param");
        if (config != null) {
            mSpannerUpDown.setSelection(config.getPictureFlip() ? 0 : 1);
            mSpannerLeftRight.setSelection(config.getPictureMirror() ? 0 : 1);
        }
    }

    private boolean isCurrentUsefulConfig(String configName) {
        for (int i = 0; i < DEV_CONFIGS.length; ++i) {
            if (DEV_CONFIGS[i].equals(configName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {
        dismissLoadingDialog();
        ToastUtils.showShort(FunError.getErrorStr(errCode));
    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()) {
            dismissLoadingDialog();
            refreshCameraConfig();
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
        dismissLoadingDialog();
        ToastUtils.showShort(FunError.getErrorStr(errCode));
    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String option) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode) {

    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] h264_dvr_file_datas) {

    }

    @Override
    public void onDeviceFileListGetFailed(FunDevice funDevice) {

    }

    /**
     * Selection changes are not acted on here; the save handler reads the spinner positions
     * directly.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
