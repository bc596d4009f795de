package com.welvetro.mindor.business.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.UserInfo;
import com.welvetro.mindor.entity.UserWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;
import cn.smssdk.SMSSDK;
import okhttp3.HttpUrl;

/** The stand-in back end, accounts made on it, and the steps the account screens' tests share. */
final class AccountRig {
    final BackendStandIn backend;

    AccountRig() throws Exception {
        backend = new BackendStandIn().start();
        // Set after start() because the address comes from the running server; stop() clears it
        // before stopping.
        App.backendOverride = HttpUrl.parse(backend.url());
    }

    void stop() {
        App.backendOverride = null;
        backend.stop();
    }

    /** Registers an account on the back end and answers a log-in with the password. */
    UserWrapper register(String phone, String password) throws Exception {
        // The register answer is not read; a failed registration shows up as a failed login below.
        OkGo.<String>post("https://api.service.example/api/user/register")
                .upJson("{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}").execute().close();
        return login(phone, password);
    }

    static UserWrapper login(String phone, String password) throws Exception {
        String body = OkGo.<String>get("https://api.service.example/api/user/login")
                .params("accountId", phone).params("password", password).execute().body().string();
        // Failed logins are parsed too; callers read code, 200 on success and 401 for a wrong
        // password.
        return new Gson().fromJson(body, UserWrapper.class);
    }

    /** Registers an account and logs it in the way the login screens do, by saving its user. */
    UserInfo loggedIn(String phone) throws Exception {
        UserInfo user = register(phone, "abcd1234").data;
        // Saving the user is what logs in here; no login screen is involved.
        UserZone.INSTANCE.save(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    static Map<String, Object> device(String id, String state) {
        // Insertion order is kept; every device gets the same product and a note built from its
        // id.
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("equipmentId", id);
        d.put("productId", "ZWT001");
        d.put("equipmentNote", "开关" + id);
        d.put("equipmentState", state);
        return d;
    }

    /** Answers the SMS check the screen started for a result with the given code, as a user would. */
    static void passSmsCheck(Activity from, String code) {
        // Must follow the click that started the check; it takes the next activity started for a
        // result.
        Intent check = shadowOf(from).getNextStartedActivityForResult().intent;
        SmsVerifyActivity sms = Robolectric.buildActivity(SmsVerifyActivity.class, check).setup().get();
        // The expected code is set before the code is typed and sent.
        SMSSDK.setExpectedCode(code);
        type(sms, R.id.etCode, code);
        sms.findViewById(R.id.btnNext).performClick();
        // Lets the check finish before its result code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        // Robolectric does not pass results between activities, so the result is handed to the
        // starting screen by hand.
        shadowOf(from).receiveResult(check, Activity.RESULT_OK, null);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog the screen shows last. */
    static DialogFragment dialog(FragmentActivity a) {
        // Runs pending work first so a dialog shown by the last click is in the fragment list.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = a.getSupportFragmentManager().getFragments();
        return (DialogFragment) shown.get(shown.size() - 1);
    }
}
