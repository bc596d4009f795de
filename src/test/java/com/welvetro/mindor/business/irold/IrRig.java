/*
 * JUnit rule that, before each test, starts a BackendStandIn server, points App.backendOverride at
 * it, saves a logged-in user through UserZone and registers two rooms and two IR hubs with form
 * requests like the app's; after clears the override, stops the server and drops sticky events.
 * Tests then use call for direct back-end requests, the two newRemote methods to seed or read
 * remotes of the new hub, host to put a fragment on a bare activity, and dialog to reach the
 * topmost dialog.
 */
package com.welvetro.mindor.business.irold;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvetro.mindor.App;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.BackendStandIn;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** A logged-in user with two IR hubs and two rooms on the back-end stand-in. A JUnit rule. */
public final class IrRig extends ExternalResource {
    public static final String USER = "100001";
    public Context app;
    public BackendStandIn backend;
    /**
     * Ids come from System.nanoTime when the rule is built, so the two hubs differ; both share
     * product XPS004, state "2" and room 客厅.
     */
    public final Device hub = hub("客厅红外"), hub2 = hub("卧室红外");

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // EventBus.getDefault is shared across the process, so sticky events left by another test
        // are removed before and after.
        EventBus.getDefault().removeAllStickyEvents();
        backend = new BackendStandIn().start();
        // Set before any screen is built, so the app's requests go to this test's server.
        App.backendOverride = okhttp3.HttpUrl.parse(backend.url());
        UserInfo user = new UserInfo();
        user.userId = USER;
        UserZone.INSTANCE.save(app, user);
        for (String room : new String[]{"客厅", "卧室"}) call("api/room/add", "userId", USER, "roomName", room);
        for (Device d : new Device[]{hub, hub2})
            backend.addDevice(USER, Map.of("productId", d.productId, "equipmentId", d.equipmentId,
                    "equipmentNote", d.equipmentNote, "equipmentState", d.equipmentState, "equipmentRoom", d.equipmentRoom, "userId", USER));
    }

    private static Device hub(String note) {
        Device d = new Device("XPS004", "ir" + System.nanoTime());
        d.userId = USER;
        d.equipmentNote = note;
        d.equipmentState = "2";
        d.equipmentRoom = "客厅";
        return d;
    }

    /** A request to the back end as the app makes it (form fields), answered as JSON. */
    public JsonObject call(String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate field name and value; an odd count fails on the missing last value.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(backend.url() + path).post(form.build()).build();
        try {
            // Each call blocks until answered; IOException is rethrown unchecked so the calls fit
            // inside lambdas.
            return new Gson().fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A remote of the new hub the back end already holds: connected to the first hub and saved under a name and room. */
    public void newRemote(String type, String brandId, String nick, String room) {
        // Connects a brand to the first hub, then names the result and puts it in a room, keyed by
        // its infraredBinId. That id is appended as a JSON element, so it keeps its JSON form
        // inside the data string.
        JsonObject rc = call("api/irc/hac/brandConnect", "deviceId", type, "brandId", brandId, "userId", USER,
                "equipmentId", hub.equipmentId).getAsJsonObject("data").getAsJsonObject("entity");
        call("api/irc/hac/createAndUpdateMode", "data", "{\"infraredBinId\":" + rc.get("infraredBinId")
                + ",\"nick\":\"" + nick + "\",\"rcRoom\":\"" + room + "\"}");
    }

    /** The new hub's remote at position i as the back end holds it. */
    public JsonObject newRemote(int i) {
        // Position i in the back end's "modes" list, returning its "entity" object.
        return call("api/irc/hac/findModeByUserId", "userId", USER).getAsJsonObject("data")
                .getAsJsonArray("modes").get(i).getAsJsonObject().getAsJsonObject("entity");
    }

    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** The view of the dialog last shown on the activity. */
    public static View dialog(FragmentActivity on) {
        List<Fragment> shown = on.getSupportFragmentManager().getFragments();
        // The last fragment must be a DialogFragment; any other fragment fails the cast.
        return ((DialogFragment) shown.get(shown.size() - 1)).requireView();
    }

    @Override
    protected void after() {
        App.backendOverride = null;
        backend.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }
}
