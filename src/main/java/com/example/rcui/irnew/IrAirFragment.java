/*
 * Shows one infrared air-conditioner remote as a card and sends its key presses over HTTP with
 * OkGo, redrawing the card from the state string that each successful reply returns. The mode
 * entry comes in through getInstance or is restored from JSON arguments in onCreate. onCreateView
 * finds the views, and onViewCreated sorts the keys into the power button, five fixed mode slots
 * and a grid. Power, mode and grid taps all go through getData, and its reply feeds freshView. One
 * countdown (delay) is created, edited or deleted through a time picker, and a java.util.Timer
 * sends the remaining milliseconds each second to a Handler, which updates the tip text and, at
 * zero, flips the shown power state.
 */
package com.example.rcui.irnew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.rcui.AddBrandRcActivity;
import com.example.rcui.AirSleepActivity;
import com.example.rcui.ClodAirBean;
import com.example.rcui.CountDownBean;
import com.example.rcui.DeleteRcBean;
import com.example.rcui.HomeRcBean;
import com.example.rcui.RcControlBean;
import com.example.rcui.RcCountDownBean;
import com.example.rcui.RcSetBean;
import com.example.rcui.TimeFourActivity;
import com.example.rcui.TimeThreeActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.widget.TipDialog;
import com.welvetro.mindor.entity.AirSleepWrapper;
import com.utils.MyUtils;
import com.braderio.base.ImageLoader;
import com.braderio.base.components.BaseAdapter;
import com.braderio.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements View.OnClickListener only for the five mode layouts, which onViewCreated registers
 * with this instance.
 */
public class IrAirFragment extends Fragment implements View.OnClickListener {

    /**
     * Tapping it opens the countdown picker; tvCountTip below shows the remaining time while a
     * countdown exists.
     */
    private LinearLayout ll_countdown;
    private LinearLayout ll_time2;
    private TextView tvCountTip;
    /**
     * Endpoint for one key press; the data field of a successful reply is the comma-separated
     * state string that freshView reads.
     */
    private final String url = "https://api.remote.example/api/irc/hac/rcControl";
    /**
     * Creates a countdown, or updates one when the posted body carries the existing delay id.
     */
    private final String urlDelay = "https://api.remote.example/api/irc/time/createAndUpdateRcDelay";
    /**
     * Called by getUrlDelete with the delay id and type "delay".
     */
    private final String urlDelayDelete = "https://api.remote.example/api/irc/time/deleteTimeById";
    /**
     * Queried with remoteControlId on each resume to show the sleep-mode window.
     */
    private final String getSleepData = "https://api.remote.example/api/irc/time/getAirSleepModeDataToRemoteControlId";
    private TextView mode_fan;
    private RelativeLayout ll_air2;
    private RelativeLayout ll_air3;
    private RelativeLayout ll_air4;
    private RelativeLayout ll_air5;
    private RelativeLayout ll_air6;
    /**
     * Every key of the remote as received, including the power and mode keys; the power toggle and
     * mode taps look keys up here by name.
     */
    private final List<ClodAirBean.DataBean.ModesBean.ListBean> keyboardList = new ArrayList<>();
    /**
     * Keys left after initAirView takes out the power keys and the five mode keys; it backs the
     * grid adapter, so grid positions index this list.
     */
    private final List<ClodAirBean.DataBean.ModesBean.ListBean> rvKeyboardList = new ArrayList<>();

    private Button btn_rc_edit;
    private Button btn_rc_code;
    private Button btn_device_room;
    private RelativeLayout rl_air_mode;
    private ImageView mode_icon;
    private TextView mode_tmp;
    private TextView btn_air2;
    private TextView btn_air3;
    private TextView btn_air4;
    private TextView btn_air5;
    private TextView btn_air6;
    private ImageView iv_rc_open;
    private ImageView iv_rc_home;

    private Button btn_time_end_status;
    private Button btn_time_start_status;
    private TextView btn_time_week;
    private Button btn_set_time;

    /**
     * Key last matched by the power toggle; it is kept across taps and not reset.
     */
    private ClodAirBean.DataBean.ModesBean.ListBean mListBean;
    /**
     * Device identity and stored state code; almost every request and intent reads it, so it must
     * be set before the view is used.
     */
    private ClodAirBean.DataBean.ModesBean.EntityBean mEntityBean;
    /**
     * Current countdown, or null when there is none; set from the server reply in getUrlDelay, and
     * cleared on delete and when the countdown ends.
     */
    private ClodAirBean.DataBean.ModesBean.DelaysBean mDelaysBean;
    /**
     * Weekly start/end timing, or null when the remote has none; its presence decides which timing
     * screen btn_set_time opens.
     */
    private ClodAirBean.DataBean.ModesBean.TimingsBean mTimingsBean;
    /**
     * Passed through unchanged to the edit screen.
     */
    private String rooms = "";
    private Button btn_time_end;
    private Button btn_time_start;
    private Button btn_open_code;
    /**
     * Filled in onViewCreated with one HomeRcBean per type key, each holding two image resources.
     */
    private HashMap<String, HomeRcBean> homeMap;

