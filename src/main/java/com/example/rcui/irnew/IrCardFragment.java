/*
 * Shows one infrared remote-control card: a power toggle, a grid of remote keys, a row of
 * air-conditioner mode buttons, and summaries of a countdown (delay) and a timing schedule. The
 * mode entry handed to getInstance fills the key list, delay, entity and timing fields;
 * onCreateView binds the views, and onViewCreated fills them and installs the listeners. Each key
 * or power tap builds an RcControlBean and posts it through getData, whose reply reaches freshView
 * and updates the power state. startTimer turns the delay into remaining milliseconds, excTimer
 * ticks it down once a second on a Timer thread and sends message 402 to mHandler, and the
 * handler's callback redraws the countdown or clears it at the end. initTimePicker, getUrlDelay
 * and getUrlDelete create, change or remove the delay on the server and then rerun startTimer, so
 * mDelaysBean, timer, timeMillis and iv_rc_open's selected state (used as the power flag) are
 * shared by all of these paths.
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
import com.blankj.utilcode.util.ToastUtils;
import com.example.rcui.AddBrandRcActivity;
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
import com.braderio.base.ImageLoader;
import com.braderio.base.components.BaseAdapter;
import com.braderio.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class IrCardFragment extends Fragment implements View.OnClickListener {
    /**
     * Endpoint that getData posts RcControlBean JSON to for each key press; a reply with code 200
     * carries an operate-code string for freshView.
     */
    private final String url = "https://prod.irremote.example/api/irc/hac/rcControl";
    /**
     * getUrlDelay posts CountDownBean JSON here; getUrlDelete sends an HTTP DELETE with id and
     * type "delay" to the next URL.
     */
    private final String urlDelay = "https://prod.irremote.example/api/irc/time/createAndUpdateRcDelay";//倒计时
    private final String urlDelayDelete = "https://prod.irremote.example/api/irc/time/deleteTimeById";//删除倒计时

    private Context mContext;
    /**
     * Every key of this mode, including the "开" and "关" keys, which only the power toggle sends
     * and which are kept out of the grid.
     */
    private final List<ClodAirBean.DataBean.ModesBean.ListBean> keyboardList = new ArrayList<>(); //所有的键盘
    /**
     * Key last picked by the power toggle; it is not reset between taps, so a later tap can resend
     * an older key when the searched name is missing.
     */
    private ClodAirBean.DataBean.ModesBean.ListBean mListBean;//单个数据
    /**
     * Null means no active countdown. It is replaced by the server reply in getUrlDelay and set to
     * null by mHandler when the countdown ends and by getUrlDelete on success.
     */
    private ClodAirBean.DataBean.ModesBean.DelaysBean mDelaysBean;//倒计时
    /**
     * Supplies the device id, mode id, mode head, infrared bin id and brand data for every request
     * and intent; onCreate treats null here as a sign that the fields must be rebuilt from
     * arguments.
     */
    private ClodAirBean.DataBean.ModesBean.EntityBean mEntityBean;//实体
    /**
     * Null means no timing schedule; btn_set_time then opens TimeThreeActivity to create one
     * instead of TimeFourActivity to edit it.
     */
    private ClodAirBean.DataBean.ModesBean.TimingsBean mTimingsBean;//定时
    /**
     * The keys the grid adapter is built over; initNormalView and initAirView clear and refill it
     * before initRv makes a new adapter on it.
     */
    private final List<ClodAirBean.DataBean.ModesBean.ListBean> rvKeyboardList = new ArrayList<>();
    private RelativeLayout ll_air2;
    private RelativeLayout ll_air3;
    private RelativeLayout ll_air4;
    private RelativeLayout ll_air5;
    private RelativeLayout ll_air6;
    private RelativeLayout ll_time;
    private RelativeLayout rl_air_mode;
    private TextView btn_air2;
    private TextView btn_air3;
    private TextView btn_air4;
    private TextView btn_air5;
    private TextView btn_air6;

    private RelativeLayout ll_countdown;
    private LinearLayout ll_time2;

    private RecyclerView rvKey;
    private Button btn_countdown_status;
    private Button btn_countdown_time;

    private TextView btn_set_delay;
    private TextView btn_none_delay;
    private Button btn_time_end_status;
    private Button btn_time_end;
    private Button btn_time_start_status;
    private Button btn_time_start;
    private TextView btn_time_week;
    private Button btn_set_time;

    private Button btn_rc_edit;
    private Button btn_rc_code;
    private Button btn_device_room;
    private Button btn_open_code;
    private ImageView iv_rc_open;
    private ImageView iv_rc_home;

    private RelativeLayout air_mode;
    private ImageView mode_icon;
    private TextView mode_fan;
    private TextView mode_tmp;

    /**
     * Maps a device id string to a HomeRcBean holding two image resources; filled in
     * onViewCreated, so getHomeImg must not run before that.
     */
    private HashMap<String, HomeRcBean> homeMap;
    private TimePickerView pvTime;
    /**
     * Room name passed to AddBrandRcActivity as "rooms" by the edit button.
     */
    private String rooms = "";

    /**
     * Builds the card for one mode entry, copying its key list, delay, entity and timing into
     * fields before any view exists; the mode entry is also kept in arguments as JSON, so that
     * onCreate can restore the fields when the system recreates the fragment.
     */
    public static IrCardFragment getInstance(ClodAirBean.DataBean.ModesBean modesBean, String room) {
        IrCardFragment f = new IrCardFragment();
        if (!f.keyboardList.isEmpty()) {
            f.keyboardList.clear();
        }
        f.keyboardList.addAll(modesBean.getList());
        f.mDelaysBean = modesBean.getDelays();
        f.mEntityBean = modesBean.getEntity();
        f.mTimingsBean = modesBean.getTimings();
        f.rooms = room;//房间名字
        Bundle args = new Bundle();
        args.putString("modesBean", new Gson().toJson(modesBean));
        args.putString("room", room);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fragment rebuilt through the no-argument constructor has these fields empty, so a null
        // entity with saved "modesBean" JSON means the key list, delay, entity, timing and room
        // are decoded from the arguments again.
        if (mEntityBean == null && args != null && args.getString("modesBean") != null) {
            ClodAirBean.DataBean.ModesBean modesBean = new Gson().fromJson(args.getString("modesBean"), ClodAirBean.DataBean.ModesBean.class);
            keyboardList.clear();
            keyboardList.addAll(modesBean.getList());
            mDelaysBean = modesBean.getDelays();
            mEntityBean = modesBean.getEntity();
            mTimingsBean = modesBean.getTimings();
            rooms = args.getString("room");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for building intents, the grid layout manager, image loading and the time picker.
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ir_card, null);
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
        ll_time = view.findViewById(R.id.ll_time);
        rl_air_mode = view.findViewById(R.id.rl_air_mode);
        modeViews.add(ll_air2);
        modeViews.add(ll_air3);
        modeViews.add(ll_air4);
        modeViews.add(ll_air5);
        modeViews.add(ll_air6);
        rvKey = view.findViewById(R.id.rvKey);
        btn_countdown_status = view.findViewById(R.id.btn_countdown_status);
        btn_countdown_time = view.findViewById(R.id.btn_countdown_time);
        // The countdown text buttons are not clickable, so taps on them do not trigger handlers of
        // their own; the picker opens through ll_countdown's listener.
        btn_countdown_status.setClickable(false);
        btn_countdown_time.setClickable(false);
        btn_time_end_status = view.findViewById(R.id.btn_time_end_status);
        btn_time_end = view.findViewById(R.id.btn_time_end);
        btn_time_start_status = view.findViewById(R.id.btn_time_start_status);
        btn_time_start = view.findViewById(R.id.btn_time_start);
        btn_time_week = view.findViewById(R.id.btn_time_week);
        btn_set_time = view.findViewById(R.id.btn_set_time);
        btn_set_delay = view.findViewById(R.id.btn_set_delay);
        btn_rc_edit = view.findViewById(R.id.btn_rc_edit);
        btn_rc_code = view.findViewById(R.id.btn_rc_code);
        btn_device_room = view.findViewById(R.id.btn_device_room);
        btn_open_code = view.findViewById(R.id.btn_open_code);
        iv_rc_open = view.findViewById(R.id.iv_rc_open);
        iv_rc_home = view.findViewById(R.id.iv_rc_home);
        air_mode = view.findViewById(R.id.air_mode);
        mode_icon = view.findViewById(R.id.mode_icon);
        mode_fan = view.findViewById(R.id.mode_fan);
        mode_tmp = view.findViewById(R.id.mode_tmp);
        btn_none_delay = view.findViewById(R.id.btn_none_delay);
        ll_countdown = view.findViewById(R.id.ll_countdown);
        ll_time2 = view.findViewById(R.id.ll_time2);
        tv_time_link_status = view.findViewById(R.id.tv_time_link_status);
        return view;
    }

    private TextView tv_time_link_status;

    /**
     * Handles the tick that excTimer sends once a second; msg.obj is the remaining time in
     * milliseconds. Returning false also lets the Handler run its own handleMessage after this
     * callback.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 402) {
                long temp = (long) msg.obj;
                Log.e("IrCard", "newThread" + temp + "\t" + formatTime(temp));
                // Ticks move in steps of 1000, so the first value at or below 1 ends the
                // countdown. Example: starting from 2500, the ticks are 1500 and 500, both shown
                // as "00:00:00", and then -500 ends it.
                if (temp > 1) {
                    btn_countdown_time.setText(formatTime(temp));
                    // The status text describes what happens after the countdown: "后关闭" when power
                    // is on now, "后开启" when it is off.
                    if (iv_rc_open.isSelected()) {
                        btn_countdown_status.setText("后关闭");
                    } else {
                        btn_countdown_status.setText("后开启");
                    }
                } else {
                    // At the end, power takes the delay's switchStatus (1 means on, anything else
                    // off), and the device image is reloaded to match.
                    if (mDelaysBean != null) {
                        iv_rc_open.setSelected(mDelaysBean.getSwitchStatus() == 1 ? true : false);
                        ImageLoader.load(iv_rc_home, getHomeImg(mEntityBean.getDeviceId(), iv_rc_open.isSelected()));
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    // The delay is cleared and the no-delay label shown, which is the same view
                    // state that startTimer's else branch sets.
                    mDelaysBean = null;
                    btn_none_delay.setVisibility(View.VISIBLE);
                    btn_set_delay.setVisibility(View.GONE);
                    btn_countdown_time.setVisibility(View.GONE);
                    btn_countdown_status.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keys are device ids as strings; getHomeImg compares them with the entity's device id.
        homeMap = new HashMap<>();
        homeMap.put("1", new HomeRcBean(1, R.mipmap.home_rc_airing, R.mipmap.home_rc_air));
        homeMap.put("2", new HomeRcBean(2, R.mipmap.home_rc_tving, R.mipmap.home_rc_tv));
        homeMap.put("3", new HomeRcBean(3, R.mipmap.home_rc_boxing, R.mipmap.home_rc_box));
        homeMap.put("5", new HomeRcBean(5, R.drawable.fan_five, R.drawable.home_select_fan));
        homeMap.put("7", new HomeRcBean(7, R.mipmap.home_rc_iptving, R.mipmap.home_rc_iptv));
        homeMap.put("10", new HomeRcBean(10, R.mipmap.home_rc_watering, R.mipmap.home_rc_water));
        homeMap.put("11", new HomeRcBean(11, R.mipmap.home_rc_lighting, R.mipmap.home_rc_light));
        // Shows either the running countdown or the no-delay label before the timing summary is
        // filled in.
        startTimer();
        if (mTimingsBean != null) {
            btn_time_week.setVisibility(View.VISIBLE);
            ll_time2.setVisibility(View.VISIBLE);
            // A start time is shown only when it is non-empty and not the "--:--" placeholder; the
            // end time uses the same rule below.
            if (!TextUtils.isEmpty(mTimingsBean.getStartTime()) && !TextUtils.equals(mTimingsBean.getStartTime(), "--:--")) {
                btn_time_start_status.setVisibility(View.VISIBLE);
                btn_time_start.setVisibility(View.VISIBLE);
            } else {
                btn_time_start_status.setVisibility(View.GONE);
                btn_time_start.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mTimingsBean.getEndTime()) && !TextUtils.equals(mTimingsBean.getEndTime(), "--:--")) {
                btn_time_end_status.setVisibility(View.VISIBLE);
                btn_time_end.setVisibility(View.VISIBLE);
            } else {
                btn_time_end_status.setVisibility(View.GONE);
                btn_time_end.setVisibility(View.GONE);
            }

            // The label between start and end appears only when both times are real values.
            if (!TextUtils.isEmpty(mTimingsBean.getStartTime()) && !TextUtils.equals(mTimingsBean.getStartTime(), "--:--") && !TextUtils.isEmpty(mTimingsBean.getEndTime()) && !TextUtils.equals(mTimingsBean.getEndTime(), "--:--")) {
                tv_time_link_status.setVisibility(View.VISIBLE);
            } else {
                tv_time_link_status.setVisibility(View.GONE);
            }
            // Shows "(不执行)" only when openIf and closeIf are both 2; every other pair shows
            // "(执行)".
            if (mTimingsBean.getOpenIf() == 2 && mTimingsBean.getCloseIf() == 2) {
                btn_device_room.setText("(不执行)");

            } else {
                btn_device_room.setText("(执行)");
            }
            btn_time_end.setText(mTimingsBean.getEndTime());
            btn_time_start.setText(mTimingsBean.getStartTime());
            btn_time_week.setText(weekTime(mTimingsBean.getWeek()));
            btn_set_time.setBackgroundResource(R.drawable.btn_rc_normal);
            btn_set_time.setTextColor(Color.WHITE);
        } else {
            btn_time_week.setVisibility(View.GONE);
            ll_time2.setVisibility(View.GONE);
        }
        // The mode row and the mode detail panel start hidden; freshView and the power toggle also
        // keep rl_air_mode hidden.
        rl_air_mode.setVisibility(View.GONE);
        air_mode.setVisibility(View.GONE);
        initNormalView();
        // The image comes from the device id and the current power flag; freshView can change the
        // flag later without reloading the image.
        ImageLoader.load(iv_rc_home, getHomeImg(mEntityBean.getDeviceId(), iv_rc_open.isSelected()));
        // Flips the power flag first, and the new state picks the key: off sends the key named
        // "关", on sends the key named "开". The device id is parsed as an int, so a non-numeric id
        // throws NumberFormatException.
        iv_rc_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_rc_open.setSelected(!iv_rc_open.isSelected());
                if (!iv_rc_open.isSelected()) {
                    Log.e("TAG", "执行关闭空调的方法");
                    // ll_time's selected state mirrors the power flag.
                    ll_time.setSelected(false);
                    iv_rc_open.setSelected(false);
                    rl_air_mode.setVisibility(View.GONE);
                    ImageLoader.load(iv_rc_home, getHomeImg(mEntityBean.getDeviceId(), iv_rc_open.isSelected()));
                    for (int i = 0; i < keyboardList.size(); i++) {
                        ClodAirBean.DataBean.ModesBean.ListBean listBean = keyboardList.get(i);
                        // mListBean keeps whatever was last assigned if no key named "关" exists,
                        // and it is null on the first tap in that case, so nothing is sent then.
                        if (TextUtils.equals(listBean.getKeyName(), "关")) {
                            mListBean = keyboardList.get(i);
                            break;
                        }
                    }
                    if (mListBean == null) {
                        return;
                    }
                    Log.e("TAG", "click 1data:" + mListBean.getKeyName() + "\t" + mListBean.getKeyIndex());
                    int key_Index = mListBean.getKeyIndex();//键值
                    String key_name = mListBean.getKeyName();//按键的名字
                    String mode_head = mEntityBean.getModeHead();//模块编码
                    String model_id = mEntityBean.getModeId();
                    String device = mEntityBean.getDeviceId();
                    System.out.println(device + model_id + mode_head + key_name + key_Index);
                    int rcId = mEntityBean.getInfraredBinId();
                    getData(rcId, Integer.parseInt(device), model_id, mode_head, key_name, key_Index);

                } else {
                    Log.e("TAG", "执行打开方法");
                    ll_time.setSelected(true);
                    iv_rc_open.setSelected(true);
                    rl_air_mode.setVisibility(View.GONE);
                    ImageLoader.load(iv_rc_home, getHomeImg(mEntityBean.getDeviceId(), iv_rc_open.isSelected()), mContext);
                    for (int i = 0; i < keyboardList.size(); i++) {
                        ClodAirBean.DataBean.ModesBean.ListBean listBean = keyboardList.get(i);
                        if (TextUtils.equals(listBean.getKeyName(), "开")) {
                            mListBean = keyboardList.get(i);
                            break;
                        }
                    }
                    if (mListBean == null) {
                        return;
                    }
                    Log.e("TAG", "click 0data:" + mListBean.getKeyName() + "\t" + mListBean.getKeyIndex());
                    int key_Index = mListBean.getKeyIndex();//键值
                    String key_name = mListBean.getKeyName();//按键的名字
                    String mode_head = mEntityBean.getModeHead();//模块编码
                    String model_id = mEntityBean.getModeId();
                    String device = mEntityBean.getDeviceId();
                    System.out.println(device + model_id + mode_head + key_name + key_Index);
                    int rcId = mEntityBean.getInfraredBinId();
                    getData(rcId, Integer.parseInt(device), model_id, mode_head, key_name, key_Index);
                }

            }
        });
        // With a timing present, TimeFourActivity opens in edit mode with every timing field, and
        // the id goes out under both "timeId" and "id". Without one, TimeThreeActivity opens with
        // timeId 0 and isEditTimeView false.
        btn_set_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimingsBean != null) {
                    Intent intent = new Intent(mContext, TimeFourActivity.class);
                    //编辑界面传值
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
                    startActivity(intent);
                }
            }
        });
        // Any tap on the countdown area opens the hour/minute picker to set, change or cancel the
        // delay.
        ll_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTimePicker();
            }
        });
        // Opens AddBrandRcActivity in edit mode with the room list and every entity field needed
        // to prefill it.
        btn_rc_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(mContext, AddBrandRcActivity.class);
                newIntent.putExtra("rooms", rooms);
                newIntent.putExtra("brandId", mEntityBean.getBrandId());
                newIntent.putExtra("productId", mEntityBean.getProductId());
                newIntent.putExtra("equipmentId", mEntityBean.getEquipmentId());
                newIntent.putExtra("modeId", mEntityBean.getModeId());
                newIntent.putExtra("nick", mEntityBean.getNick());
                newIntent.putExtra("rcRoom", mEntityBean.getRcRoom());
                newIntent.putExtra("infraredBinId", mEntityBean.getInfraredBinId());
                newIntent.putExtra("kfid", mEntityBean.getKfid());
                newIntent.putExtra("deviceId", mEntityBean.getDeviceId());
                newIntent.putExtra("modeHead", mEntityBean.getModeHead());
                newIntent.putExtra("rcOperateCode", mEntityBean.getRcOperateCode());
                newIntent.putExtra("userId", mEntityBean.getUserId());
                newIntent.putExtra("isEditView", true);
                startActivity(newIntent);
            }
        });

        // The five mode rows share this fragment's onClick, which relies on each of them being a
        // RelativeLayout.
        ll_air2.setOnClickListener(this);
        ll_air3.setOnClickListener(this);
        ll_air4.setOnClickListener(this);
        ll_air5.setOnClickListener(this);
        ll_air6.setOnClickListener(this);
    }

    /**
     * With a delay, this shows the countdown views and computes the remaining time; without one,
     * it stops the timer and shows the no-delay label. It is the single entry point after any
     * change to mDelaysBean.
     */
    private void startTimer() {
        if (mDelaysBean != null) {
            btn_none_delay.setVisibility(View.GONE);
            btn_set_delay.setVisibility(View.VISIBLE);
            btn_countdown_time.setVisibility(View.VISIBLE);
            btn_countdown_status.setVisibility(View.VISIBLE);
            // executeTime is read as an "HH:mm" length of time, and createTime as epoch
            // milliseconds when the delay was made; either format failing throws out of this
            // method.
            String executeTime = mDelaysBean.getExecuteTime();
            String createTime = mDelaysBean.getCreateTime();
            String[] split = executeTime.split(":");
            int hours = Integer.parseInt(split[0]);
            int minutes = Integer.parseInt(split[1]);
            long time = new Date(System.currentTimeMillis()).getTime() - Long.parseLong(createTime);
            // Example: executeTime "01:30" made 10 minutes ago gives 5,400,000 − 600,000 =
            // 4,800,000 ms, and the first tick shows "01:19:59". The int product stays in range
            // for the 0–23 hours the picker allows.
            timeMillis = hours * 60 * 60 * 1000 + minutes * 60 * 1000 - time;
            excTimer();
        } else {
            if (timer != null) {
                timer.cancel();
            }
            btn_none_delay.setVisibility(View.VISIBLE);
            btn_set_delay.setVisibility(View.GONE);
            btn_countdown_time.setVisibility(View.GONE);
            btn_countdown_status.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化视图
     *
     * @param rcOperateCode 从服务器返回的操作码
     */
    private void freshView(String rcOperateCode) {
        // A null or empty code leaves the view unchanged.
        if (TextUtils.isEmpty(rcOperateCode)) {
            return;
        }
        String[] split = rcOperateCode.split(",");
        if (split.length < 3) {
            return;
        }
        boolean modeOpen = TextUtils.equals(split[1], "01");//模式
        boolean tempOpen = TextUtils.equals(split[2], "01");//温度
        // Only the fourth comma-separated field changes the view: "01" turns the power flag on,
        // any other value turns it off.
        boolean isOpen = TextUtils.equals(split[3], "01");//开关
        iv_rc_open.setSelected(isOpen);
        rl_air_mode.setVisibility(View.GONE);
    }

    /**
     * The grid gets every key except "开" and "关", keeping their order, because the power toggle
     * sends those two.
     */
    private void initNormalView() {
        rvKeyboardList.clear();
        for (ClodAirBean.DataBean.ModesBean.ListBean listBean : keyboardList) {
            if (TextUtils.equals(listBean.getKeyName(), "开") || TextUtils.equals(listBean.getKeyName(), "关")) {

            } else {
                rvKeyboardList.add(listBean);
            }
        }
        initRv();
    }

    List<View> modeViews = new ArrayList<>();

    /**
     * Builds a fresh adapter over rvKeyboardList in a three-column grid; a tap is ignored with a
     * toast while power is off, otherwise the tapped position's key is sent through getData.
     */
    private void initRv() {
        Log.d("IrCard", "initRv: " + rvKeyboardList.size());
        IrCardKeyAdapter cardKeyAdapter = new IrCardKeyAdapter(rvKeyboardList);
        rvKey.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvKey.setHasFixedSize(true);
        rvKey.setNestedScrollingEnabled(false);
        rvKey.setAdapter(cardKeyAdapter);
        cardKeyAdapter.bindViewListener(R.id.btnKey, new BaseAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                if (!iv_rc_open.isSelected()) {
                    ToastUtils.showShort("请先开启电源");
                    return;
                }
                ClodAirBean.DataBean.ModesBean.ListBean listBean = rvKeyboardList.get(position);
                int key_Index = listBean.getKeyIndex();//键值
                String key_name = listBean.getKeyName();//按键的名字
                String mode_head = mEntityBean.getModeHead();//模块编码
                String model_id = mEntityBean.getModeId();
                String device = mEntityBean.getDeviceId();
                System.out.println(device + model_id + mode_head + key_name + key_Index);
                int rcId = mEntityBean.getInfraredBinId();
                getData(rcId, Integer.parseInt(device), model_id, mode_head, key_name, key_Index);
            }
        });
    }

    /**
     * Wraps the key and entity values in an RcControlBean and posts it as JSON. Only a reply with
     * code 200 reaches freshView; a parse failure is swallowed, and a network error is only
     * logged.
     */
    private void getData(int rcId, int deviceID, String model_id, String mode_head, String key_name, int key_Index) {
        RcControlBean rcEntity = new RcControlBean();//实体对象
        rcEntity.setRcId(rcId);
        rcEntity.setDeviceId(deviceID);
        rcEntity.setModeId(model_id);
        rcEntity.setModeHead(mode_head);//模块编码
        rcEntity.setKeyName(key_name);//按键名  比如 开  关
        rcEntity.setKeyIndex(key_Index);
        String json = new Gson().toJson(rcEntity);
        OkGo.<String>post(url)//
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "onSuccess:" + response.body());
                        try {
                            String result = response.body();
                            RcSetBean rcSetBean = new Gson().fromJson(result, RcSetBean.class);
                            if (rcSetBean.getCode() == 200) {
                                String rcCode = rcSetBean.getData();
                                freshView(rcCode);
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
     * Assigns the keys named 自动, 制冷, 除湿, 送风 and 制热 to the five fixed mode rows (btn_air2 to
     * btn_air6) and shows those rows; other keys except "开" and "关" go to the grid.
     */
    private void initAirView() {
        rvKeyboardList.clear();
        for (ClodAirBean.DataBean.ModesBean.ListBean listBean : keyboardList) {
            String keyName = listBean.getKeyName();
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
            } else {
                if (TextUtils.equals(listBean.getKeyName(), "开") || TextUtils.equals(listBean.getKeyName(), "关")) {

                } else {
                    rvKeyboardList.add(listBean);

                }
            }
        }
        initRv();
    }

    //获取首页图片
    private int getHomeImg(String deviceId, boolean isCheck) {
        int imgRc = 0;
        Set<String> strings = homeMap.keySet();
        for (String key : strings) {
            if (TextUtils.equals(key, deviceId)) {
                if (isCheck) {
                    imgRc = homeMap.get(key).getCheckedImg();
                } else {
                    imgRc = homeMap.get(key).getCheckImg();

                }
            }
        }
        return imgRc;
    }


    /**
     * Remaining countdown time; startTimer sets it and the Timer thread lowers it by 1000 on each
     * tick.
     */
    private long timeMillis = 0;
    private Timer timer;

    /**
     * Cancels any earlier timer so only one countdown runs, then schedules a task with no initial
     * delay every 1000 ms. Each run lowers timeMillis and sends a 402 message carrying a copy of
     * the new value.
     */
    private void excTimer() {
        if (timer != null) {//在此前必须销毁计时器
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timeMillis = timeMillis - 1000;
                try {
                    Message msg = new Message();
                    msg.what = 402;
                    msg.obj = timeMillis;
                    mHandler.sendMessage(msg);//发消息  通知主线程更新倒计时
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000);


    }

    /**
     * Mode codes "00" to "04" select the matching row among the five (auto, cooling, dehumidify,
     * fan, heating) and return its icon; any other code returns 0 and leaves the selection as it
     * was.
     */
    private int getImgMode(String imgMode) {
        int sourceImg = 0;
        if (TextUtils.equals(imgMode, "00")) {//自动
            ll_air2.setSelected(true);
            ll_air3.setSelected(false);
            ll_air4.setSelected(false);
            ll_air5.setSelected(false);
            ll_air6.setSelected(false);
            sourceImg = R.mipmap.air_autoed;
        } else if (TextUtils.equals(imgMode, "01")) {//制冷
            ll_air2.setSelected(false);
            ll_air3.setSelected(true);
            ll_air4.setSelected(false);
            ll_air5.setSelected(false);
            ll_air6.setSelected(false);
            sourceImg = R.mipmap.air_colded;
        } else if (TextUtils.equals(imgMode, "02")) {//除湿
            ll_air2.setSelected(false);
            ll_air3.setSelected(false);
            ll_air4.setSelected(true);
            ll_air5.setSelected(false);
            ll_air6.setSelected(false);
            sourceImg = R.mipmap.air_damped;
        } else if (TextUtils.equals(imgMode, "03")) {//送风
            ll_air2.setSelected(false);
            ll_air3.setSelected(false);
            ll_air4.setSelected(false);
            ll_air5.setSelected(true);
            ll_air6.setSelected(false);
            sourceImg = R.mipmap.air_faned;
        } else if (TextUtils.equals(imgMode, "04")) {//制热
            ll_air2.setSelected(false);
            ll_air3.setSelected(false);
            ll_air4.setSelected(false);
            ll_air5.setSelected(false);
            ll_air6.setSelected(true);
            sourceImg = R.mipmap.air_hoted;
        }
        return sourceImg;
    }

    /**
     * Deletes the delay by id; on code 200 it clears mDelaysBean and calls startTimer, which
     * cancels the timer and shows the no-delay label. Failures leave the countdown running.
     */
    private void getUrlDelete(int id) {
        OkGo.<String>delete(urlDelayDelete)//
                .params("id", id)//
                .params("type", "delay")//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            DeleteRcBean deleteRcBean = new Gson().fromJson(result, DeleteRcBean.class);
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
     * "01" means vertical sweep, "02" or "03" horizontal sweep, and "00" or "04" auto; any other
     * code gives an empty string.
     */
    private String getFanDirection(String fanCode) {
        String fanDire = "";
        if (TextUtils.equals(fanCode, "01")) {
            fanDire = "上下扫风";
        } else if (TextUtils.equals(fanCode, "02") || TextUtils.equals(fanCode, "03")) {
            fanDire = "左右扫风";
        } else if (TextUtils.equals(fanCode, "00") || TextUtils.equals(fanCode, "04")) {
            fanDire = "自动";
        }
        return fanDire;
    }

    /**
     * @param ms
     * @return 用于将毫秒数转换为天/小时/分钟
     */
    public static String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;
        // Example: 90,061,000 ms is 1 day plus 3,661,000 ms, so 1 h, 1 min and 1 s, giving
        // "01天01:01:01". The day part appears only when above zero. For a negative value under one
        // second, such as -500, every part is 0 and the result is "00:00:00".
        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;
        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(String.format("%02d", day)).append("天");
        }
        if (hour >= 0) {
            sb.append(String.format("%02d", hour)).append(":");
        }
        if (minute >= 0) {
            sb.append(String.format("%02d", minute)).append(":");
        }
        if (second >= 0) {
            sb.append(String.format("%02d", second));
        }
        return sb.toString();
    }

    /**
     * Maps each comma-separated code to a label: "0" is "不重复" (no repeat) and "1" to "7" are
     * Monday to Sunday. Example: "1,3,5" becomes "周一,周三,周五". An unknown code maps to null, which
     * StringUtils.join writes as an empty item.
     */
    public static String weekTime(String week) {
        String[] split = week.split(",");
        List<String> times = new ArrayList<>();
        String result = "";
        HashMap<String, String> tempMap = new HashMap<>();
        tempMap.put("0", "不重复");
        tempMap.put("1", "周一");
        tempMap.put("2", "周二");
        tempMap.put("3", "周三");
        tempMap.put("4", "周四");
        tempMap.put("5", "周五");
        tempMap.put("6", "周六");
        tempMap.put("7", "周日");
        if (!times.isEmpty()) {
            times.clear();
        }
        for (int i = 0; i < split.length; i++) {
            String week1 = tempMap.get(split[i]);
            times.add(week1);
        }
        result = StringUtils.join(times, ',');
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("IrCard", "onDestroy注销:");
        // Stops the Timer thread so no more ticks are queued after the fragment is destroyed.
        if (timer != null) {//在此前必须销毁计时器
            timer.cancel();
        }
    }

    /**
     * Handles the five mode rows. While power is off it only shows a toast. Otherwise each
     * TextView child's text is matched against key names, the first match is sent, and then the
     * tapped row becomes the only selected one.
     */
    @Override
    public void onClick(View v) {
        if (!iv_rc_open.isSelected()) {
            ToastUtils.showShort("请先开启电源");
            return;
        }
        RelativeLayout view = (RelativeLayout) v;
        for (int i = 0; i < view.getChildCount(); i++) {
            View childAt = view.getChildAt(i);
            if (childAt instanceof TextView) {
                for (ClodAirBean.DataBean.ModesBean.ListBean listBean : keyboardList) {
                    if (TextUtils.equals(((TextView) childAt).getText(), listBean.getKeyName())) {
                        int key_Index = listBean.getKeyIndex();//键值
                        String key_name = listBean.getKeyName();//按键的名字
                        String mode_head = mEntityBean.getModeHead();//模块编码
                        String model_id = mEntityBean.getModeId();
                        String device = mEntityBean.getDeviceId();
                        System.out.println(device + model_id + mode_head + key_name + key_Index);
                        getData(mEntityBean.getInfraredBinId(), Integer.parseInt(device), model_id, mode_head, key_name, key_Index);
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
        view.setSelected(true);


    }

    private void initTimePicker() {
        // The picker starts at 00:00, or at the current delay's hour and minute when they parse; a
        // parse failure is ignored and keeps 00:00.
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        try {
            if (mDelaysBean != null) {
                String executeTime = mDelaysBean.getExecuteTime();
                String[] split = executeTime.split(":");
                selectedDate.set(Calendar.MINUTE, Integer.parseInt(split[1]));
                selectedDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
            }
        } catch (Exception e) {

        }
        pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String timeDelayString = DateUtil.covert(date.getTime(), "HH:mm");
                // 00:00 is no countdown at all, so choosing it sends nothing.
                if (TextUtils.equals(timeDelayString, "00:00")) {
                    return;
                }
                Log.e("TAG", "时间选择器:" + timeDelayString);
                int rcId = mEntityBean.getInfraredBinId();
                getUrlDelay(rcId, mEntityBean.getBrandId(), mEntityBean.getModeId(), mEntityBean.getProductId(), mEntityBean.getEquipmentId(), timeDelayString);

            }

        }).setLayoutRes(R.layout.pickerview_mindor_time, new CustomListener() {

            @Override
            public void customLayout(View v) {
                final Button btnCancel = v.findViewById(R.id.btnCancel);
                Button btnSubmit = v.findViewById(R.id.btnSubmit);
                TextView tvTitle = v.findViewById(R.id.tvTitle);
                // The title follows the power flag: on means the countdown will switch off
                // ("倒计时关"), off means it will switch on ("倒计时开").
                if (iv_rc_open.isSelected()) {
                    tvTitle.setText("倒计时关");
                } else {
                    tvTitle.setText("倒计时开");
                }
                // With a delay running, the cancel button becomes "关闭倒计时", and its click then
                // deletes the delay through getUrlDelete before the picker closes.
                if (mDelaysBean != null) {
                    btnCancel.setText("关闭倒计时");
                }
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals("关闭倒计时", btnCancel.getText().toString())) {
                            getUrlDelete(mDelaysBean.getId());
                        }
                        pvTime.dismiss();
                    }
                });
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the selected time to the OnTimeSelectListener above,
                        // which sends it through getUrlDelay.
                        pvTime.returnData();
                        pvTime.dismiss();
                    }
                });
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})//分别对应年月日时分秒
                .setLabel("", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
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
                .setDate(selectedDate)
                .isCyclic(false)
                .setLineSpacingMultiplier(1.5f)
                .setTextXOffset(0, 0, 0, 0, 0, 0)
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    private void getUrlDelay(int rcId, String brandId, String modeId, String productId, String equipmentId, String timeDelayString) {
        System.out.println(rcId + "\t" + brandId + "\t" + modeId + "\t" + productId + "\t" + equipmentId + "\t" + timeDelayString + "\t");
        CountDownBean countDownBean = new CountDownBean();
        // A running delay's id is sent along with the new time; without one the id is left unset.
        if (mDelaysBean != null) {
            countDownBean.setId(mDelaysBean.getId());
        }
        countDownBean.setBrandId(brandId);
        countDownBean.setModeId(modeId);
        countDownBean.setProductId(productId);
        countDownBean.setEquipmentId(equipmentId);
        countDownBean.setExecuteTime(timeDelayString);
        countDownBean.setRemoteControlId(rcId);
        // The status is the opposite of the current power state. Example: power on and 00:30
        // picked gives switchStatus 0, so at the end mHandler sets power to (0 == 1), which is
        // off.
        countDownBean.setSwitchStatus(iv_rc_open.isSelected() ? 0 : 1);
        Gson gson = new Gson();
        String json = gson.toJson(countDownBean);
        OkGo.<String>post(urlDelay)//
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "onSuccess:" + response.body());
                        try {
                            String result = response.body();
                            RcCountDownBean rcCountDownBean = new Gson().fromJson(result, RcCountDownBean.class);
                            // On code 200 the server's delay becomes mDelaysBean and startTimer
                            // restarts the countdown from its executeTime and createTime.
                            if (rcCountDownBean.getCode() == 200) {
                                mDelaysBean = rcCountDownBean.getData();
                                //创建倒计时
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
}
