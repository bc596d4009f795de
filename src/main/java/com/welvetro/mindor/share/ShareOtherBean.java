package com.welvetro.mindor.share;

/**
 * A push notification: alert title and body, badge, and userinfo (a ShareUserInfoBean as JSON).
 */
public class ShareOtherBean {
    private AlertBean alert;
    private int badge;
    private String userinfo;

    public String getUserinfo() {
        return userinfo;
    }

    public AlertBean getAlert() {
        return alert;
    }

    public void setAlert(AlertBean alert) {
        this.alert = alert;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public static class AlertBean {
        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
