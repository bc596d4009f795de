package com.welvetro.mindor.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.welvetro.mindor.App;
import com.welvetro.mindor.entity.UserWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import okhttp3.HttpUrl;

/** Register and log in the way UserViewModel does (OkGo on the app's client, body parsed into UserWrapper). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LoginBackendTest {
    private BackendStandIn backend;

    @After
    public void stop() {
        App.backendOverride = null;
        backend.stop();
    }

    private static UserWrapper login(String phone, String password) throws Exception {
        String body = OkGo.<String>get("https://api.service.example/api/user/login")
                .params("accountId", phone).params("password", password).execute().body().string();
        return new Gson().fromJson(body, UserWrapper.class);
    }

    @Test
    public void registeredAccountLogsInOnlyWithItsPassword() throws Exception {
        backend = new BackendStandIn().start();
        App.backendOverride = HttpUrl.parse(backend.url());
        OkGo.<String>post("https://api.service.example/api/user/register")
                .upJson("{\"phone\":\"13800000001\",\"password\":\"abc123\"}").execute().close();

        UserWrapper ok = login("13800000001", "abc123");
        assertEquals(200, ok.code);
        assertEquals("13800000001", ok.data.phone);

        UserWrapper wrong = login("13800000001", "nope");
        assertEquals("账号或密码错误", wrong.message);
        assertNull(wrong.data);
        assertEquals(401, wrong.code);
    }
}
