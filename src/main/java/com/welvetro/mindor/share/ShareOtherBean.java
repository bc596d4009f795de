package com.welvetro.mindor.share;

/**
 * A push notification: alert title and body, badge, and userinfo (a ShareUserInfoBean as JSON).
 */
public class ShareOtherBean {
    private AlertBean alert;
    private int badge;
    /**
     * A JSON string inside the JSON, so it needs a second parse into ShareUserInfoBean.
     */
    private String userinfo;

    public String getUserinfo() {
        return userinfo;
    }

    public AlertBean getAlert() {
        return alert;
    }

    public int getBadge() {
        return badge;
    }

    public static class AlertBean {
        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
