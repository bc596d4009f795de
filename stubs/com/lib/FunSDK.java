/* Stand-in for the XM camera SDK (FunSDK, com.lib), not served by Maven Central: not rebuilt, only the members this
 * app calls. It keeps the JSON configs and commands set on it per device and answers gets from them; a get with
 * nothing kept fails (arg1 -1). Answers go to the IFunSDKResult of the user id, on the main thread. */
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FunSDK {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<Integer, IFunSDKResult> users = new HashMap<>();
    private static final Map<String, byte[]> kept = new HashMap<>();
    private static int nextId = 1;

    public static int GetId(int id, IFunSDKResult result) {
        if (!users.containsKey(id)) id = nextId++;
        users.put(id, result);
        return id;
    }

    public static void UnRegUser(int id) {
        users.remove(id);
    }

    /** Delivers an answer to the user's IFunSDKResult; also how a test plays the device. */
    public static void answer(int user, int what, int arg1, String str, byte[] data) {
        IFunSDKResult result = users.get(user);
        if (result != null) main.post(() -> result.OnFunSDKResult(Message.obtain(null, what, arg1, 0), new MsgContent(str, data)));
    }

    public static void DevSetLocalPwd(String devSn, String user, String pwd) {
    }

    public static void DevGetConfigByJson(int user, String devSn, String name, int outBufLen, int channel, int timeout, int seq) {
        byte[] data = kept.get(devSn + "/" + name);
        answer(user, 5128, data == null ? -1 : 0, name, data);
    }

    public static void DevSetConfigByJson(int user, String devSn, String name, String json, int channel, int timeout, int seq) {
        kept.put(devSn + "/" + name, json.getBytes(StandardCharsets.UTF_8));
        answer(user, 5129, 0, name, null);
    }

    public static void DevCmdGeneral(int user, String devSn, int cmdReq, String cmd, int isBinary, int timeout, byte[] data, int inLen, int seq) {
        if (data != null) kept.put(devSn + "/" + cmd, data);
        byte[] reply = kept.get(devSn + "/" + cmd);
        answer(user, 5131, reply == null ? -1 : 0, cmd, reply);
    }
}
