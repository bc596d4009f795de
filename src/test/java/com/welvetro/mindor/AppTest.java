package com.welvetro.mindor;

import static org.junit.Assert.assertEquals;

import com.braderio.base.network.Response;
import com.braderio.utils.HttpUtils;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;
import com.welvetro.mindor.entity.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppTest {
    private final List<String> seen = new ArrayList<>();
    private HttpServer server;

    @After
    public void stop() {
        App.backendOverride = null;
        server.stop(0);
    }

    @Test
    public void everyClientGoesToTheOverride() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            byte[] out = "{\"code\":200,\"data\":[{\"name\":\"插座\"}]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        App.backendOverride = HttpUrl.parse("http://127.0.0.1:" + server.getAddress().getPort());

        Response<List<Device>> res = App.api().getDevice().blockingFirst();
        assertEquals("插座", res.data.get(0).name);
        OkGo.<String>get("https://prod.vendor.example/api/x").execute().close();
        HttpUtils.doGet("http://www.vendor.example/y");

        assertEquals(List.of("POST /wanYe/WanyeApiProduct_productCategories", "GET /api/x", "GET /y"), seen);
    }
}
