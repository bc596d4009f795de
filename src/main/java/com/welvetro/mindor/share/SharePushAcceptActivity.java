/*
 * Shows an incoming device-share request and lets the user accept or refuse it, using the sharer's
 * nickname, id and device list passed in the launching intent. Accepting sends a PUT that sets the
 * share record's status to 1, and refusing sends a PUT that marks the push message (by uuid) as
 * read. Each network callback wraps the raw response body in a Message with a numeric code and
 * posts it to mHandler, which parses the body into DeleteShareBean and closes the screen when the
 * code is 200. The remove and create-share requests report through the same handler with codes 101
 * and 102. Code 102 shows its result dialog through a Timer, which onDestroy cancels.
 */
package com.welvetro.mindor.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import com.welvetro.mindor.R;
import com.welvetro.mindor.common.ExtrasKt;
import com.welvetro.mindor.entity.UserInfo;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.braderio.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class SharePushAcceptActivity extends AppCompatActivity {
    private CommonTitleBar commonTitleBar;
    /**
     * Endpoint for deleting a device share; getData sends the share id and the joined equipment
     * ids here with PUT.
     */
    private final String url = "https://prod.vendor.example/api/vendor/shc/removeDeviceShare";
    /**
     * Endpoint for creating a share; getDataAdd posts an AddShareBean as a JSON body here.
     */
    private final String url_add = "https://prod.vendor.example/api/vendor/shc/createDeviceShare";
    /**
     * Endpoint for changing a share record's status; updateDataAdd sends status 1 here when the
     * user agrees.
     */
    private final String url_update = "https://prod.vendor.example/api/vendor/shc/updateShareStatus";
    private ShareAcceptDetailAdapterShare mAdapter;
    private List<ScanCodeDeviceBean> meDevices;
    /**
     * Holds equipment ids collected from meDevices so they can be joined into one comma-separated
     * request parameter.
     */
    private List<String> dataList;
    private String nickName;
    private String userId;
    /**
     * Share record id taken from the "id" extra, defaulting to 0 when the extra is absent; sent as
     * the "id" parameter by the status update and removal requests.
     */
    private int givesId;
    /**
     * Push message identifier from the "uuid" extra, used only to mark that message as read on
     * refusal.
     */
    private String uuid;
    /**
     * Endpoint that updates a push message's read flag by uuid.
     */
    private final String msg_read_url = "https://prod.vendor.example/api/push/msg/updateUUID";
    private RecyclerView gv_devices;
    /**
     * Shared by both result-dialog tasks; the handler replaces it each time a create-share result
     * arrives, so only the newest timer is kept.
     */
    private Timer timer;
    private TimerTask timerTask1;
    private TimerTask timerTask2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_accept);
        commonTitleBar = findViewById(R.id.tb_title_me_devices);
        TextView tv_name_share_content = findViewById(R.id.tv_name_share_content);
        TextView tv_id_share_content = findViewById(R.id.tv_id_share_content);

        Button btn_remove_share_detail = findViewById(R.id.btn_remove_share_detail);
        Button btn_share_refuse = findViewById(R.id.btn_share_refuse);
        Button btn_share_agree = findViewById(R.id.btn_share_agree);

        gv_devices = findViewById(R.id.rv_share_detail);
        meDevices = new ArrayList<>();
        dataList = new ArrayList<>();
        // The intent must carry a "list" extra, because addAll throws on a null collection; the
        // adapter is then given this same list instance.
        meDevices.addAll((ArrayList<ScanCodeDeviceBean>) getIntent().getSerializableExtra("list"));
        nickName = getIntent().getStringExtra("nickName");
        userId = getIntent().getStringExtra("userId");
        // Zero is used when no "id" extra was supplied.
        givesId = getIntent().getIntExtra("id",0);
        uuid = getIntent().getStringExtra("uuid");
        Log.e("TAG", "ShareMeDetailActivity: "+meDevices);
        tv_name_share_content.setText(nickName);
        tv_id_share_content.setText(userId);
        mAdapter = new ShareAcceptDetailAdapterShare(this, meDevices, ExtrasKt.getMapShareOff());
        gv_devices.setLayoutManager(new LinearLayoutManager(this));
        MultiItemDivider divider = new MultiItemDivider(this, LinearLayoutManager.VERTICAL, R.drawable.list_line_diver);
        divider.setDividerMode(0);
        gv_devices.addItemDecoration(divider);
        gv_devices.setAdapter(mAdapter);
        //设置Item点击事件
        mAdapter.setOnViewClickListener(new BaseRecyclerShareViewAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                Log.e("TAG", view+":onViewClick:" + position);
            }
        });
        // Only ACTION_LEFT_BUTTON closes the screen, so the other title bar actions are ignored.
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Only ACTION_LEFT_BUTTON from the title bar closes the screen; other actions are ignored.
                if (action==CommonTitleBar.ACTION_LEFT_BUTTON){
                    finish();
                }
            }
        });
        btn_remove_share_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Refusing does not change the share status; it only marks the push message read, and the
        // screen closes when the server answers with code 200.
        btn_share_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMsgRead();
            }
        });
        // Agreeing sends status 1 for this share record; the 304 branch of mHandler closes the
        // screen once the server confirms.
        btn_share_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDataAdd();

            }
        });
    }

    /**
     * Sends a PUT with id=givesId and status=1 and forwards the raw body to mHandler as code 304.
     * Failures are only logged, so the screen stays open.
     */
    private void updateDataAdd() {
        PutRequest<String> stringPutRequest = OkGo.<String>put(url_update)
                .params("id", givesId)
                .params("status",1);
        stringPutRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                Message message = new Message();
                message.what=304;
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
     * Sends a PUT with the message uuid and read=1 and forwards the body as code 303. It has no
     * onError override, so a failed request leaves the activity unchanged.
     */
    private void getMsgRead() {
        PutRequest<String> stringPutRequest = OkGo.<String>put(msg_read_url)
                .params("uuid", uuid)
                .params("read",1);
        stringPutRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                Message message = new Message();
                message.what=303;
                message.obj = response.body();
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Collects every device's equipment id into dataList, joins them with commas (ids "A1" and
     * "B2" become "A1,B2") and sends them with the share id. The response is posted as code 101.
     */
    private void getData() {
        for (int i = 0; i <meDevices.size() ; i++) {
         dataList.add(meDevices.get(i).getEquipmentId());
        }
        String s =   listToString5(dataList,',');
        PutRequest<String> stringPutRequest = OkGo.<String>put(url)
                .params("id", givesId)
                .params("equipmentId",s);
        stringPutRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                Message message = new Message();
                message.what = 101;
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
     * Builds the create-share request: the local user's id is read from the stored "user_info"
     * JSON, the intent's userId becomes the share target, and the devices are the comma-joined
     * equipment ids. The response is posted as code 102.
     */
    private void getDataAdd() {
        for (int i = 0; i <meDevices.size() ; i++) {
            dataList.add(meDevices.get(i).getEquipmentId());
        }
        String s =   listToString5(dataList,',');
        Gson gson1 = new Gson();
        // Gson returns null for a null string, so the stored "user_info" preference must exist or
        // the next line throws.
        UserInfo userInfo1 = gson1.fromJson(SpUtils.getString(SharePushAcceptActivity.this,"user_info",null),UserInfo.class);
        AddShareBean bean = new AddShareBean();
        bean.setUserId(userInfo1.getUserId());
        bean.setShare(userId);
        bean.setDevices(s);
        String json = gson1.toJson(bean);
        PostRequest<String> stringPostRequest = OkGo.<String>post(url_add).upJson(json);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("TAG", "onSuccess:" + response.body());
                Message message = new Message();
                message.what = 102;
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
     * Removes all whitespace from str: "a b\tc\n" becomes "abc". A null input returns an empty
     * string rather than null.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The \s* alternative already covers tabs and line breaks; empty matches it produces
            // are replaced with nothing and leave the text unchanged.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


    /**
     * Joins the elements with the given separator, so [x, y, z] with ',' gives "x,y,z". An empty
     * list gives "", and commons-lang writes null elements as empty strings.
     */
    public String listToString5(List list, char separator) {
        return StringUtils.join(list.toArray(), separator);
    }


    /**
     * Cancelling the timer discards any scheduled dialog task, so no dialog is shown after the
     * activity is gone. The fields are nulled so a later cancel is not repeated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer!= null ){
            timer.cancel();
            timer =null;
        }
        if (timerTask1!=null){
            timerTask1 .cancel();
            timerTask1=null;
        }
        if(timerTask2!=null){
            timerTask2.cancel();
            timerTask2=null;
        }

    }

    /**
     * Created during construction without an explicit Looper, so it binds to the thread that
     * builds the activity. Every request result therefore reaches handleMessage there, in the
     * order the messages were posted.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Code 101 is the removal result and closes the screen without checking the response
            // body.
            if (message.what==101){
                String json = (String) message.obj;
                Log.e("TAG", "remove:" + json);
                finish();
            }else if (message.what==102){
                String json = (String) message.obj;
                Log.e("TAG", "add:" + json);
                Gson gson = new Gson();
                DeleteShareBean shareBean = gson.fromJson(json, DeleteShareBean.class);
                if (shareBean.getCode()==200){
                    // A cancelled Timer cannot schedule again, so any earlier timer and task are
                    // cancelled and a fresh Timer is created. This keeps at most one pending
                    // result dialog.
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (timerTask1 != null) {
                        timerTask1.cancel();
                    }
                    timer = new Timer();
                    timerTask1 = new TimerTask() {
                        @Override
                        public void run() {
                            AboutDialogErrorFragment dialogErrorFragment1 = new AboutDialogErrorFragment();
                            dialogErrorFragment1.setDialogContent("分享成功", R.layout.chs_about_dialog_share);
                            dialogErrorFragment1.show(getSupportFragmentManager(), "AboutDialogFragment");
                            dialogErrorFragment1.onSetClickDialogListener(new AboutDialogErrorFragment.SetOnClickDialogListener() {
                                @Override
                                public void onClickDialogListener(int id, boolean click, String input) {
                                    Log.e("TAG", "onClickDialogListener： " + id + "\t" + click + "\t" + input);
                                    // Any click on the success dialog closes the activity, whereas
                                    // the failure dialog's listener below only logs, so the user
                                    // stays on the screen to retry.
                                    finish();
                                }
                            });
                        }
                    };
                    // The task runs once, 300 ms later, on the Timer's own thread rather than
                    // through mHandler.
                    timer.schedule(timerTask1, 300);
                }else {
                    // Any code other than 200 takes this branch and schedules the error-layout
                    // dialog with the same 300 ms delay.
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (timerTask2 != null) {
                        timerTask2.cancel();
                    }
                    timer = new Timer();
                    timerTask2 = new TimerTask() {
                        @Override
                        public void run() {
                            AboutDialogErrorFragment dialogErrorFragment1 = new AboutDialogErrorFragment();
                            dialogErrorFragment1.setDialogContent("分享失败", R.layout.chs_about_error_dialog_share);
                            dialogErrorFragment1.show(getSupportFragmentManager(), "AboutDialogFragment");
                            dialogErrorFragment1.onSetClickDialogListener(new AboutDialogErrorFragment.SetOnClickDialogListener() {
                                @Override
                                public void onClickDialogListener(int id, boolean click, String input) {
                                    Log.e("TAG", "onClickDialogListener： " + id + "\t" + click + "\t" + input);

                                }
                            });
                        }
                    };
                    timer.schedule(timerTask2, 300);

                }
            }
            else if (message.what==303){
                String json = (String) message.obj;
                Gson gson = new Gson();
                DeleteShareBean shareBean = gson.fromJson(json, DeleteShareBean.class);
                if (shareBean.getCode()==200){
                    finish();
                }
            }else if (message.what==304){
                String json = (String) message.obj;
                Gson gson = new Gson();
                DeleteShareBean shareBean = gson.fromJson(json, DeleteShareBean.class);
                if (shareBean.getCode()==200){
                    finish();
                }
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler instance.
            return false;
        }
    });
}
