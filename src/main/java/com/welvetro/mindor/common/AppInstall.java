/*
 * Installs a downloaded APK once the install-unknown-apps permission is granted. If InstallUtils
 * reports it denied, a dialog offers the settings page, and coming back from there either installs
 * the APK or shows a toast that the update cannot finish.
 */
package com.welvetro.mindor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.blankj.utilcode.util.ToastUtils;
import com.maning.updatelibrary.InstallUtils;

public class AppInstall {

    public static void install(Activity context, String apkDownloadPath) {
        // Both the direct check and the settings route end in the same installApk call with the
        // same path.
        InstallUtils.checkInstallPermission(context, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                //去安装APK
                installApk(context,apkDownloadPath);
            }

            @Override
            public void onDenied() {
                //弹出弹框提醒用户
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage("必须授权才能安装APK，请设置允许安装")
                        .setNegativeButton("getString(R.string.label_cancel)", null)
                        .setPositiveButton("设置", (dialog, which) -> {
                            //打开设置页面
                            InstallUtils.openInstallPermissionSetting(context, new InstallUtils.InstallPermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    //去安装APK
                                    installApk(context,apkDownloadPath);
                                }

                                @Override
                                public void onDenied() {
                                    ToastUtils.showShort("权限被拒绝，无法完成更新");
                                }
                            });
                        }).create();
                alertDialog.show();
            }
        });
    }

    /**
     * The install outcome is not passed back to the caller of install.
     */
    private static void installApk(Activity activity, String path) {
        InstallUtils.installAPK(activity, path, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }
}
