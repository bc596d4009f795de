package com.lzy.okgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OkGoTest {
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = ex.getRequestBody()) {
                is.transferTo(in);
            }
            String echo = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + in.toString("UTF-8");
            byte[] out = echo.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static class Result extends StringCallback {
        Response<String> ok, error;
        boolean finished;

        @Override
        public void onSuccess(Response<String> response) {
            ok = response;
        }

        @Override
        public void onError(Response<String> response) {
            error = response;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && !finished; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(finished);
            return this;
        }
    }

    @Test
    public void getSendsParamsInQuery() throws Exception {
        Result r = new Result();
        OkGo.<String>get(base + "/a").params("userId", "u 1").params("index", 3).execute(r);
        assertEquals("GET userId=u%201&index=3 null ", r.await().ok.body());
        assertEquals(200, r.ok.code());
    }

    @Test
    public void postSendsFormAndJson() throws Exception {
        Result form = new Result();
        OkGo.<String>post(base + "/a").params("on", true).params("id", 7L).execute(form);
        assertEquals("POST null application/x-www-form-urlencoded on=true&id=7", form.await().ok.body());

        Result json = new Result();
        OkGo.<String>put(base + "/a").upJson(new JSONObject().put("k", "v")).execute(json);
        assertEquals("PUT null application/json;charset=utf-8 {\"k\":\"v\"}", json.await().ok.body());
    }

    @Test
    public void serverErrorAndRefusedConnectionGoToOnError() throws Exception {
        Result fail = new Result();
        OkGo.<String>delete(base + "/fail").execute(fail);
        assertNull(fail.await().ok);
        assertEquals(500, fail.error.code());
        assertNotNull(fail.error.getException());

        server.stop(0);
        Result refused = new Result();
        OkGo.<String>get(base + "/a").execute(refused);
        assertNull(refused.await().ok);
        assertNotNull(refused.error.getException());
    }
}
