/*
 * Shows a camera's storage totals and lets the user choose whether recording overwrites old data
 * or stops when storage is full. It also formats the device's storage one partition at a time. The
 * device arrives as a sticky EventBus FunDevice; onCreate then requests "StorageInfo" and
 * "General.General" through FunSupport, and onDeviceGetConfigSuccess fills the text views and
 * spinner from the device's config cache. Saving writes the overwrite choice into the cached
 * GeneralGeneral and sends it. Formatting sends one OPStorageManager "Clear" request per
 * partition, chained through onDeviceSetConfigSuccess, and reloads the storage info after the last
 * one.
 */
package com.welvetro.mindor.business.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.basic.G;
import com.blankj.utilcode.util.ToastUtils;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.GeneralGeneral;
import com.lib.funsdk.support.config.OPStorageManager;
import com.lib.funsdk.support.config.StorageInfo;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.FileUtils;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.welvetro.mindor.R;
import com.braderio.base.components.TitleBarActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraMemSetActivity extends TitleBarActivity implements IFunSDKResult, View.OnClickListener,
        AdapterView.OnItemSelectedListener, OnFunDeviceOptListener {
    private static final String TAG = "WenTest";

    /**
     * Id returned by FunSDK.GetId for this IFunSDKResult handler; it is released with
     * FunSDK.UnRegUser in onDestroy.
     */
    private int userId;
    private FunDevice mFunDevice = null;
    private TextView mTextStorageCapacity = null;
    private TextView mTextStorageRecord = null;
    private TextView mTextStorageSnapshot = null;
    private TextView mTextStorageRemain = null;
    private RelativeLayout mBtnFormat = null;
    private Spinner mSpanner;

    /**
     * Both configs must be cached before a load closes the loading dialog.
     */
    private final String[] DEV_CONFIGS = new String[]{
      "StorageInfo",
      "General.General",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before tryGetStorageConfig lets any sticky FunDevice set mFunDevice first;
        // without one, nothing is requested.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_camera_mem__set);
        setTitle(getString(R.string.device_setup_storage));
        titleBar.getRightTextView().setText(getString(R.string.save));

        // Passes the current field value (0 on first creation) with this as the result handler;
        // OnFunSDKResult then receives the SDK messages for this id.
        userId = FunSDK.GetId(userId, this);
        mTextStorageCapacity = (TextView)findViewById(R.id.textStorageCapacity);
        mTextStorageRecord = (TextView)findViewById(R.id.textStorageRecord);
        mTextStorageSnapshot = (TextView) findViewById(R.id.textStorageSnapshot);
        mTextStorageRemain = (TextView)findViewById(R.id.textStorageRemain);
        mBtnFormat = (RelativeLayout)findViewById(R.id.rl_format);
        mSpanner = (Spinner)findViewById(R.id.mSpinnerOverWrite);

        mBtnFormat.setOnClickListener(this);

        String[] overwriteOptions = getResources().getStringArray(R.array.device_setup_over_write);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.right_spinner_item, overwriteOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpanner.setAdapter(adapter);
        mSpanner.setOnItemSelectedListener(this);
        // From here on the activity hears results for every device FunSupport reports, so the
        // success callbacks compare device ids.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);

        // Runs after both listener registrations so the get results can reach
        // onDeviceGetConfigSuccess.
        tryGetStorageConfig();
        titleBar.getRightTextView().setText(getString(R.string.save));
        titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 of the overwrite spinner means overwrite old recordings; any other
                // position means stop recording.
                trySetOverWrite(mSpanner.getSelectedItemPosition() == 0);
            }
        });
    }

    /**
     * Does nothing when General.General is not cached yet. Otherwise it changes only the overwrite
     * field of the cached config and sends the whole object; onDeviceSetConfigSuccess or
     * onDeviceSetConfigFailed closes the dialog.
     */
    private void trySetOverWrite(boolean overWrite) {
        Log.d(TAG, "trySetOverWrite: " + overWrite);
        GeneralGeneral config = (GeneralGeneral)mFunDevice.getConfig("General.General");
        if (config != null) {
            loadingWithDialog();
            if (overWrite) {
                config.setOverWrite(GeneralGeneral.OverWriteType.OverWrite);
            } else {
                config.setOverWrite(GeneralGeneral.OverWriteType.StopRecord);
            }
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, config);
        }
    }

    @Override
    protected void onDestroy() {
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        EventBus.getDefault().unregister(this);
        FunSDK.UnRegUser(userId);
        super.onDestroy();
    }

    /**
     * Clears each cached config first so isAllConfigGetted waits for fresh results; both are
     * requested device-wide, not per channel. Also called after the last format step to reload the
     * new sizes.
     */
    private void tryGetStorageConfig() {
        if (mFunDevice != null) {
            loadingWithDialog();
            for (String config : DEV_CONFIGS) {
                mFunDevice.invalidConfig(config);
                FunSupport.getInstance().requestDeviceConfig(mFunDevice, config);
            }
        }
    }

    @Subscribe(sticky = true)
    public void getFunDevice(FunDevice funDevice) {
        mFunDevice = funDevice;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Log.d(TAG, "OnFunSDKResult: " + G.ToString(ex.pData));
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_format) {
            showFormatPartitionDialog();
        }
    }

    /**
     * Created on the first format request and then kept, so later requests only change its
     * partition number.
     */
    private OPStorageManager mOPStorageManager;

    /**
     * Confirming starts the chain at partition 0, and the loading dialog appears only if that
     * request was actually sent.
     */
    private void showFormatPartitionDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.device_setup_storage_format_tip)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestFormatPartition(0)) {
                            loadingWithDialog();
                        }
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Returns false without sending when StorageInfo is not cached or partitionNo is not below
     * config.PartNumber, and that is what ends the chain. Example: with PartNumber 2, partitions 0
     * and 1 are sent in turn and the call for 2 returns false. Otherwise it returns whatever
     * requestDeviceSetConfig reports.
     */
    private boolean requestFormatPartition(int partitionNo) {
        StorageInfo config = (StorageInfo)mFunDevice.getConfig("StorageInfo");
        if (config != null && partitionNo < config.PartNumber) {
            if (mOPStorageManager == null) {
                mOPStorageManager = new OPStorageManager();
                mOPStorageManager.setAction("Clear");
                mOPStorageManager.setSerialNo(0);
                mOPStorageManager.setType("Data");
            }
            mOPStorageManager.setPartNo(partitionNo);
            return FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, mOPStorageManager);
        } else {
            return false;
        }
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()
                && isCurrentUsefulConfig(configName)) {
            if (isAllConfigGetted()) {
                dismissLoadingDialog();
            }
            refreshStorageConfig();
        }
    }

    /**
     * Sums sizes over partitions marked IsCurrent only. Driver type 4 sets the snapshot text and
     * type 0 the record text, each to that one partition's total, so a later current partition of
     * the same type overwrites the text. Every current partition adds to capacity and remaining
     * space. Example: current partitions of type 0 with total 100 and type 4 with total 50 give
     * record 100, snapshot 50 and capacity 150.
     */
    private void refreshStorageConfig() {
        int totalSpace = 0;
        int remainSpace = 0;
        StorageInfo config = (StorageInfo)mFunDevice.getConfig("StorageInfo");
        if (config != null) {
            for (StorageInfo.Partition info : config.getPartitions()) {
                if (info.IsCurrent) {
                    // The partition sizes are strings, read as integers through
                    // MyUtils.getIntFromHex and formatted by FileUtils.FormetFileSize.
                    int ts = MyUtils.getIntFromHex(info.TotalSpace);
                    int rs = MyUtils.getIntFromHex(info.RemainSpace);
                    if (info.DirverType == 4) {
                        mTextStorageSnapshot.setText(FileUtils.FormetFileSize(ts, 2));
                    } else if(info.DirverType == 0) {
                        mTextStorageRecord.setText(FileUtils.FormetFileSize(ts, 2));
                    }
                    totalSpace += ts;
                    remainSpace += rs;
                }
            }

            mTextStorageCapacity.setText(FileUtils.FormetFileSize(totalSpace, 2));
            mTextStorageRemain.setText(FileUtils.FormetFileSize(remainSpace, 2));
        }

        // Any overwrite value other than OverWrite, StopRecord included, selects position 1.
        GeneralGeneral generalGeneral = (GeneralGeneral)mFunDevice.getConfig("General.General");
        if (generalGeneral != null) {
            if (generalGeneral.getOverWrite() == GeneralGeneral.OverWriteType.OverWrite) {
                mSpanner.setSelection(0);
            } else {
                mSpanner.setSelection(1);
            }
        }
    }

    /**
     * True only when both StorageInfo and General.General are cached.
     */
    private boolean isAllConfigGetted() {
        for (String config : DEV_CONFIGS) {
            if (mFunDevice.getConfig(config) == null) {
                return false;
            }
        }
        return true;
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
        // Closes the dialog for any set result before checking which device or config it was for.
        dismissLoadingDialog();
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()) {
            // The shared manager still holds the partition just cleared, so getPartNo() plus one
            // selects the next one.
            if ("OPStorageManager".equals(configName) && mOPStorageManager != null) {
                // Format the next partition; once none are left, reload the storage info
                if (!requestFormatPartition(mOPStorageManager.getPartNo() + 1)) {
                    tryGetStorageConfig();
                }
            } else if ("General.General".equals(configName)) {
                dismissLoadingDialog();
                refreshStorageConfig();
            }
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
     * Selection changes are not acted on here; the save handler reads the spinner position
     * directly.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
