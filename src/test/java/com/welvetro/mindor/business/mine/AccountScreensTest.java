/*
 * Tests the account screens: registering and logging in from the login hub, resetting a password,
 * and the user centre with profile, settings, account security, account removal, messages and
 * shares. Each test gets a fresh AccountRig, which supplies the back end and helpers to register,
 * log in and seed devices, and stops it afterwards. A test starts from the splash screen or builds
 * one activity directly, then follows each started screen with next and fills fields with type.
 * Results are checked through toasts, the user stored in UserZone and back-end login codes, 200
 * for success and 401 for refusal. SMS codes are set with SMSSDK.setExpectedCode before the
 * matching code is typed.
 */
package com.welvetro.mindor.business.mine;

import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.nextIntent;
import static com.welvetro.mindor.Ui.toast;
import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.business.mine.AccountRig.device;
import static com.welvetro.mindor.business.mine.AccountRig.dialog;
import static com.welvetro.mindor.business.mine.AccountRig.passSmsCheck;
import static com.welvetro.mindor.business.mine.AccountRig.text;
import static com.welvetro.mindor.business.mine.AccountRig.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braderio.utils.SpUtils;
import com.lzy.okgo.OkGo;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.adapter.HomeTabAdapter;
import com.welvetro.mindor.business.home.HomeActivity;
import com.welvetro.mindor.business.home.SplashActivity;
import com.welvetro.mindor.business.main.LoginActivity;
import com.welvetro.mindor.business.main.PhoneLoginActivity;
import com.welvetro.mindor.business.main.RegisterActivity;
import com.welvetro.mindor.business.share.MyShareActivity;
import com.welvetro.mindor.common.UserZone;
import com.welvetro.mindor.entity.UserInfo;
import com.welvetro.mindor.share.ShareManagerActivity;
import com.welvetro.mindor.share.SharePushAcceptActivity;
import com.welvetro.mindor.wxapi.WXEntryActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.smssdk.SMSSDK;