    /**
     * Kept so listeners and network callbacks can build intents, load images and build the picker.
     */
    private Context mContext;
    private TextView tv_time_link_status;
    private RecyclerView rvKey;
    /**
     * Remaining countdown in milliseconds; startTimer sets it and the timer thread lowers it by
     * 1000 each tick.
     */
    private long timeMillis = 0;
    /**
     * At most one timer is live, because excTimer cancels the previous one before creating a new
     * one.
     */
    private Timer timer;
    /**
     * Order matters: index i is the slot for mode code i, so freshView can select a slot from the
     * numeric mode code.
     */
    List<View> modeViews = new ArrayList<>();
    private LinearLayout llSleep;
    private TextView tvSleep;
    /**
     * Sleep-mode settings from the last getSleepData reply; null until the reply arrives or when
     * the service has none. It is passed to the timing screens and used to reject countdowns that
     * overlap it.
     */
    private AirSleepWrapper.AirSleepBean sleepBean;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Restores only while the fields are empty; getInstance sets them directly, so this path
        // runs when the system rebuilds the fragment and only the arguments survive.
        if (mEntityBean == null && args != null && args.getString("modesBean") != null) {
            ClodAirBean.DataBean.ModesBean modesBean = new Gson().fromJson(args.getString("modesBean"), ClodAirBean.DataBean.ModesBean.class);
            keyboardList.clear();
            keyboardList.addAll(modesBean.getList());
            mDelaysBean = modesBean.getDelays();
            mEntityBean = modesBean.getEntity();
            mTimingsBean = modesBean.getTimings();
            rooms = args.getString("rooms");
        }
    }

    /**
     * Builds the card from one mode entry. Key list, entity, delay and timing are copied into
     * fields and also kept in arguments as JSON, so onCreate restores them if the system
     * recreates the fragment.
     */
    public static IrAirFragment getInstance(ClodAirBean.DataBean.ModesBean modesBean, String rooms) {
        IrAirFragment rcDetailsCardFragment = new IrAirFragment();
        if (!rcDetailsCardFragment.keyboardList.isEmpty()) {
            rcDetailsCardFragment.keyboardList.clear();
        }
        rcDetailsCardFragment.keyboardList.addAll(modesBean.getList());
        rcDetailsCardFragment.mDelaysBean = modesBean.getDelays();
        rcDetailsCardFragment.mEntityBean = modesBean.getEntity();
        rcDetailsCardFragment.mTimingsBean = modesBean.getTimings();
        rcDetailsCardFragment.rooms = rooms;
        Bundle args = new Bundle();
        args.putString("modesBean", new Gson().toJson(modesBean));
        args.putString("rooms", rooms);
        rcDetailsCardFragment.setArguments(args);
        return rcDetailsCardFragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's XML layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_ir_air_card, null);
        btn_air2 = view.findViewById(R.id.btn_air2);
        btn_air3 = view.findViewById(R.id.btn_air3);
        btn_air4 = view.findViewById(R.id.btn_air4);
        btn_air5 = view.findViewById(R.id.btn_air5);
        btn_air6 = view.findViewById(R.id.btn_air6);
        ll_air2 = view.findViewById(R.id.ll_air2);
        ll_air3 = view.findViewById(R.id.ll_air3);
        ll_air4 = view.findViewById(R.id.ll_air4);
        ll_air5 = view.findViewById(R.id.ll_air5);
        ll_air6 = view.findViewById(R.id.ll_air6);


        rl_air_mode = view.findViewById(R.id.rl_air_mode);
        llSleep = view.findViewById(R.id.llSleep);
        tvSleep = view.findViewById(R.id.tvSleep);
        // Added in mode-code order 00 to 04, matching the auto, cool, dry, fan and heat slots that
        // initAirView and getImgMode use.
        modeViews.add(ll_air2);
        modeViews.add(ll_air3);
        modeViews.add(ll_air4);
        modeViews.add(ll_air5);
        modeViews.add(ll_air6);
        rvKey = view.findViewById(R.id.rvKey);
        btn_time_end_status = view.findViewById(R.id.btn_time_end_status);
        btn_time_end = view.findViewById(R.id.btn_time_end);
        btn_time_start_status = view.findViewById(R.id.btn_time_start_status);
        btn_time_start = view.findViewById(R.id.btn_time_start);
        btn_time_week = view.findViewById(R.id.btn_time_week);
        btn_set_time = view.findViewById(R.id.btn_set_time);
        tvCountTip = view.findViewById(R.id.tvCountTip);




        btn_rc_edit = view.findViewById(R.id.btn_rc_edit);
        btn_rc_code = view.findViewById(R.id.btn_rc_code);
        btn_device_room = view.findViewById(R.id.btn_device_room);
        btn_open_code = view.findViewById(R.id.btn_open_code);
        iv_rc_open = view.findViewById(R.id.iv_rc_open);
        iv_rc_home = view.findViewById(R.id.iv_rc_home);
        mode_icon = view.findViewById(R.id.mode_icon);
        mode_fan = view.findViewById(R.id.mode_fan);
        mode_tmp = view.findViewById(R.id.mode_tmp);
        ll_countdown = view.findViewById(R.id.ll_countdown);
        ll_time2 = view.findViewById(R.id.ll_time2);
        tv_time_link_status = view.findViewById(R.id.tv_time_link_status);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSleepData reads mEntityBean before the request is built, so a missing entity is
        // swallowed here and the sleep line stays as it was.
        try {
            getSleepData();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches sleep-mode settings for this remote and shows the start–end window only when state
     * is not 0; a null payload, a parse error or a failed request hides the line.
     */
    private void getSleepData() {
        // The infrared bin id serves as the remote id here, as in the other requests for this
        // remote.
        OkGo.<String>get(getSleepData).params("remoteControlId", mEntityBean.getInfraredBinId()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    AirSleepWrapper sleepWrapper = new Gson().fromJson(response.body(), AirSleepWrapper.class);
                    sleepBean = sleepWrapper.getData();
                    if (sleepBean == null) {
                        tvSleep.setVisibility(View.GONE);
                    } else if (sleepBean.getState() == 0) {
                        tvSleep.setVisibility(View.GONE);
                    } else {
                        // Example: start 22:00 and end 06:00 shows "（22:00～06:00）执行".
                        tvSleep.setText(String.format("（%s～%s）执行", sleepBean.getStartTime(), sleepBean.getEndTime()));
                        tvSleep.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    tvSleep.setVisibility(View.GONE);
                }


            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                tvSleep.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each entry pairs a type number, keyed by that number as text, with two image resources.
        homeMap = new HashMap<String, HomeRcBean>();
        homeMap.put("1", new HomeRcBean(1, R.mipmap.home_rc_airing, R.mipmap.home_rc_air));
        homeMap.put("2", new HomeRcBean(2, R.mipmap.home_rc_tving, R.mipmap.home_rc_tv));
        homeMap.put("3", new HomeRcBean(3, R.mipmap.home_rc_boxing, R.mipmap.home_rc_box));
        homeMap.put("5", new HomeRcBean(5, R.drawable.fan_five, R.drawable.home_select_fan));
        homeMap.put("7", new HomeRcBean(7, R.mipmap.home_rc_iptving, R.mipmap.home_rc_iptv));
        homeMap.put("10", new HomeRcBean(10, R.mipmap.home_rc_watering, R.mipmap.home_rc_water));
        homeMap.put("11", new HomeRcBean(11, R.mipmap.home_rc_lighting, R.mipmap.home_rc_light));


        // Starts the countdown display if the mode entry carried a delay; otherwise it hides the
        // tip.
        startTimer();
        if (mTimingsBean != null) {
            //初始化定时
            btn_time_week.setVisibility(View.VISIBLE);
            ll_time2.setVisibility(View.VISIBLE);

            // An empty value or "--:--" marks that side of the timing as unset, so its label and
            // time are hidden.
            if (TextUtils.isEmpty(mTimingsBean.getStartTime()) || TextUtils.equals(mTimingsBean.getStartTime(), "--:--")) {
                btn_time_start_status.setVisibility(View.GONE);
                btn_time_start.setVisibility(View.GONE);
            } else {
                btn_time_start_status.setVisibility(View.VISIBLE);
                btn_time_start.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(mTimingsBean.getEndTime()) || TextUtils.equals(mTimingsBean.getEndTime(), "--:--")) {
                btn_time_end_status.setVisibility(View.GONE);
                btn_time_end.setVisibility(View.GONE);
            } else {
                btn_time_end_status.setVisibility(View.VISIBLE);
                btn_time_end.setVisibility(View.VISIBLE);
            }

            // The link text between the two times appears only when both a start and an end are
            // set.
            if (TextUtils.isEmpty(mTimingsBean.getStartTime()) || TextUtils.equals(mTimingsBean.getStartTime(), "--:--") ||
                    TextUtils.isEmpty(mTimingsBean.getEndTime()) || TextUtils.equals(mTimingsBean.getEndTime(), "--:--")) {
                tv_time_link_status.setVisibility(View.GONE);

            } else {
                tv_time_link_status.setVisibility(View.VISIBLE);
            }

            // openIf and closeIf both equal to 2 show "(不执行)"; any other pair shows "(执行)".
            if (mTimingsBean.getOpenIf() == 2 && mTimingsBean.getCloseIf() == 2) {
                btn_device_room.setText("(不执行)");
            } else {
                btn_device_room.setText("(执行)");
            }
            btn_time_end.setText(mTimingsBean.getEndTime());
            btn_time_start.setText(mTimingsBean.getStartTime());
            // Example: a week of "1,3" renders as "周一,周三" through weekTime.
            btn_time_week.setText(weekTime(mTimingsBean.getWeek()));
            btn_set_time.setBackgroundResource(R.drawable.btn_rc_normal);
            btn_set_time.setTextColor(Color.WHITE);


        } else {
            btn_time_week.setVisibility(View.GONE);
            ll_time2.setVisibility(View.GONE);
        }


        // Must run before freshView: initAirView reveals the mode slots and builds the grid, and
        // freshView then marks the current mode and power state on them.
        initAirView();
        String rcOperateCode;
        // The stored state string may be absent or malformed; any exception leaves the card in its
        // default, unselected state.
        try {
            rcOperateCode = mEntityBean.getRcOperateCode();
            freshView(rcOperateCode);
        } catch (Exception e) {

        }


        iv_rc_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is flipped first, so isSelected below is the requested new state:
                // unselected means switch off and selected means switch on.
                iv_rc_open.setSelected(!iv_rc_open.isSelected());
                ImageLoader.load(iv_rc_home, getHomeImg(iv_rc_open.isSelected()), mContext);
                if (!iv_rc_open.isSelected()) {
                    Log.e("TAG", "执行关闭空调的方法");
                    rl_air_mode.setVisibility(View.GONE);
                    //关闭空调 遍历取data
                    for (int i = 0; i < keyboardList.size(); i++) {
                        if (TextUtils.equals(keyboardList.get(i).getKeyName(), "关")) {
                            mListBean = keyboardList.get(i);
                            break;
                        }
                    }

                    if (mListBean == null) {
                        return;
                    }
                    Log.e("TAG", "click 1data:" + mListBean.getKeyName() + "\t" + mListBean.getKeyIndex());
                } else {
                    Log.e("TAG", "执行打开方法");
                    rl_air_mode.setVisibility(View.VISIBLE);
                    //打开空调 遍历取data
                    for (int i = 0; i < keyboardList.size(); i++) {
                        if (TextUtils.equals(keyboardList.get(i).getKeyName(), "开")) {
                            mListBean = keyboardList.get(i);
                            break;
                        }
                    }
                    if (mListBean == null) {
                        return;
                    }
                    Log.e("TAG", "click 0data:" + mListBean.getKeyName() + "\t" + mListBean.getKeyIndex());
                }
                int keyIndex = mListBean.getKeyIndex();
                String keyName = mListBean.getKeyName();

                String modeHead = mEntityBean.getModeHead();
                String modeId = mEntityBean.getModeId();
                String deviceId = mEntityBean.getDeviceId();
                System.out.println(deviceId + modeId + modeHead + keyName + keyIndex);

                int infraredBinId = mEntityBean.getInfraredBinId();
                // deviceId must parse as a decimal int, or parseInt throws; the reply's state
                // string then redraws the card through freshView.
                getData(infraredBinId, Integer.parseInt(deviceId), modeId, modeHead, keyName, keyIndex);
            }
        });


        btn_set_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an existing timing, TimeFourActivity opens with isEditTimeView true and
                // every timing field; without one, TimeThreeActivity opens with timeId 0 and
                // isEditTimeView false.
                if (mTimingsBean != null) {
                    Intent intent = new Intent(mContext, TimeFourActivity.class);
                    intent.putExtra("brandId", mEntityBean.getBrandId());
                    intent.putExtra("modeId", mEntityBean.getModeId());
                    intent.putExtra("productId", mEntityBean.getProductId());
                    intent.putExtra("equipmentId", mEntityBean.getEquipmentId());
                    intent.putExtra("remoteControlId", mEntityBean.getInfraredBinId());
                    intent.putExtra("timeId", mTimingsBean.getId());
                    intent.putExtra("isEditTimeView", true);
                    intent.putExtra("startTime", mTimingsBean.getStartTime());
                    intent.putExtra("endTime", mTimingsBean.getEndTime());
                    intent.putExtra("openIf", mTimingsBean.getOpenIf());
                    intent.putExtra("closeIf", mTimingsBean.getCloseIf());
                    intent.putExtra("week", mTimingsBean.getWeek());
                    intent.putExtra("id", mTimingsBean.getId());
                    // sleepBean is still null if the sleep request has not answered yet.
                    intent.putExtra("sleep", sleepBean);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, TimeThreeActivity.class);
                    intent.putExtra("brandId", mEntityBean.getBrandId());
                    intent.putExtra("modeId", mEntityBean.getModeId());
                    intent.putExtra("productId", mEntityBean.getProductId());
                    intent.putExtra("equipmentId", mEntityBean.getEquipmentId());
                    intent.putExtra("remoteControlId", mEntityBean.getInfraredBinId());
                    intent.putExtra("timeId", 0);
                    intent.putExtra("isEditTimeView", false);
                    intent.putExtra("sleep", sleepBean);
                    startActivity(intent);
                }

            }
        });


        ll_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reads mDelaysBean and the power state at the moment of the tap.
                initTimePicker();
            }
        });


        btn_rc_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes every entity field plus rooms, with isEditView set to true.
                Intent intent = new Intent(mContext, AddBrandRcActivity.class);
                intent.putExtra("rooms", rooms);
                intent.putExtra("brandId", mEntityBean.getBrandId());
                intent.putExtra("productId", mEntityBean.getProductId());
                intent.putExtra("equipmentId", mEntityBean.getEquipmentId());
                intent.putExtra("modeId", mEntityBean.getModeId());
                intent.putExtra("nick", mEntityBean.getNick());
                intent.putExtra("rcRoom", mEntityBean.getRcRoom());
                intent.putExtra("infraredBinId", mEntityBean.getInfraredBinId());
                intent.putExtra("kfid", mEntityBean.getKfid());
                intent.putExtra("deviceId", mEntityBean.getDeviceId());
                intent.putExtra("modeHead", mEntityBean.getModeHead());
                intent.putExtra("rcOperateCode", mEntityBean.getRcOperateCode());
                intent.putExtra("userId", mEntityBean.getUserId());
                intent.putExtra("isEditView", true);
                startActivity(intent);
            }
        });

        llSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current timing and countdown to the sleep screen; either may be null.
                Intent intent = new Intent(mContext, AirSleepActivity.class);
                intent.putExtra("remoteControlId", mEntityBean.getInfraredBinId());
                intent.putExtra("timings", mTimingsBean);
                intent.putExtra("delays", mDelaysBean);
                startActivity(intent);
            }
        });
        // These five go to this fragment's onClick, which sends the mode key whose name matches
        // the tapped slot's label.
        ll_air2.setOnClickListener(this);
        ll_air3.setOnClickListener(this);
        ll_air4.setOnClickListener(this);
        ll_air5.setOnClickListener(this);
        ll_air6.setOnClickListener(this);

    }

    /**
     * Redraws power, mode, temperature and fan from a comma-separated state string: field 3 equal
     * to "01" means on, field 4 is the mode code, field 5 the temperature and field 7 the fan
     * code. Example: fields "01", "01", "26" and "02" at 3, 4, 5 and 7 select the second slot,
     * show 26°C, the cool icon and "左右扫风", and show the mode panel. An empty string changes
     * nothing.
     */
    private void freshView(String rcOperateCode) {
        if (TextUtils.isEmpty(rcOperateCode)) {
            return;
        }
        String[] controlList = rcOperateCode.split(",");
        if (controlList.length >= 3) {
            boolean isEightBox = TextUtils.equals(controlList[1], "01");
            boolean isfanBox = TextUtils.equals(controlList[2], "01");
            boolean isOpen = TextUtils.equals(controlList[3], "01");

            iv_rc_open.setSelected(isOpen);
            ImageLoader.load(iv_rc_home, getHomeImg(isOpen), mContext);
            String modeCode = controlList[4];
            String fanCode = controlList[7];


            for (int i = 0; i < modeViews.size(); i++) {
                // The mode code is read as a number, so "01" gives 1 and selects modeViews index
                // 1; a non-numeric code throws NumberFormatException to the caller.
                int mode = Integer.valueOf(modeCode);
                modeViews.get(i).setSelected(mode == i);
            }
            mode_fan.setText(getFanDirection(fanCode));
            mode_tmp.setText(controlList[5] + "°C");
            // getImgMode also re-selects the matching slot as a side effect, which repeats the
            // loop above for codes 00 to 04.
            mode_icon.setImageResource(getImgMode(controlList[4]));

            // The mode panel shows only while the power state is on.
            rl_air_mode.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the remaining keys in a three-column grid; while the power shows off, a tap only shows
     * a toast, and otherwise the key at that grid position is sent.
     */
    private void initRv() {
        Log.d("lzp", "initRv: " + rvKeyboardList.size());
        IrCardKeyAdapter airCondAdapter = new IrCardKeyAdapter(rvKeyboardList);
        rvKey.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvKey.setHasFixedSize(true);
        rvKey.setNestedScrollingEnabled(false);
        rvKey.setAdapter(airCondAdapter);
        airCondAdapter.bindViewListener(R.id.btnKey, new BaseAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View v, int pos) {
                if (!iv_rc_open.isSelected()) {
                    ToastUtils.showShort("请先开启电源");
                    return;
                }
                // pos indexes rvKeyboardList, the same list the adapter was built from.
                ClodAirBean.DataBean.ModesBean.ListBean data = rvKeyboardList.get(pos);

                int keyIndex = data.getKeyIndex();
                String keyName = data.getKeyName();

                String modeHead = mEntityBean.getModeHead();
                String modeId = mEntityBean.getModeId();
                String deviceId = mEntityBean.getDeviceId();
                System.out.println(deviceId + modeId + modeHead + keyName + keyIndex);

                int infraredBinId = mEntityBean.getInfraredBinId();
                getData(infraredBinId, Integer.parseInt(deviceId), modeId, modeHead, keyName, keyIndex);

            }
        });

    }


    /**
     * Posts one key press as JSON built from RcControlBean. Only a reply with code 200 redraws the
     * card, from its data field; a parse error or a failed request leaves the card unchanged and
     * only logs.
     */
    private void getData(int infraredBinId, int deviceId, String modeId, String modeHead, String keyName, int keyIndex) {
        RcControlBean rcControlBean = new RcControlBean();
        rcControlBean.setRcId(infraredBinId);
        rcControlBean.setDeviceId(deviceId);
        rcControlBean.setModeId(modeId);
        rcControlBean.setModeHead(modeHead);
        rcControlBean.setKeyName(keyName);
        rcControlBean.setKeyIndex(keyIndex);
        String json = new Gson().toJson(rcControlBean);
        OkGo.<String>post(url)
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "onSuccess:" + response.body());
                        try {
                            String body = response.body();
                            RcSetBean mRcSetBean = new Gson().fromJson(body, RcSetBean.class);
                            if (mRcSetBean.getCode() == 200) {
                                String rcOperateCode = mRcSetBean.getData();
                                freshView(rcOperateCode);
                            }
                        } catch (Exception e) {

                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("TAG", "onError:" + response);
                    }
                });
    }


    /**
     * Sorts each key by name: "自动", "制冷", "除湿", "送风" and "制热" fill and reveal the five mode slots,
     * "开" and "关" are left to the power toggle, and every other key goes to the grid. A slot whose
     * key is missing keeps its layout visibility. The grid list is cleared first so a rerun does
     * not duplicate keys.
     */
    private void initAirView() {
        rvKeyboardList.clear();
        for (ClodAirBean.DataBean.ModesBean.ListBean data : keyboardList) {
            String keyName = data.getKeyName();
            if (TextUtils.equals(keyName, "自动")) {
                btn_air2.setText(keyName);
                btn_air2.setVisibility(View.VISIBLE);
                ll_air2.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(keyName, "制冷")) {
                btn_air3.setText(keyName);
                btn_air3.setVisibility(View.VISIBLE);
                ll_air3.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(keyName, "除湿")) {
                btn_air4.setText(keyName);
                btn_air4.setVisibility(View.VISIBLE);
                ll_air4.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(keyName, "送风")) {
                btn_air5.setText(keyName);
                btn_air5.setVisibility(View.VISIBLE);
                ll_air5.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(keyName, "制热")) {
                btn_air6.setText(keyName);
                btn_air6.setVisibility(View.VISIBLE);
                ll_air6.setVisibility(View.VISIBLE);
            } else if (!TextUtils.equals(data.getKeyName(), "开") && !TextUtils.equals(data.getKeyName(), "关")) {
                rvKeyboardList.add(data);
            }
        }
        initRv();


    }


    /**
     * Maps a two-digit mode code to its icon and selects only the matching slot. Example: "02"
     * returns the dry icon and selects ll_air4 alone. Any other code returns 0 and leaves the slot
     * selection unchanged.
     */
    private int getImgMode(String state) {
        int modeImg = 0;
        boolean modeAutoBox = TextUtils.equals(state, "00");
        boolean modeRefrBox = TextUtils.equals(state, "01");
        boolean modeDryBox = TextUtils.equals(state, "02");
        boolean modeBlowBox = TextUtils.equals(state, "03");
        boolean modeHeatBox = TextUtils.equals(state, "04");

        if (modeAutoBox) {
            modeImg = R.mipmap.air_autoed;
            ll_air2.setSelected(true);
            ll_air3.setSelected(false);
            ll_air4.setSelected(false);
            ll_air5.setSelected(false);
            ll_air6.setSelected(false);

        } else if (modeRefrBox) {
            modeImg = R.mipmap.air_colded;
            ll_air2.setSelected(false);
            ll_air3.setSelected(true);
            ll_air4.setSelected(false);
            ll_air5.setSelected(false);
            ll_air6.setSelected(false);
        } else if (modeDryBox) {
            modeImg = R.mipmap.air_damped;
            ll_air2.setSelected(false);
            ll_air3.setSelected(false);
            ll_air4.setSelected(true);
            ll_air5.setSelected(false);
            ll_air6.setSelected(false);
        } else if (modeBlowBox) {
            modeImg = R.mipmap.air_faned;
            ll_air2.setSelected(false);
            ll_air3.setSelected(false);
            ll_air4.setSelected(false);
            ll_air5.setSelected(true);
            ll_air6.setSelected(false);
        } else if (modeHeatBox) {
            modeImg = R.mipmap.air_hoted;
            ll_air2.setSelected(false);
            ll_air3.setSelected(false);
            ll_air4.setSelected(false);
            ll_air5.setSelected(false);
            ll_air6.setSelected(true);
        }
        return modeImg;
    }


    /**
     * Receives timer ticks with code 402 on the thread whose looper was current when the fragment
     * was constructed, so the view changes run there and not on the timer thread. While more than
     * 1 ms remains, the tip shows the formatted time plus "后关闭" if the power shows on, or "后开启" if
     * it shows off. Otherwise the power takes the delay's switchStatus (1 means on), the delay is
     * cleared and the timer stops.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 402:
                    long mNewMillis = (long) msg.obj;
                    Log.e("lzp", "newThread" + mNewMillis + "\t" + formatTime(mNewMillis));
                    // Example: 4,800,000 ms left with the power on shows "01:20:00后关闭".
                    if (mNewMillis > 1) {
                        String countTip = formatTime(mNewMillis);
                        if (iv_rc_open.isSelected()) {
                            countTip += "后关闭";
                        } else {
                            countTip += "后开启";
                        }
                        tvCountTip.setVisibility(View.VISIBLE);
                        tvCountTip.setText(countTip);
                    } else {
                        if (mDelaysBean != null) {
                            iv_rc_open.setSelected(mDelaysBean.getSwitchStatus() == 1);
                            ImageLoader.load(iv_rc_home, getHomeImg(iv_rc_open.isSelected()));

                            rl_air_mode.setVisibility(
                                    iv_rc_open.isSelected() ? View.VISIBLE : View.GONE);
                        }
                        // Cleared so the next picker opens for a new countdown and a later
                        // startTimer finds nothing to resume.
                        mDelaysBean = null;
                        if (timer != null) {
                            timer.cancel();
                        }
                        tvCountTip.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Replaces any running timer with one that fires at once and then every second, lowering
     * timeMillis by 1000 before each post. So the first tick already shows one second less than
     * startTimer computed.
     */
    private void excTimer() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timeMillis = timeMillis - 1000;
                try {
                    Message message = new Message();
                    message.what = 402;
                    message.obj = timeMillis;
                    mHandler.sendMessage(message);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Deletes the countdown with this id. On code 200 it clears mDelaysBean, and startTimer then
     * stops the timer and hides the tip. A failure only logs, and the countdown keeps running.
     */
    private void getUrlDelete(int id) {
        OkGo.<String>delete(urlDelayDelete)
                .params("id", id)
                .params("type", "delay")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "delete success:" + response.body());
                        try {
                            String body = response.body();
                            DeleteRcBean deleteRcBean = new Gson().fromJson(body, DeleteRcBean.class);
                            if (deleteRcBean.getCode() == 200) {
                                mDelaysBean = null;
                                startTimer();
                            }
                        } catch (Exception e) {
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("TAG", "onError:" + response);
                    }
                });
    }

    /**
     * Maps a two-digit fan code to a label: "00" and "04" give "自动", "01" gives "上下扫风", "02" and
     * "03" give "左右扫风", and any other code gives an empty string.
     */
    private String getFanDirection(String direction) {
        boolean dirdefaultBox = TextUtils.equals(direction, "00");
        boolean dirupBox = TextUtils.equals(direction, "01");
        boolean dirleftBox = TextUtils.equals(direction, "02");
        boolean dirrefrBox = TextUtils.equals(direction, "03");
        boolean dirdryBox = TextUtils.equals(direction, "04");

        if (dirdefaultBox || dirdryBox) {
            return "自动";
        } else if (dirupBox) {
            return "上下扫风";
        } else if (dirleftBox || dirrefrBox) {
            return "左右扫风";
        }

        return "";
    }

    /**
     * @param ms Long
     * @return 剩余时间,eg: xx天xx:xx:xx
     */
    public static String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        // Example: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
        // "01天01:01:01"; under a day the day part is left out, so 3,725,000 ms gives "01:02:05".
        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(String.format("%02d", day) + "天");
        }
        // For non-negative input, hour, minute and second never go below 0, so all three time
        // parts always appear.
        if (hour >= 0) {
            sb.append(String.format("%02d", hour) + ":");
        }
        if (minute >= 0) {
            sb.append(String.format("%02d", minute) + ":");
        }
        if (second >= 0) {
            sb.append(String.format("%02d", second));
        }
        return sb.toString();
    }


    /**
     * Turns comma-separated day numbers into day labels joined with commas: "0" is the no-repeat
     * label, and "1" to "7" run from Monday to Sunday. Example: "1,3,5" gives "周一,周三,周五". A token
     * outside 0 to 7 maps to null, which StringUtils.join writes as an empty element.
     */
    public static String weekTime(String week) {
        String[] split = week.split(",");
        List<String> data = new ArrayList<>();
        HashMap<String, String> weekListData = new HashMap<>();
        weekListData.put("0", "不重复");
        weekListData.put("1", "周一");
        weekListData.put("2", "周二");
        weekListData.put("3", "周三");
        weekListData.put("4", "周四");
        weekListData.put("5", "周五");
        weekListData.put("6", "周六");
        weekListData.put("7", "周日");
        if (!data.isEmpty()) {
            data.clear();
        }
        for (int i = 0; i < split.length; i++) {
            data.add(weekListData.get(split[i]));
        }
        return StringUtils.join(data, ',');
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so no more ticks are posted after the fragment is destroyed.
        super.onDestroy();
        Log.e("lzp", "onDestroy注销:");
        if (timer != null) {
            timer.cancel();
        }

    }


    /**
     * Handles taps on the five mode layouts. With the power on, the text of each TextView child is
     * matched against the key names and the first matching key is sent. The tapped layout is then
     * marked as the only selected slot before any reply arrives, and freshView sets the selection
     * again when the reply lands.
     */
    @Override
    public void onClick(View v) {
        if (!iv_rc_open.isSelected()) {
            ToastUtils.showShort("请先开启电源");
            return;
        }

        // The cast holds because only the ll_air layouts register this listener.
        RelativeLayout layout = (RelativeLayout) v;

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {

                for (ClodAirBean.DataBean.ModesBean.ListBean data : keyboardList) {
                    if (TextUtils.equals(((TextView) child).getText(), data.getKeyName())) {
                        int keyIndex = data.getKeyIndex();
                        String keyName = data.getKeyName();

                        String modeHead = mEntityBean.getModeHead();
                        String modeId = mEntityBean.getModeId();
                        String deviceId = mEntityBean.getDeviceId();
                        System.out.println(deviceId + modeId + modeHead + keyName + keyIndex);

                        int infraredBinId = mEntityBean.getInfraredBinId();
                        getData(infraredBinId, Integer.parseInt(deviceId), modeId, modeHead, keyName, keyIndex);
                        break;
                    }
                }

            }
        }


        ll_air2.setSelected(false);
        ll_air3.setSelected(false);
        ll_air4.setSelected(false);
        ll_air5.setSelected(false);
        ll_air6.setSelected(false);


        layout.setSelected(true);


    }

    /**
     * Builds and shows an hour/minute picker for the countdown, preset to 00:00 or to the existing
     * delay's executeTime. Confirming any value other than 00:00 saves it through getUrlDelay,
     * unless it overlaps the active sleep window.
     */
    private void initTimePicker() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        try {

            if (mDelaysBean != null) {
                // executeTime is "HH:mm"; a malformed value is caught and leaves the picker at
                // 00:00.
                String[] split = mDelaysBean.getExecuteTime().split(":");
                int m = Integer.parseInt(split[1]);
                int h = Integer.parseInt(split[0]);
                mCalendar.set(Calendar.MINUTE, m);
                mCalendar.set(Calendar.HOUR_OF_DAY, h);
            }
        } catch (Exception e) {

        }

        //时间选择器
        pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String timeDelayString = DateUtil.covert(date.getTime(), "HH:mm");

                // 00:00 would be a zero-length countdown, so it is dropped without a request.
                if (TextUtils.equals(timeDelayString, "00:00")) {
                    return;
                }
                Log.e("TAG", "时间选择器:" + timeDelayString);
                // The overlap check runs only when sleep mode is loaded with state 1; it receives
                // the current epoch milliseconds as a string, the chosen duration and the sleep
                // start and end.
                if (sleepBean != null && sleepBean.getState() == 1 && MyUtils.isDelayContain(System.currentTimeMillis() + "", timeDelayString, sleepBean.getStartTime(), sleepBean.getEndTime())) {
                    TipDialog.Companion.newInstance().setTitle("温馨提示").setContent("倒计时与安睡模式的时间段重叠，请重新设置")
                            .setOk("确定").setListen(() -> {
                                return null;
                            }).show(getChildFragmentManager(), "");
                    return;
                }

                //修改状态
                getUrlDelay(mEntityBean.getInfraredBinId(), mEntityBean.getBrandId(), mEntityBean.getModeId(), mEntityBean.getProductId(), mEntityBean.getEquipmentId(), timeDelayString);
            }
        }).setLayoutRes(R.layout.pickerview_mindor_time, new CustomListener() {

            @Override
            public void customLayout(View v) {
                Button btnCancel = v.findViewById(R.id.btnCancel);
                Button btnSubmit = v.findViewById(R.id.btnSubmit);
                TextView tvTitle = v.findViewById(R.id.tvTitle);
                // The title follows the power state at the time the picker is built.
                if (iv_rc_open.isSelected()) {
                    tvTitle.setText("倒计时关");
                } else {
                    tvTitle.setText("倒计时开");
                }

                // When a countdown exists, the cancel button becomes a delete button; the onClick
                // below checks this label.
                if (mDelaysBean != null) {
                    btnCancel.setText("关闭倒计时");
                }
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals("关闭倒计时", btnCancel.getText().toString())) {
                            int id = mDelaysBean.getId();
                            getUrlDelete(id);
                        }
                        pvTime.dismiss();
                    }
                });

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the wheel's date to onTimeSelect above before the
                        // picker closes.
                        pvTime.returnData();
                        pvTime.dismiss();
                    }
                });
            }
        })

                .setType(new boolean[]{false, false, false, true, true, false})//分别对应年月日时分秒，默认全部显示
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setTitleColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#FF3B30"))
                .setCancelColor(Color.parseColor("#777777"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setTextColorCenter(Color.parseColor("#0091FF"))
                .setSubCalSize(24)
                .setContentTextSize(32)
                .setTitleSize(24)
                .setSubmitText("确定")
                .setCancelText("取消")
                .setDate(mCalendar)
                .isCyclic(false)
                .setLineSpacingMultiplier(1.5f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .setDecorView(null)
                .build();
        pvTime.show();

    }

    /**
     * Saves a countdown of timeDelayString (HH:mm) for this remote, and reusing the existing delay
     * id makes the call an update. switchStatus is 0 when the power shows on and 1 when it shows
     * off; the handler applies that state when time runs out. On code 200 the returned delay
     * replaces mDelaysBean and startTimer restarts the ticking from it.
     */
    private void getUrlDelay(int remoteControlId, String brandId, String modeId,
                             String productId, String equipmentId, String timeDelayString) {
        CountDownBean mCountDownBean = new CountDownBean();
        if (mDelaysBean != null) {
            mCountDownBean.setId(mDelaysBean.getId());
        }
        mCountDownBean.setBrandId(brandId);
        mCountDownBean.setModeId(modeId);
        mCountDownBean.setProductId(productId);
        mCountDownBean.setEquipmentId(equipmentId);
        mCountDownBean.setExecuteTime(timeDelayString);
        mCountDownBean.setRemoteControlId(remoteControlId);
        mCountDownBean.setSwitchStatus(iv_rc_open.isSelected() ? 0 : 1);
        String json = new Gson().toJson(mCountDownBean);
        LogUtils.d(json);
        OkGo.<String>post(urlDelay)
                .upJson(json).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "onSuccess:" + response.body());
                        try {
                            String body = response.body();
                            RcCountDownBean rcCountDownBean = new Gson().fromJson(body, RcCountDownBean.class);
                            if (rcCountDownBean.getCode() == 200) {
                                mDelaysBean = rcCountDownBean.getData();
                                startTimer();
                            }
                        } catch (Exception e) {

                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("TAG", "onError:" + response);
                    }
                });
    }

    /**
     * Computes the remaining time as executeTime, read as a duration, minus the time elapsed since
     * createTime in epoch milliseconds, then starts ticking; with no delay it stops the timer and
     * hides the tip. Example: "01:30" is 5,400,000 ms, and if it was created 600,000 ms ago,
     * 4,800,000 ms remain, shown as 01:20:00.
     */
    private void startTimer() {
        if (mDelaysBean != null) {
            tvCountTip.setVisibility(View.VISIBLE);
            String executeTime = mDelaysBean.getExecuteTime();
            String createTime = mDelaysBean.getCreateTime();
            String[] split = executeTime.split(":");
            int hour = Integer.parseInt(split[0]);
            int minute = Integer.parseInt(split[1]);
            // Computed in int: the largest value, 23:59, is 86,340,000 ms, well inside int range.
            timeMillis = hour * 60 * 60 * 1000 + minute * 60 * 1000;
            long mNewMillis = new Date(System.currentTimeMillis()).getTime();
            timeMillis = timeMillis - (mNewMillis - Long.parseLong(createTime));
            excTimer();
        } else {
            if (timer != null) {
                timer.cancel();
            }
            tvCountTip.setVisibility(View.GONE);
        }
    }

    /**
     * Held in a field so the buttons of the custom layout can return data and dismiss it.
     */
    private TimePickerView pvTime;

    /**
     * Picks the home icon for the on or off state.
     */
    private int getHomeImg(boolean isOpen) {
        if (isOpen) {
            return R.mipmap.home_rc_airing;
        } else {
            return R.mipmap.home_rc_air;
        }
    }

}
