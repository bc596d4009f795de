/* Stand-in for the FunSDK support layer (com.lib.funsdk.support), camera SDK code not served by Maven Central: not
 * rebuilt, only the members this app calls. No camera answers unless a test feeds it (feedDevice, with its alarms and
 * recordings): logins, status, file and alarm searches and quick Wi-Fi set-up fail or stay empty otherwise. Configs
 * set on it are kept per camera (a copy, as the camera holds them) and answer config gets with a copy; a storage
 * "Clear" (OPStorageManager) empties that partition of the kept StorageInfo. Listeners are called on the main thread. */
package com.lib.funsdk.support;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.funsdk.support.config.AlarmInfo;
import com.lib.funsdk.support.config.BaseConfig;
import com.lib.funsdk.support.config.OPStorageManager;
import com.lib.funsdk.support.config.StorageInfo;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FunSupport {
    /** The SDK's error for a camera that cannot be reached. */
    private static final int DEVICE_OFFLINE = -10005;
    private static final FunSupport INSTANCE = new FunSupport();
    private static final Gson GSON = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnFunDeviceListener> deviceListeners = new ArrayList<>();
    private final List<OnFunDeviceOptListener> optListeners = new ArrayList<>();
    private final List<OnFunDeviceAlarmListener> alarmListeners = new ArrayList<>();
    private final List<OnFunDeviceWiFiConfigListener> wifiListeners = new ArrayList<>();
    private final Map<String, FunDevice> fed = new LinkedHashMap<>();
    private final Map<String, List<AlarmInfo>> alarms = new HashMap<>();
    private final Map<String, H264_DVR_FILE_DATA[]> files = new HashMap<>();
    private final Map<String, Map<String, BaseConfig>> configs = new HashMap<>();
    private final List<FunDevice> cameras = new ArrayList<>();

    public static FunSupport getInstance() {
        return INSTANCE;
    }

    public void feedDevice(FunDevice device, List<AlarmInfo> deviceAlarms, H264_DVR_FILE_DATA... recordings) {
        fed.remove(device.getDevSn());
        fed.put(device.getDevSn(), device);
        alarms.put(device.getDevSn(), deviceAlarms);
        files.put(device.getDevSn(), recordings);
    }

    private boolean reachable(FunDevice device) {
        return fed.containsKey(device.getDevSn());
    }

    public void registerOnFunDeviceListener(OnFunDeviceListener l) {
        deviceListeners.add(l);
    }

    public void removeOnFunDeviceListener(OnFunDeviceListener l) {
        deviceListeners.remove(l);
    }

    public void registerOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        optListeners.add(l);
    }

    public void removeOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        optListeners.remove(l);
    }

    public void registerOnFunDeviceAlarmListener(OnFunDeviceAlarmListener l) {
        alarmListeners.add(l);
    }

    public void removeOnFunDeviceAlarmListener(OnFunDeviceAlarmListener l) {
        alarmListeners.remove(l);
    }

    public void registerOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        wifiListeners.add(l);
    }

    public void removeOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        wifiListeners.remove(l);
    }

    /** Record lists by time are never asked for in this app, so these listeners are never called. */
    public void registerOnFunDeviceRecordListener(OnFunDeviceRecordListener l) {
    }

    public void removeOnFunDeviceRecordListener(OnFunDeviceRecordListener l) {
    }

    private <T> void tell(List<T> listeners, Call<T> call) {
        main.post(() -> {
            for (T l : new ArrayList<>(listeners)) call.on(l);
        });
    }

    private interface Call<T> {
        void on(T listener);
    }

    public void setLoginType(FunLoginType type) {
    }

    public boolean getSaveNativePassword() {
        return true;
    }

    public void addAllCamera(List<FunDevice> devices) {
        for (FunDevice device : devices) {
            cameras.removeIf(c -> c.getId() == device.getId());
            cameras.add(device);
        }
    }

    public FunDevice findDeviceById(int id) {
        for (FunDevice device : cameras) if (device.getId() == id) return device;
        return null;
    }

    public void requestAllDeviceStatus() {
        for (FunDevice device : cameras) {
            device.devStatus = reachable(device) ? FunDevStatus.STATUS_ONLINE : FunDevStatus.STATUS_OFFLINE;
            tell(deviceListeners, l -> l.onDeviceStatusChanged(device));
        }
    }

    public boolean requestDeviceLogin(FunDevice device) {
        boolean ok = reachable(device);
        device.setHasLogin(ok);
        tell(optListeners, l -> {
            if (ok) l.onDeviceLoginSuccess(device);
            else l.onDeviceLoginFailed(device, DEVICE_OFFLINE);
        });
        return true;
    }

    public boolean requestDeviceConfig(FunDevice device, String name) {
        BaseConfig kept = configs.getOrDefault(device.getDevSn(), Collections.emptyMap()).get(name);
        BaseConfig config = kept == null ? null : copy(kept);
        if (config != null) device.getConfigMap().put(name, config);
        tell(optListeners, l -> {
            if (config != null) l.onDeviceGetConfigSuccess(device, name, 0);
            else l.onDeviceGetConfigFailed(device, DEVICE_OFFLINE);
        });
        return true;
    }

    /**
     * The channel argument is ignored here, so every channel of a camera shares one kept config
     * per name; the SDK instead asks the camera for that channel's config.
     */
    public boolean requestDeviceConfig(FunDevice device, String name, int channel) {
        return requestDeviceConfig(device, name);
    }

    public boolean requestDeviceCmdGeneral(FunDevice device, BaseConfig command) {
        return requestDeviceConfig(device, command.getConfigName());
    }

    public boolean requestDeviceSetConfig(FunDevice device, BaseConfig config) {
        String name = config.getConfigName();
        Map<String, BaseConfig> kept = configs.computeIfAbsent(device.getDevSn(), k -> new HashMap<>());
        kept.put(name, copy(config));
        device.getConfigMap().put(name, config);
        if (config instanceof OPStorageManager && "Clear".equals(((OPStorageManager) config).getAction())
                && kept.get("StorageInfo") != null) {
            StorageInfo.Partition part = ((StorageInfo) kept.get("StorageInfo")).getPartitions().get(((OPStorageManager) config).getPartNo());
            part.RemainSpace = part.TotalSpace;
        }
        tell(optListeners, l -> l.onDeviceSetConfigSuccess(device, name));
        return true;
    }

    private static BaseConfig copy(BaseConfig config) {
        return GSON.fromJson(GSON.toJson(config), config.getClass());
    }

    /** Channel names come with the camera's answer: one channel for a fed camera. */
    public void requestGetDevChnName(FunDevice device) {
        if (!reachable(device)) return;
        device.channel = new FunDevice.Channel();
        device.channel.nChnCount = 1;
    }

    /**
     * No command reaches a camera in this stub: the call only reports whether the camera was fed,
     * whereas the SDK sends the pan-tilt command to the camera.
     */
    public boolean requestDevicePTZControl(FunDevice device, int command, boolean stop, int channel) {
        return reachable(device);
    }

    /**
     * The search info is ignored here, so every search returns all recordings fed for the camera,
     * whereas the SDK asks the camera for the files matching that search.
     */
    public void requestDeviceFileList(FunDevice device, H264_DVR_FINDINFO info) {
        tell(optListeners, l -> {
            if (reachable(device)) l.onDeviceFileListChanged(device, files.get(device.getDevSn()));
            else l.onDeviceFileListGetFailed(device);
        });
    }

    public void requestDeviceSearchAlarmInfo(FunDevice device, XPMS_SEARCH_ALARMINFO_REQ request) {
        tell(alarmListeners, l -> {
            if (reachable(device)) l.onDeviceAlarmSearchSuccess(device, alarms.get(device.getDevSn()));
            else l.onDeviceAlarmSearchFailed(device, DEVICE_OFFLINE);
        });
    }

    /** The camera fed last, waiting for set-up, takes the Wi-Fi at once; without one nothing answers. */
    public void startWiFiQuickConfig(String ssid, String data, String info, String gateway, int type, int isBroad, String mac, int timeout) {
        if (fed.isEmpty()) return;
        FunDevice device = new ArrayList<>(fed.values()).get(fed.size() - 1);
        tell(wifiListeners, l -> l.onDeviceWiFiConfigSetted(device));
    }

    public void stopWiFiQuickConfig() {
    }
}
