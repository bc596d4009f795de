package com.welvetro.mindor;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.braderio.base.Toaster;
import com.braderio.utils.HttpUtils;
import com.lzy.okgo.OkGo;
import com.telink.ble.mesh.activity.bean.MeshGroupData;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.generic.OnOffStatusMessage;
import com.telink.ble.mesh.dao.MeshDao;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventBus;
import com.telink.ble.mesh.foundation.EventHandler;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.model.MeshInfo;
import com.telink.ble.mesh.model.NodeInfo;
import com.welvetro.mindor.business.ir.AppDatabase;
import com.welvetro.mindor.common.AppInfo;
import com.welvetro.mindor.entity.GateWayDevice;
import com.welvetro.mindor.network.ApiService;
import com.welvetro.mindor.network.CacheInterceptor;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.welvetro.mindor.common.ConfigsKt.CACHE_SIZE;
import static com.welvetro.mindor.common.ConfigsKt.CONNECT_TIMEOUT;
import static com.welvetro.mindor.common.ConfigsKt.NETWORK_CACHE_DIR;
import static com.welvetro.mindor.common.ConfigsKt.READ_TIMEOUT;

/**
 * The application: one OkHttp client for Retrofit, OkGo and HttpUtils, and the BLE-mesh network
 * with the listeners of the mesh service's events.
 */
public class App extends Application implements EventHandler {
    public static final String BASE_URL = "http://www.vendor.example/";
    public static final String EVENT_NODE_STATUS_CHANGED = "com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED";

    /**
     * Both statics stay null until onCreate runs.
     */
    public static App instance;
    public static Context appContext;

    /** When set, every request of the app's client goes to this scheme, host and port instead. */
    public static volatile HttpUrl backendOverride;

    private static ApiService apiService;

    private final EventBus<String> eventBus = new EventBus<>();
    private final Set<String> topics = Collections.synchronizedSet(new HashSet<>());
    private MeshInfo meshInfo;

    public static App getInstance() {
        return instance;
    }

    public static ApiService api() {
        return apiService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        Utils.init(this);
        Toaster.install(this);
        // One client is shared, so the cache, timeouts and backend override apply to Retrofit,
        // OkGo and HttpUtils alike.
        OkHttpClient client = buildClient(new File(getCacheDir(), NETWORK_CACHE_DIR));
        OkGo.getInstance().init(this).setOkHttpClient(client);
        HttpUtils.client = client;
        apiService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Interceptors run in the order added, so CacheInterceptor sees the request after the override
     * has rewritten it.
     */
    private static OkHttpClient buildClient(File cacheDir) {
        // Redirects skip application interceptors, so the lookup keeps them on this machine too.
        Dns dns = host -> backendOverride != null
                ? Collections.singletonList(InetAddress.getByName(backendOverride.host()))
                : Dns.SYSTEM.lookup(host);
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir, CACHE_SIZE))
                .dns(dns)
                .addInterceptor(chain -> {
                    // The field is read once, so a change made while this request runs cannot mix
                    // two targets; path, query and headers are kept.
                    HttpUrl target = backendOverride;
                    if (target == null) return chain.proceed(chain.request());
                    HttpUrl url = chain.request().url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                })
                .addInterceptor(new CacheInterceptor())
                .build();
    }

    /** Reads the app's version and device id, and loads the saved mesh, or makes and saves a new one; called once the user has consented. */
    public void initSdk() {
        AppInfo.init(this);
        // A later call only reads AppInfo again; a mesh that is already loaded or set by setupMesh
        // stays.
        if (meshInfo != null) return;
        MeshInfo loaded = MeshInfo.load(this);
        if (loaded == null) {
            loaded = MeshInfo.createNewMesh(this);
            // A new mesh is saved at once, so the next start loads it instead of making another.
            loaded.saveOrUpdate(this);
        }
        meshInfo = loaded;
    }

    public MeshInfo getMeshInfo() {
        return meshInfo;
    }

    public void setupMesh(MeshInfo meshInfo) {
        this.meshInfo = meshInfo;
    }

    public void addTopic(String topic) {
        topics.add(topic);
    }

    public void addEventListener(String eventType, EventListener<String> listener) {
        eventBus.addEventListener(eventType, listener);
    }

    public void removeEventListener(EventListener<String> listener) {
        eventBus.removeEventListener(listener);
    }

    public void removeEventListener(String eventType, EventListener<String> listener) {
        eventBus.removeEventListener(eventType, listener);
    }

    @Override
    public void onEventHandle(Event<String> event) {
        // On disconnect every node's state is set to -1 before the listeners see the event, so
        // they read the cleared state.
        if ("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED".equals(event.getType()) && meshInfo != null) {
            for (NodeInfo node : meshInfo.nodes) node.setOnOff(-1);
        }
        // Every event reaches the listeners; only on/off status from a node in the mesh goes on to
        // update state.
        eventBus.dispatchEvent(event);
        if (!(event instanceof StatusNotificationEvent) || meshInfo == null) return;
        NotificationMessage message = ((StatusNotificationEvent) event).getNotificationMessage();
        // Reports from addresses that are not in the mesh are passed on but change nothing.
        NodeInfo node = meshInfo.getDeviceByMeshAddress(message.getSrc());
        if (node != null && message.getStatusMessage() instanceof OnOffStatusMessage) {
            int onOff = ((OnOffStatusMessage) message.getStatusMessage()).getPresentOnOff();
            node.setOnOff(onOff);
            saveOnOff(message.getSrc(), onOff);
            // This fires once the in-memory state is set; the database write runs on its own
            // thread and may not be done yet.
            eventBus.dispatchEvent(new Event<>(this, EVENT_NODE_STATUS_CHANGED));
        }
    }

    /** The element's row in the BLE-gateway lists keeps the reported state, so screens observing it redraw;
     *  BPQ001's screen sends 0 for on, so its rows read 0 as on. */
    private static void saveOnOff(int address, int onOff) {
        // The database work runs on a new thread, off the thread that delivers the event.
        new Thread(() -> {
            MeshDao dao = AppDatabase.getInstance().meshDao();
            MeshGroupData row = dao.findBy(address);
            // An address with no saved row is left alone.
            if (row == null) return;
            row.onOff = onOff;
            // Example: onOff 1 marks an ordinary row checked, but a BPQ001 row unchecked.
            row.isCheck = onOff == (GateWayDevice.BPQ001.equals(row.getProductId()) ? 0 : 1);
            dao.insert(row);
        }).start();
    }
}
