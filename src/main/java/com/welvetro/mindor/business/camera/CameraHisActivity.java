/*
 * Shows a calendar for one camera and lists that camera's recordings for the chosen day. The
 * FunDevice comes from a sticky EventBus event. Each date selection, plus one initial search at
 * start-up, builds a whole-day search for the device's current channel and sends it through
 * FunSupport. The answer comes back asynchronously through the record and device-option listener
 * callbacks, which close the loading dialog and either show a toast or rebuild the RecyclerView
 * adapter. Tapping a recording posts its FunFileData as a sticky event before opening
 * HisVideoActivity. The calendar panel switches between a month view and a one-week strip, and
 * isExpand carries the chosen mode across selections.
 */
package com.welvetro.mindor.business.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.config.OPCompressPic;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunFileData;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.adapter.CameraHisAdapter;
import com.uuzuche.lib_zxing.DisplayUtil;
import com.braderio.base.components.BaseAdapter;
import com.braderio.base.components.TitleBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraHisActivity extends TitleBarActivity implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, OnFunDeviceRecordListener, OnFunDeviceOptListener {
    TextView mTextMonthDay;
    TextView mTextYear;
    RelativeLayout mRelativeTool;
    CalendarView mCalendarView;
    RelativeLayout rl_bg;
    RecyclerView mRecordList;
    /**
     * Year offered by the year picker. It is updated only when a date is selected, not while the
     * picker is being browsed.
     */
    private int mYear;
    private CameraHisAdapter mRecordByFileAdapter;
    private FunDevice mFunDevice;
    Button calendarType;
    private final boolean byFile = true;
    private static final String TAG = "WemHis";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_his);
        // Registering with EventBus replays the sticky FunDevice into getFunDevice, so mFunDevice
        // is set before the onCreateSptTempPath call below uses it. This only works if the sender
        // posted a sticky FunDevice before opening this screen.
        EventBus.getDefault().register(this);
        FunSupport.getInstance().registerOnFunDeviceRecordListener(this);
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunPath.onCreateSptTempPath(mFunDevice.getSerialNo());
        setTitle(getString(R.string.camera_record));
        mTextMonthDay = findViewById(R.id.tv_month_day);
        mTextYear = findViewById(R.id.tv_year);
        mRelativeTool = findViewById(R.id.rl_tool);
        mCalendarView = findViewById(R.id.calendarView);
        rl_bg = findViewById(R.id.rl_bg);
        mRecordList = findViewById(R.id.recordHis);

        // Stretches the calendar panel to full height and opens the year picker at mYear. The
        // month/day label shows the year while the year label is hidden, and onCalendarSelect
        // later restores both labels and the panel height.
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_bg.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rl_bg.setLayoutParams(layoutParams);
                mCalendarView.showYearSelectLayout(mYear);
                mTextYear.setVisibility(View.GONE);
                mTextMonthDay.setText(String.valueOf(mYear));
            }
        });
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        mYear = mCalendarView.getCurYear();
        // Initial label from today's date in month-day form, e.g. month 3 and day 5 give "3月5日".
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        calendarType = findViewById(R.id.calendar_type);
        calendarType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state means collapsed, so the first tap switches to the
                // week strip and the next one brings back the month view.
                calendarType.setSelected(!calendarType.isSelected());
                if (calendarType.isSelected()) {
                    shirkView();
                } else {
                    expandView();
                }
            }
        });

        // Loads recordings for the calendar's initially selected date, so the list is filled
        // before the user picks a day.
        onSearchFile(mCalendarView.getSelectedCalendar());
    }

    /**
     * Records the last mode chosen through shirkView or expandView, so a date selection can put
     * the panel back after the year picker stretched it to full height.
     */
    private boolean isExpand = true;

    /**
     * Collapses the panel to a one-week strip 110 dp high and sets the button's selected state, so
     * it stays in step when called from onCalendarSelect.
     */
    private void shirkView() {
        calendarType.setSelected(true);
        isExpand = false;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_bg.getLayoutParams();
        rl_bg.setBackgroundResource(R.drawable.calendar_shink);
        mCalendarView.getMonthViewPager().setVisibility(View.GONE);
        mCalendarView.getWeekViewPager().setVisibility(View.VISIBLE);
        layoutParams.height = DisplayUtil.dip2px(this, 110);
        rl_bg.setLayoutParams(layoutParams);
    }

    /**
     * Restores the full month grid at 309 dp and clears the button's selected state.
     */
    private void expandView() {
        calendarType.setSelected(false);
        isExpand = true;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_bg.getLayoutParams();
        rl_bg.setBackgroundResource(R.drawable.calendar_bg);
        mCalendarView.getMonthViewPager().setVisibility(View.VISIBLE);
        mCalendarView.getWeekViewPager().setVisibility(View.GONE);
        layoutParams.height = DisplayUtil.dip2px(this, 309);
        rl_bg.setLayoutParams(layoutParams);
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        if (isExpand) {
            expandView();
        } else {
            shirkView();
        }
        onSearchFile(calendar);
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mYear = calendar.getYear();
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
    }

    /**
     * Opens a loading dialog that is closed by onRequestRecordListSuccess,
     * onRequestRecordListFailed or the overload of onDeviceFileListChanged that takes the file
     * array.
     */
    private void onSearchFile(Calendar calendar) {
        loadingWithDialog();
        final int year = calendar.getYear();
        final int month = calendar.getMonth();
        final int day = calendar.getDay();
        final int[] date = new int[]{year, month, day};
        // Search the whole selected day
        H264_DVR_FINDINFO findinfo = new H264_DVR_FINDINFO();
        findinfo.st_1_nFileType = 0;
        findinfo.st_2_startTime.st_0_dwYear = date[0];
        findinfo.st_2_startTime.st_1_dwMonth = date[1];
        findinfo.st_2_startTime.st_2_dwDay = date[2];
        findinfo.st_2_startTime.st_3_dwHour = 0;
        findinfo.st_2_startTime.st_4_dwMinute = 0;
        findinfo.st_2_startTime.st_5_dwSecond = 0;
        findinfo.st_3_endTime.st_0_dwYear = date[0];
        findinfo.st_3_endTime.st_1_dwMonth = date[1];
        findinfo.st_3_endTime.st_2_dwDay = date[2];
        findinfo.st_3_endTime.st_3_dwHour = 23;
        findinfo.st_3_endTime.st_4_dwMinute = 59;
        findinfo.st_3_endTime.st_5_dwSecond = 59;
        // Only the device's current channel is searched, so recordings on other channels are not
        // listed.
        findinfo.st_0_nChannelN0 = mFunDevice.CurrChannel;
        // Returns at once; results come back through the listeners registered in onCreate.
        FunSupport.getInstance().requestDeviceFileList(mFunDevice, findinfo);
    }

    @Override
    protected void onDestroy() {
        // All three registrations are undone so callbacks stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        FunSupport.getInstance().removeOnFunDeviceRecordListener(this);
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        super.onDestroy();
    }

    /**
     * Returns a value with only the bit for the given channel set, e.g. channel 2 gives 1 << 2 =
     * 4. Java masks the shift count to its low five bits, so channel 32 gives 1.
     */
    private int MasktoInt(int channel) {
        int maskofchannel = 0;
        maskofchannel |= 1 << channel;
        System.out.println("TTTT-------maskofchannel = " + maskofchannel + "");
        return maskofchannel;
    }

    @Subscribe(sticky = true)
    public void getFunDevice(FunDevice funDevice) {
        mFunDevice = funDevice;
    }

    @Override
    public void onRequestRecordListSuccess(List<FunDevRecordFile> funDevRecordFiles) {
        if (funDevRecordFiles == null || funDevRecordFiles.size() == 0) {
            ToastUtils.showShort(R.string.device_camera_video_list_empty);
        }
        Log.d(TAG, "onRequestRecordListSuccess: " + (funDevRecordFiles == null ? 0 : funDevRecordFiles.size()));
        dismissLoadingDialog();
    }

    @Override
    public void onRequestRecordListFailed(Integer error) {
        // Shows the fixed prefix text followed by the error text from FunError.
        dismissLoadingDialog();
        ToastUtils.showShort("暂无录像 " + FunError.getErrorStr(error));
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListGetFailed(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] h264_dvr_file_datas) {
        final List<FunFileData> files = new ArrayList<>();
        if (funDevice == null || mFunDevice == null || funDevice.getId() != mFunDevice.getId()) {
            dismissLoadingDialog();
            return;
        }
        for (H264_DVR_FILE_DATA fInfo : h264_dvr_file_datas) {
            final FunFileData data = new FunFileData(fInfo, new OPCompressPic());
            files.add(data);
        }
        // With no files, the previous adapter and its list stay on screen and only a toast is
        // shown.
        if (files.size() == 0) {
            ToastUtils.showShort(R.string.device_camera_video_list_empty);
            dismissLoadingDialog();
            return;
        }
        if (mRecordByFileAdapter != null) {
            // The old adapter's release is called before it is replaced by the adapter for the new
            // day.
            mRecordByFileAdapter.release();
        }
        Log.d(TAG, "onDeviceFileListChanged: " + files.size());
        mRecordByFileAdapter = new CameraHisAdapter(this, mRecordList, mFunDevice, files);
        mRecordList.setLayoutManager(new LinearLayoutManager(this));
        mRecordList.setAdapter(mRecordByFileAdapter);
        // The listener captures this call's files list, so each position maps to the same list the
        // new adapter shows. The sticky post lets HisVideoActivity pick up the file when it
        // registers.
        mRecordByFileAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final FunFileData fileData = files.get(position);
                EventBus.getDefault().postSticky(fileData);
                openActivity(HisVideoActivity.class);
            }
        });
        dismissLoadingDialog();
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer error) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String optName) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String optName, Integer error) {

    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String cmdName, int cmd) {

    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer error) {

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String cmdName) {

    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String cmdName, Integer error) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer error) {

    }

}