/** Logged out, the app opens the login hub to register and log in; logged in, the user centre leads to the profile,
 * settings, account security, account removal and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AccountScreensTest {
    /**
     * The application under test, used for preferences and UserZone lookups.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private AccountRig rig;

    /**
     * A new rig per test, so accounts and devices do not carry over between tests.
     */
    @Before
    public void start() throws Exception {
        rig = new AccountRig();
    }

    @After
    public void stop() {
        rig.stop();
    }

    private LoginHomeActivity hubFromStart() {
        // Both start-up preference flags are set to false before the splash screen is launched as
        // the launcher would launch it.
        SpUtils.putBoolean(app, "first_agree", false);
        SpUtils.putBoolean(app, "first_guid", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Advances the main looper by one second so the splash screen's delayed step runs and
        // starts the login hub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(splash, LoginHomeActivity.class);
    }

    @Test // register + log in with password, from the login hub (opened through openActivity)
    public void registerFromTheHubThenLogInWithThePasswordReachesHome() throws Exception {
        LoginHomeActivity hub = hubFromStart();
        hub.findViewById(R.id.tvRegister).performClick();
        RegisterActivity register = next(hub, RegisterActivity.class);
        type(register, R.id.et_phone_activity_register, "13800000001");
        ((CheckBox) register.findViewById(R.id.cb_activity_register)).setChecked(true);
        register.findViewById(R.id.btn_send_activity_register).performClick();
        // The expected code is set after the send click and before the code is typed. The register
        // click then checks the typed value against it.
        SMSSDK.setExpectedCode("2468");
        type(register, R.id.et_code_activity_register, "2468");
        type(register, R.id.et_pwd_1_activity_register, "abcd1234");
        type(register, R.id.et_pwd_2_activity_register, "abcd1234");
        register.findViewById(R.id.btn_resgister_activity_register).performClick();
        // Registering finishes the screen and leaves the phone stored in UserZone.
        waitFor(register::isFinishing);
        assertEquals("13800000001", UserZone.INSTANCE.getPhone(app));

        // Removes the stored user so the password login below starts logged out.
        UserZone.INSTANCE.delete(app);
        hub.findViewById(R.id.btnPwdLogin).performClick();
        LoginActivity login = next(hub, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_activity_login)).setChecked(true);
        type(login, R.id.et_name_activity_login, "13800000001");
        login.findViewById(R.id.btn_login_activity_login).performClick();
        // The empty-password check toasts at once. The wrong-password refusal comes back from the
        // back end, so the next check waits for its toast.
        assertEquals("密码不能为空", toast());
        type(login, R.id.et_pwd_activity_login, "wrong123");
        login.findViewById(R.id.btn_login_activity_login).performClick();
        waitFor(() -> "账号或密码错误".equals(toast()));
        // A failed login stores no user.
        assertNull(UserZone.INSTANCE.getUser(app));

        type(login, R.id.et_pwd_activity_login, "abcd1234");
        login.findViewById(R.id.btn_login_activity_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000001", UserZone.INSTANCE.getPhone(app));
    }

    @Test // log in with an SMS code
    public void smsCodeLoginFromTheHubReachesHome() throws Exception {
        // Creates the account without logging in, so the hub starts logged out.
        rig.register("13800000009", "abcd1234");
        LoginHomeActivity hub = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        hub.findViewById(R.id.btnPhoneLogin).performClick();
        PhoneLoginActivity phone = next(hub, PhoneLoginActivity.class);
        type(phone, R.id.etPhone, "13800000009");
        phone.findViewById(R.id.tvSend).performClick();
        // The send confirmation toasts at once, without waiting.
        assertEquals("验证码已发送", toast());
        SMSSDK.setExpectedCode("4321");
        type(phone, R.id.etCode, "4321");
        phone.findViewById(R.id.btnLogin).performClick();
        waitFor(phone::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000009", UserZone.INSTANCE.getPhone(app));
    }

    @Test // forgotten password
    public void forgottenPasswordIsResetAfterTheSmsCheck() throws Exception {
        rig.register("13800000010", "abcd1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_lose_pwd_activity_login).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.etPhone, "13800000010");
        forget.findViewById(R.id.btnNext).performClick();
        SetPwdActivity reset = next(forget, SetPwdActivity.class);
        // The reset screen asks for the phone again before sending its own code.
        type(reset, R.id.et_phone_activity_set_pwd, "13800000010");
        reset.findViewById(R.id.btn_send_activity_set_pwd).performClick();
        SMSSDK.setExpectedCode("5555");
        type(reset, R.id.et_code_activity_set_pwd, "5555");
        type(reset, R.id.et_pwd_1_activity_set_pwd, "reset2024x");
        type(reset, R.id.et_pwd_2_activity_set_pwd, "reset2024x");
        reset.findViewById(R.id.btn_phone_activity_set_pwd).performClick();
        // The dialog tagged AboutDialogFragment appearing is taken as the reset's success.
        waitFor(() -> reset.getSupportFragmentManager().findFragmentByTag("AboutDialogFragment") != null);
        // Only the new password logs in afterwards, and the old one gets 401.
        assertEquals(200, AccountRig.login("13800000010", "reset2024x").code);
        assertEquals(401, AccountRig.login("13800000010", "abcd1234").code);
    }

    @Test
    public void userCentreCountsDevicesAndTheProfileRenamesAndBindsANewPhone() throws Exception {
        UserInfo me = rig.loggedIn("13800000002");
        // The second argument is the device state: "2" is counted as online and "1" is not, so the
        // totals are 2 and 1.
        rig.backend.addDevice(me.userId, device("E1", "2"));
        rig.backend.addDevice(me.userId, device("E2", "1"));
        // HomeActivity, its real host, does not start here (Bugly's jar fails bytecode verification)
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when the first wait starts.
        home.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, UserCenterFragment.Companion.newInstance()).commitNow();
        waitFor(() -> "2".equals(text(home, R.id.tvTotal)));
        assertEquals("1", text(home, R.id.tvOnline));
        assertEquals("ID:" + me.userId, text(home, R.id.tvID));

        home.findViewById(R.id.rlUser).performClick();
        UserActivity profile = next(home, UserActivity.class);
        // The profile masks the phone to its first three and last four digits.
        waitFor(() -> text(profile, R.id.tv_phone_activity_user).equals("138****0002"));
        profile.findViewById(R.id.rl_name_activity_user).performClick();
        // Opens the rename dialog; its text field and done button are used below.
        View rename = dialog(profile).requireView();
        ((EditText) rename.findViewById(R.id.et_tip_view_edit_btn)).setText("小明");
        rename.findViewById(R.id.tvDone).performClick();
        // The new nickname is first stored in UserZone and then shown on the profile.
        waitFor(() -> "小明".equals(UserZone.INSTANCE.getUserNick(app)));
        assertEquals("小明", text(profile, R.id.tv_name_activity_user));

        profile.findViewById(R.id.rl_phone_activity_user).performClick();
        BindPhoneActivity bind = next(profile, BindPhoneActivity.class);
        // The bind screen shows the current phone in the same masked form.
        assertEquals("当前绑定的手机号为138****0002", text(bind, R.id.tv_tip_activity_bind_phone));
        bind.findViewById(R.id.iv_bind_activity_bind_phone).performClick();
        InputPhoneActivity input = next(bind, InputPhoneActivity.class);
        type(input, R.id.etPhone, "13900000003");
        input.findViewById(R.id.btnNext).performClick();
        // Once the new phone passes its SMS check, it replaces the old one on the account.
        passSmsCheck(input, "1357");
        waitFor(input::isFinishing);
        assertEquals("13900000003", UserZone.INSTANCE.getPhone(app));
        // The new phone logs in with the unchanged password and keeps the nickname, while the old
        // phone gets 401.
        assertEquals("小明", AccountRig.login("13900000003", "abcd1234").data.nickName); // the new phone logs in
        assertEquals(401, AccountRig.login("13800000002", "abcd1234").code);
    }

    @Test // a picked picture, cropped, is uploaded and becomes the avatar the profile loads back
    public void profileUploadsThePickedAndCroppedPictureAsTheAvatar() throws Exception {
        rig.loggedIn("13800000004");
        // Camera and storage access are granted, external storage is added, and the downloads
        // directory is created before the profile starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
        File picked = new File(app.getCacheDir(), "me.jpg");
        Files.write(picked.toPath(), "picked".getBytes());
        UserActivity profile = Robolectric.buildActivity(UserActivity.class).setup().get();
        profile.findViewById(R.id.rl_head_activity_user).performClick();
        dialog(profile).requireView().findViewById(R.id.btn_pic_view_head).performClick();
        // Choosing the picture option starts a pick for result with ACTION_PICK.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the picked file makes the profile start a crop on that same Uri.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        // the crop app writes its cut where it was asked to
        byte[] cut = "cropped head".getBytes();
        // The crop result carries no data, so the profile must read the cut from the EXTRA_OUTPUT
        // path it asked for. The bytes written there differ from the picked file's bytes.
        Files.write(Paths.get(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), cut);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> UserZone.INSTANCE.getUser(app).headPortrait != null);
        // The avatar URL stored for the user serves exactly the cropped bytes, not the picked
        // ones.
        assertArrayEquals(cut, OkGo.<String>get(UserZone.INSTANCE.getUser(app).headPortrait).execute().body().bytes());
    }

    @Test // TitleBarActivity puts the screen's title into its title bar
    public void settingsLeadToAccountSecurityWhereTheSmsCheckedUserSetsAPasswordAndLogsOut() throws Exception {
        UserInfo me = rig.loggedIn("13800000004");
        // The settings screen is given the account's id through the userId extra.
        AudioSettingActivity settings = Robolectric.buildActivity(AudioSettingActivity.class,
                new Intent(app, AudioSettingActivity.class).putExtra("userId", me.userId)).setup().get();
        settings.findViewById(R.id.rlAccount).performClick();
        AccountSafeActivity safe = next(settings, AccountSafeActivity.class);
        assertEquals("账号与安全", ((CommonTitleBar) safe.findViewById(R.id.title_bar)).getCenterTextView().getText().toString());
        // The security screen shows the account's phone, masked.
        waitFor(() -> text(safe, R.id.tvPhone).equals("138****0004"));

        safe.findViewById(R.id.rlPwd).performClick();
        ChangePwdTipActivity tip = next(safe, ChangePwdTipActivity.class);
        tip.findViewById(R.id.btnNext).performClick();
        // A password change needs a passed SMS check first, and only then opens the screen for the
        // new password.
        passSmsCheck(tip, "2222");
        PwdVerifyActivity pwd = next(tip, PwdVerifyActivity.class);
        type(pwd, R.id.etPwd, "newpass99");
        pwd.findViewById(R.id.btnNext).performClick();
        waitFor(pwd::isFinishing);
        assertEquals("修改成功", toast());
        // The new password logs in and the old one gets 401.
        assertEquals(200, AccountRig.login("13800000004", "newpass99").code);
        assertEquals(401, AccountRig.login("13800000004", "abcd1234").code);

        // Confirming logout clears the stored user and starts the login hub.
        safe.findViewById(R.id.tvLoginOut).performClick();
        dialog(safe).requireView().findViewById(R.id.tvOk).performClick();
        assertNull(UserZone.INSTANCE.getUser(app));
        assertEquals(LoginHomeActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountTakesTheSmsCodeThenRemovesItAndReturnsToLogin() throws Exception {
        rig.loggedIn("13800000005");
        // A second account whose id is compared later with that of a new registration.
        UserInfo other = rig.register("13800000015", "abcd1234").data;
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        safe.findViewById(R.id.rlDestroy).performClick();
        DestroyAccountActivity destroy = next(safe, DestroyAccountActivity.class);
        destroy.findViewById(R.id.btnNext).performClick();
        dialog(destroy).requireView().findViewById(R.id.tvOk).performClick();
        // The code screen for removal is opened and then closed with back. The password change
        // that follows passes an SMS check, and the account must still log in, so the closed
        // screen no longer acts on SMS results.
        ActivityController<DestroyVerifyActivity> backedOut = Robolectric.buildActivity(DestroyVerifyActivity.class, nextIntent(destroy)).setup();
        backedOut.get().onBackPressed();
        backedOut.pause().stop().destroy();
        safe.findViewById(R.id.rlPwd).performClick(); // a later SMS check no longer reaches the closed code screen
        ChangePwdTipActivity tip = next(safe, ChangePwdTipActivity.class);
        tip.findViewById(R.id.btnNext).performClick();
        passSmsCheck(tip, "2468");
        assertEquals(200, AccountRig.login("13800000005", "abcd1234").code);

        // The second attempt reaches the code screen, which shows the phone the code went to.
        destroy.findViewById(R.id.btnNext).performClick();
        dialog(destroy).requireView().findViewById(R.id.tvOk).performClick();
        DestroyVerifyActivity verify = next(destroy, DestroyVerifyActivity.class);
        assertEquals("验证码已发送至13800000005", text(verify, R.id.tvTip1));

        SMSSDK.setExpectedCode("8642");
        // A code other than the expected 8642 is refused with a toast, and the account stays.
        type(verify, R.id.etCode, "1111");
        verify.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        assertEquals(200, AccountRig.login("13800000005", "abcd1234").code);

        // The right code removes the account. The screen then finishes, the stored user is cleared
        // and the hub starts, and the phone no longer logs in.
        type(verify, R.id.etCode, "8642");
        verify.findViewById(R.id.btnNext).performClick();
        waitFor(verify::isFinishing);
        assertEquals("注销成功", toast());
        assertNull(UserZone.INSTANCE.getUser(app));
        assertEquals(LoginHomeActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals(401, AccountRig.login("13800000005", "abcd1234").code);
        assertNotEquals(other.userId, rig.register("13800000016", "abcd1234").data.userId); // ids are not given twice
    }

    @Test // the account was removed from another phone meanwhile: the refusal shows and the code screen is free again
    public void deletingAnAccountTheBackEndNoLongerHoldsShowsItsRefusal() throws Exception {
        UserInfo me = rig.loggedIn("13800000017");
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        safe.findViewById(R.id.rlDestroy).performClick();
        DestroyAccountActivity destroy = next(safe, DestroyAccountActivity.class);
        destroy.findViewById(R.id.btnNext).performClick();
        dialog(destroy).requireView().findViewById(R.id.tvOk).performClick();
        ActivityController<DestroyVerifyActivity> screen = Robolectric.buildActivity(DestroyVerifyActivity.class, nextIntent(destroy)).setup();
        DestroyVerifyActivity verify = screen.get();
        // Deletes the account on the back end directly, so the removal that follows finds no user.
        OkGo.<String>delete("https://prod.service.example/api/app/com/logoutAppUser").params("userId", me.userId).execute().close();
        SMSSDK.setExpectedCode("8642");
        type(verify, R.id.etCode, "8642");
        verify.findViewById(R.id.btnNext).performClick();
        // The refusal is expected as a toast, with no progress dialog left showing and the code
        // screen still open.
        waitFor(() -> "用户不存在".equals(toast()));
        assertNull(verify.getSupportFragmentManager().findFragmentByTag("aniDialog"));
        assertFalse(verify.isFinishing());
        screen.pause().stop().destroy(); // its SMS handler goes with it
    }

    @Test
    public void aShareInvitationInTheMessagesIsAcceptedAndAnotherRefusedThenAllAreCleared() throws Exception {
        UserInfo owner = rig.register("13800000006", "abcd1234").data;
        UserInfo other = rig.register("13800000007", "abcd1234").data;
        // The first account owns two devices and the second owns one.
        rig.backend.addDevice(owner.userId, device("P1", "2"));
        rig.backend.addDevice(owner.userId, device("P2", "2"));
        rig.backend.addDevice(other.userId, device("P3", "2"));
        UserInfo me = rig.loggedIn("13800000008");
        // Each share names the logged-in account as userId and a device owner as share, so the
        // messages list gets two invitations.
        for (String[] s : new String[][]{{owner.userId, "P1,P2"}, {other.userId, "P3"}})
            OkGo.<String>post("https://prod.vendor.example/api/vendor/shc/createDeviceShare").upJson(
                    "{\"userId\":\"" + me.userId + "\",\"share\":\"" + s[0] + "\",\"devices\":\"" + s[1] + "\"}").execute().close();

        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
        RecyclerView list = msgs.findViewById(R.id.rvMsg);
        // Waits for both adapter items and two laid-out rows, so getChildAt can reach each row.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.cvItem).performClick();
        SharePushAcceptActivity accept = next(msgs, SharePushAcceptActivity.class);
        // The first invitation is from the first owner and lists both of that owner's devices.
        assertEquals("13800000006", text(accept, R.id.tv_name_share_content));
        assertEquals(2, ((RecyclerView) accept.findViewById(R.id.rv_share_detail)).getAdapter().getItemCount());
        accept.findViewById(R.id.btn_share_agree).performClick();
        waitFor(accept::isFinishing);
        String mine = OkGo.<String>get("https://api.smarthome.example/api/app/dc/loadDevices")
                .params("userId", me.userId).execute().body().string();
        // Accepting adds only the invitation's devices, P1 and P2. P3 stays out because its
        // invitation has not been answered.
        assertEquals(true, mine.contains("\"P1\"") && mine.contains("\"P2\"") && !mine.contains("\"P3\""));

        list.getChildAt(1).findViewById(R.id.cvItem).performClick();
        SharePushAcceptActivity refuse = next(msgs, SharePushAcceptActivity.class);
        refuse.findViewById(R.id.btn_share_refuse).performClick();
        waitFor(refuse::isFinishing);
        // Refusing the second invitation marks it read and hides its dot.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_dot).getVisibility());

        ((CommonTitleBar) msgs.findViewById(R.id.titleBar)).getRightTextView().performClick();
        // Confirming clear-all empties the list and shows the empty view.
        dialog(msgs).requireView().findViewById(R.id.tvOk).performClick();
        waitFor(() -> msgs.findViewById(R.id.llNoMsg).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test // the share manager's "my shares" screen, one tab for the shares given, one for those received
    public void myShareListsTheSharesGivenInOneTabAndReceivedInTheOther() throws Exception {
        UserInfo a = rig.register("13800000011", "abcd1234").data;
        UserInfo b = rig.register("13800000012", "abcd1234").data;
        UserInfo me = rig.loggedIn("13800000013");
        rig.backend.addDevice(me.userId, device("M1", "2"));
        rig.backend.addDevice(me.userId, device("M2", "2"));
        rig.backend.addDevice(b.userId, device("B1", "2"));
        // Each triple is a recipient, an owner and devices. The logged-in account gives M1 and M2
        // to a and M2 to b, and receives B1 from b.
        for (String[] s : new String[][]{{a.userId, me.userId, "M1,M2"}, {b.userId, me.userId, "M2"}, {me.userId, b.userId, "B1"}})
            OkGo.<String>post("https://prod.vendor.example/api/vendor/shc/createDeviceShare").upJson(
                    "{\"userId\":\"" + s[0] + "\",\"share\":\"" + s[1] + "\",\"devices\":\"" + s[2] + "\"}").execute().close();

        ShareManagerActivity manager = Robolectric.buildActivity(ShareManagerActivity.class).setup().get();
        manager.findViewById(R.id.tvMyShare).performClick();
        MyShareActivity mine = next(manager, MyShareActivity.class);
        // Tab 0 of the pager lists the shares given and tab 1 those received.
        HomeTabAdapter tabs = (HomeTabAdapter) ((ViewPager) mine.findViewById(R.id.vp)).getAdapter();
        // Waits until the received tab has a view whose list has an adapter before rows are read.
        waitFor(() -> tabs.getItem(1).getView() != null
                && ((ListView) tabs.getItem(1).requireView().findViewById(R.id.lvShare)).getAdapter() != null);
        assertEquals(List.of("13800000011：开关M1、开关M2", "13800000012：开关M2"), rows(tabs.getItem(0)));
        assertEquals(List.of("13800000012：开关B1"), rows(tabs.getItem(1)));
    }

    /**
     * Collects every adapter item in order. The items are compared with strings, so each item is
     * expected to equal its row's text.
     */
    private static List<Object> rows(Fragment tab) {
        ListAdapter list = ((ListView) tab.requireView().findViewById(R.id.lvShare)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItem(i));
        return rows;
    }

    @Test // WeChat answers the sign-in by starting WXEntryActivity; cancelled, then authorised and logged in
    public void weChatAnswersTheSignInThroughWXEntryActivity() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers an installed package under that name so the app finds the sign-in client
        // installed.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // The profile that the authorised sign-in is expected to return, including the nickname
        // checked at the end.
        UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, Map.of("openid", "wx-open-1", "name", "微信用户", "gender", "男",
                "iconurl", "https://img.example/1.png", "unionid", "wx-union-1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_activity_login)).setChecked(true);

        login.findViewById(R.id.btn_wechat_activity_login).performClick();
        // Error code -2 comes back as a cancelled sign-in: the entry screen finishes, a
        // login_failed toast shows and no user is stored.
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra(WXCallbackActivity.ERR_CODE, -2)).setup().get();
        assertTrue(cancelled.isFinishing());
        assertEquals(app.getString(R.string.login_failed), toast());
        assertNull(UserZone.INSTANCE.getUser(app));

        login.findViewById(R.id.btn_wechat_activity_login).performClick();
        // Error code 0 authorises the sign-in. The login screen finishes and starts home, and the
        // stored user takes its nickname from the profile.
        WXEntryActivity authorised = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra(WXCallbackActivity.ERR_CODE, 0)).setup().get();
        assertTrue(authorised.isFinishing());
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("微信用户", UserZone.INSTANCE.getUser(app).nickName);
    }
}
