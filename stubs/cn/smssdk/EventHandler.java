/* Stand-in for MobSDK SMSSDK (cn.smssdk), not served by Maven Central: a plain stand-in that sends no SMS; it answers the registered EventHandlers from what is asked of it. Only the members this app calls. */
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
