/*
 * Lists one camera's alarm records for a single day and fetches their thumbnails into the app's
 * external cache. The device comes from a sticky EventBus post, or else from an id in the
 * launching intent. trySearchAlarm asks FunSupport for the day's alarms, which return through the
 * alarm listener callbacks. Image downloads run under the FunSDK userId and report to
 * OnFunSDKResult, which redraws the list. Whether the cached file exists decides if a tap
 * downloads the picture or opens it.
 */
package com.welvetro.mindor.business.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.basic.G;
import com.blankj.utilcode.util.ToastUtils;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceAlarmListener;
import com.lib.funsdk.support.config.AlarmInfo;
import com.lib.funsdk.support.models.FunDevice;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.adapter.WarmAdapter;
import com.welvetro.mindor.entity.PushMsg;
import com.braderio.base.components.BaseAdapter;
import com.braderio.base.components.TitleBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraWarmActivity extends TitleBarActivity implements OnFunDeviceAlarmListener, IFunSDKResult {

    private RecyclerView rvWarm;

    private WarmAdapter adapter;

    /**
     * The click handler indexes this list by row position, so it must match the adapter's order.
     */
    List<AlarmInfo> alarmInfoList = new ArrayList<>();

    private static final String TAG = "WenTest";

    private FunDevice mFunDevice = null;

    private String mCurrDate = null;

    /**
     * Stays 0 until trySearchAlarm sets it; image downloads pass it so their results reach
     * OnFunSDKResult.
     */
    private int userId;

    private PushMsg pushMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_warm);

        // Registering first lets a sticky FunDevice reach getData during this call, filling
        // mFunDevice before the intent fallback below is checked.
        EventBus.getDefault().register(this);
        adapter = new WarmAdapter(this);
        rvWarm = findViewById(R.id.rv_warm);
        rvWarm.setLayoutManager(new LinearLayoutManager(this));
        rvWarm.setAdapter(adapter);

        // A missing extra gives id 0, and an unknown device closes the screen before any search
        // starts.
        if (null == mFunDevice){
            int funDevId = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
            FunDevice dev = FunSupport.getInstance().findDeviceById(funDevId);
            if (null == dev) {
                finish();
                return;
            }
            mFunDevice = dev;
        }

        setTitle(getString(R.string.system_msg));
        FunSupport.getInstance().registerOnFunDeviceAlarmListener(this);

        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AlarmInfo alarmInfo = alarmInfoList.get(position);
                // The cache name is the alarm id plus .jpg, so id 42 maps to <cache dir>/42.jpg.
                // The prefetch uses the same rule, so a tap finds files fetched earlier.
                String imagePath = getExternalCacheDir().getPath() + "/" + alarmInfo.getId() + ".jpg";
                File file = new File(imagePath);
                if (!file.exists()) {
                    // The download result only redraws the list, so the user must tap again to
                    // open the picture.
                    MpsClient.DownloadAlarmImage(userId, mFunDevice.getDevSn(), imagePath, alarmInfo.getOriginJson(), 0, 0, position);
                    ToastUtils.showShort("\u8bf7\u7b49\u5f85\u56fe\u7247\u52a0\u8f7d\u5b8c\u6bd5");
                }else {
                    Intent intent = new Intent(CameraWarmActivity.this, ThumbPicActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            }
        });

        trySearchAlarm(null);
    }

    /**
     * Searches the whole given day, or today when date is null, on all channels. mCurrDate is
     * built from the request's start date in yyyy-MM-dd form so it can match AlarmInfo.getDate().
     * userId is fetched after the search is sent, and the image downloads use it.
     */
    private void trySearchAlarm(Date date) {
        //查询报警的结构体
        XPMS_SEARCH_ALARMINFO_REQ search_alarminfo_req = new XPMS_SEARCH_ALARMINFO_REQ();
        //设备序列号
        G.SetValue(search_alarminfo_req.st_00_Uuid, mFunDevice.getDevSn());
        // 通道 -1: 全部通道
        initSearchInfo(search_alarminfo_req, date == null ? new Date(): date, -1);
        //返回条目数
        search_alarminfo_req.st_06_Number = 128;
        // 设置当前结果对应的日期
        mCurrDate = String.format("%04d-%02d-%02d",
                search_alarminfo_req.st_02_StarTime.st_0_year,
                search_alarminfo_req.st_02_StarTime.st_1_month,
                search_alarminfo_req.st_02_StarTime.st_2_day);
        //显示dialog
        loadingWithDialog();
        //启动查询
        FunSupport.getInstance().requestDeviceSearchAlarmInfo(mFunDevice, search_alarminfo_req);
        //获取接收SDK回调的userId
        userId = FunSDK.GetId(userId, this);
    }

    /**
     * Reverses each registration made in onCreate and trySearchAlarm and releases the adapter.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.release();
        }
        FunSupport.getInstance().removeOnFunDeviceAlarmListener(this);
        FunSDK.UnRegUser(userId);
        super.onDestroy();
    }

    /**
     * Covers 00:00:00 to 23:59:59 of the date's calendar day. Calendar.MONTH counts from 0, hence
     * the +1, so March is stored as 3.
     */
    private void initSearchInfo(XPMS_SEARCH_ALARMINFO_REQ req, Date date, int channel) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        req.st_02_StarTime.st_0_year = cal.get(Calendar.YEAR);
        req.st_02_StarTime.st_1_month = cal.get(Calendar.MONTH) + 1;
        req.st_02_StarTime.st_2_day = cal.get(Calendar.DATE);
        req.st_02_StarTime.st_4_hour = 0;
        req.st_02_StarTime.st_5_minute = 0;
        req.st_02_StarTime.st_6_second = 0;

        req.st_03_EndTime.st_0_year = cal.get(Calendar.YEAR);
        req.st_03_EndTime.st_1_month = cal.get(Calendar.MONTH) + 1;
        req.st_03_EndTime.st_2_day = cal.get(Calendar.DATE);
        req.st_03_EndTime.st_4_hour = 23;
        req.st_03_EndTime.st_5_minute = 59;
        req.st_03_EndTime.st_6_second = 59;

        req.st_04_Channel = channel;
    }

    @Override
    public void onDeviceAlarmSearchSuccess(FunDevice funDevice, List<AlarmInfo> alarmInfoList) {
        dismissLoadingDialog();
        Log.d("test", "alarmInfo.getDate() = [" + alarmInfoList.size()+"] - [" + mCurrDate + "]");
        if (adapter != null) {
            // The parameter shadows the field. Copying into the field instead of assigning keeps
            // the click handler reading the same list object.
            this.alarmInfoList.clear();
            for (AlarmInfo alarmInfo : alarmInfoList){
                this.alarmInfoList.add(alarmInfo);
            }
            adapter.updateAlarmInfos(this.alarmInfoList);
            // Prefetches only thumbnails that are dated on the searched day and not yet cached,
            // passing the loop index as the last argument.
            for (int i = 0; i < alarmInfoList.size(); i++) {
                AlarmInfo alarmInfo = alarmInfoList.get(i);
                if (alarmInfo.getDate().equals(mCurrDate)) {
                    String imagePath = getExternalCacheDir().getPath() + "/" + alarmInfo.getId() + ".jpg";
                    File file = new File(imagePath);
                    if (!file.exists()) {
                        // 缩略图不存在, 开始下载
                        MpsClient.DownloadAlarmImage(userId, mFunDevice.getDevSn(), imagePath, alarmInfo.getOriginJson(), 0, 0, i);
                    }
                }
            }

        }
    }

    /**
     * Does nothing beyond the default, so a repeat launch neither changes the device nor reruns
     * the search.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onDeviceAlarmReceived(FunDevice funDevice, AlarmInfo alarmInfo) {

    }

    @Override
    public void onDeviceAlarmSearchFailed(FunDevice funDevice, int i) {
        dismissLoadingDialog();
    }

    /**
     * LAN alarms are not added to the list; only the loading dialog is closed.
     */
    @Override
    public void onDeviceLanAlarmReceived(FunDevice funDevice, AlarmInfo alarmInfo) {
        dismissLoadingDialog();
    }

    /**
     * Receives the last FunDevice posted on the default bus at registration, and any later post,
     * replacing the device used for searches and downloads.
     */
    @Subscribe(sticky = true)
    public void getData(FunDevice funData) {
        mFunDevice = funData;
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {

        switch (message.what) {
            // 报警图片下载结果
            case 6004: {
                // A non-negative arg1 is treated as success and redraws every row; failures are
                // only logged. Every message returns 0.
                if (message.arg1 >= 0) {
                    adapter.notifyDataSetChanged();
                    Log.d(TAG, "OnFunSDKResult: \u4e0b\u8f7d\u6210\u529f"+msgContent);
                }else {
                    Log.d(TAG, "OnFunSDKResult: \u4e0b\u8f7d\u5931\u8d25"+msgContent);
                }
            }
        }

        return 0;
    }
}
