package com.welvetro.mindor.share;

/**
 * Self-closing success hint, shown after a setting was saved.
 */
public class IOSLoadingDialog extends IOSLoadingErrorDialog {
    public IOSLoadingDialog() {
        // This fixed success text is the only change from the base dialog.
        setHintMsg("设置成功");
    }
}
