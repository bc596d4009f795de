/* Stand-in for MobSDK SMSSDK (cn.smssdk), not served by Maven Central: a plain stand-in that sends no SMS; it answers the registered EventHandlers from what is asked of it. Only the members this app calls. */
package cn.smssdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Asking for a code always succeeds; a submitted code passes only if it equals the one a test set. */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static String expectedCode;

    /** Stand-in only: the code that submitVerificationCode accepts (null: none). */
    public static void setExpectedCode(String code) {
        expectedCode = code;
    }

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void getVerificationCode(String template, String country, String phone) {
        // The handlers run synchronously inside this call, while the real SDK answers later, once
        // its server replies.
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (code != null && code.equals(expectedCode)) {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, true);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    private static void answer(int event, int result, Object data) {
        for (EventHandler h : HANDLERS) h.afterEvent(event, result, data);
    }
}
