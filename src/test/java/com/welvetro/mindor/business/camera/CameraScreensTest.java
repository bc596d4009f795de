/*
 * Robolectric tests of one camera's screens driven through the camera SDK classes in-process. A
 * test seeds configs with requestDeviceSetConfig, DevSetConfigByJson or feedDevice, opens the
 * screen (most through the settings menu with fromSettings), changes controls, saves through the
 * title bar, then reads back what the camera keeps with kept or keptJson. A serial taken from a
 * static counter gives each test its own camera; that camera is posted sticky before each test and
 * all sticky events are removed after. The Wi-Fi test also expects the camera stored in the app
 * database, read by saved().
 */
package com.welvetro.mindor.business.camera;

import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.row;
import static com.welvetro.mindor.Ui.waitFor;
import static com.welvetro.mindor.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.basic.G;
import com.braderio.utils.SpUtils;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.config.AlarmInfo;
import com.lib.funsdk.support.config.BaseConfig;
import com.lib.funsdk.support.config.DetectBlind;
import com.lib.funsdk.support.config.DetectMotion;
import com.lib.funsdk.support.config.GeneralGeneral;
import com.lib.funsdk.support.config.ModifyPassword;
import com.lib.funsdk.support.config.StorageInfo;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.ir.AppDatabase;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** One camera's screens: its settings, opened from its settings menu as the user does (what the user saves reaches
 * the camera, the SDK stand-in, which keeps it and answers it back), its alarm messages, recordings and album. Each
 * test has a camera of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CameraScreensTest {
    /**
     * Static so it keeps counting across instances; JUnit makes a fresh instance per test, giving
     * the tests SN-SET-1, SN-SET-2 and so on in run order.
     */
    private static final AtomicInteger cameras = new AtomicInteger();
    private final String sn = "SN-SET-" + cameras.incrementAndGet();
    /**
     * Field initialisers run in order, so sn is set before camera() reads it.
     */
    private final FunDevice camera = camera();

    /**
     * Builds a device with this test's serial and the name the password screen is expected to
     * show; kept() builds another one, so reading back leaves the posted camera untouched.
     */
    private FunDevice camera() {
        FunDevice device = new FunDevice();
        device.devSn = sn;
        device.devName = "客厅";
        return device;
    }

    @Before
    public void pickCamera() {
        EventBus.getDefault().postSticky(camera); // as the camera grid does before opening the camera
    }

    @After
    public void stop() {
        // Removes the sticky camera so the next test's post is the one its screens find.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Opens the settings screen, taps the given row, takes the screen it is expected to start,
     * then idles the main looper so work that screen posts on start has run before the test reads
     * it.
     */
    private static <T extends Activity> T fromSettings(int row, Class<T> screen) {
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();
        settings.findViewById(row).performClick();
        T shown = next(settings, screen);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /**
     * Saving is the title bar's right text; idling afterwards lets posted replies run before the
     * test reads back.
     */
    private static void save(Activity screen) {
        ((CommonTitleBar) screen.findViewById(R.id.title_bar)).getRightTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The config as the camera answers it now. */
    @SuppressWarnings("unchecked")
    private <T extends BaseConfig> T kept(String name) {
        // Requests the named config on a separate FunDevice with the same serial and returns what
        // was stored on it, cast unchecked to the caller's type; null when the camera keeps none,
        // as the password test expects before a save.
        FunDevice asking = camera();
        FunSupport.getInstance().requestDeviceConfig(asking, name);
        return (T) asking.getConfig(name);
    }

    /** The JSON config as the camera answers it now through FunSDK. */
    private String keptJson(String name) {
        // A one-element array lets the callback store the reply payload; the looper is idled
        // before returning, and if no reply has arrived by then the result is null.
        String[] answer = new String[1];
        FunSDK.DevGetConfigByJson(FunSDK.GetId(0, (m, c) -> {
            answer[0] = G.ToString(c.pData);
            return 0;
        }), sn, name, 1024, -1, 5000, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    @Test
    public void imageSettingsFlipAndMirrorThePicture() throws Exception {
        // With flip set on the camera, the left-right spinner is expected at 1 and up-down at 0;
        // after swapping both and saving, the camera keeps flip off and mirror on.
        com.lib.funsdk.support.config.CameraParam now = new com.lib.funsdk.support.config.CameraParam();
        now.setPictureFlip(true);
        FunSupport.getInstance().requestDeviceSetConfig(camera, now);
        CameraImageSetActivity image = fromSettings(R.id.rl_record_set, CameraImageSetActivity.class);
        Spinner upDown = image.findViewById(R.id.mSpinnerUpDown), leftRight = image.findViewById(R.id.mSpinnerLeftRight);
        waitFor(() -> leftRight.getSelectedItemPosition() == 1);
        assertEquals(0, upDown.getSelectedItemPosition());

        upDown.setSelection(1);
        leftRight.setSelection(0);
        save(image);
        com.lib.funsdk.support.config.CameraParam sent = kept("Camera.Param");
        assertFalse(sent.getPictureFlip());
        assertTrue(sent.getPictureMirror());
    }

    private static StorageInfo.Partition partition(int type, String total, String remain) {
        StorageInfo.Partition p = new StorageInfo.Partition();
        p.IsCurrent = true;
        p.DirverType = type;
        p.TotalSpace = total;
        p.RemainSpace = remain;
        return p;
    }

    @Test
    public void memoryCardShowsItsSpaceStopsRecordingWhenFullAndIsFormatted() throws Exception {
        // Two current partitions with sizes as hex strings; the totals sum to 0x400 + 0x200 =
        // 1536, shown as 1.50GB, and the free space to 0x100 + 0x80 = 384, shown as 384.00MB.
        StorageInfo card = new StorageInfo();
        card.PartNumber = 2;
        card.getPartitions().add(partition(0, "0x400", "0x100"));
        card.getPartitions().add(partition(4, "0x200", "0x80"));
        FunSupport.getInstance().requestDeviceSetConfig(camera, card);
        // A default GeneralGeneral is stored so the overwrite spinner has a config to load and
        // save.
        FunSupport.getInstance().requestDeviceSetConfig(camera, new GeneralGeneral());
        CameraMemSetActivity memory = fromSettings(R.id.rl_mem_set, CameraMemSetActivity.class);
        TextView remain = memory.findViewById(R.id.textStorageRemain);
        waitFor(() -> "384.00MB".equals(remain.getText().toString()));
        assertEquals("1.50GB", ((TextView) memory.findViewById(R.id.textStorageCapacity)).getText().toString());

        ((Spinner) memory.findViewById(R.id.mSpinnerOverWrite)).setSelection(1);
        // Overwrite spinner position 1 is expected to be saved as OverWriteType.StopRecord.
        save(memory);
        assertEquals(GeneralGeneral.OverWriteType.StopRecord, this.<GeneralGeneral>kept("General.General").getOverWrite());

        // Format asks for confirmation in an AlertDialog; once confirmed, the remaining space is
        // expected to equal the full 1.50GB.
        memory.findViewById(R.id.rl_format).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1.50GB".equals(remain.getText().toString()));
    }

    @Test
    public void passwordChangesOnTheCameraOnceTheNewOneIsTypedTwiceAlike() throws Exception {
        // Two different new passwords are expected to be rejected with a toast, leaving nothing
        // stored on the camera; matching ones finish the screen and store the password both on the
        // camera and in SpUtils under "pwd" plus the serial.
        EditCameraPwdActivity pwd = fromSettings(R.id.rl_pwd_set, EditCameraPwdActivity.class);
        assertEquals("客厅", ((TextView) pwd.findViewById(R.id.tv_devName)).getText().toString());
        ((EditText) pwd.findViewById(R.id.tv_dev_new_pwd1)).setText("cam12345");
        ((EditText) pwd.findViewById(R.id.tv_dev_new_pwd2)).setText("cam12346");
        pwd.findViewById(R.id.tv_next).performClick();
        assertEquals("密码错误", toast());
        assertNull(kept("ModifyPassword"));

        ((EditText) pwd.findViewById(R.id.tv_dev_new_pwd2)).setText("cam12345");
        pwd.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pwd.isFinishing());
        assertEquals("cam12345", this.<ModifyPassword>kept("ModifyPassword").NewPassWord);
        assertEquals("cam12345", SpUtils.getString(RuntimeEnvironment.getApplication(), "pwd" + sn, null));
    }

    @Test
    public void alarmSettingsSwitchMotionDetectionAndTheBlindAlarmMessageOn() throws Exception {
        // Default detection configs are stored first so the alarm screen has them to load; after
        // the taps and detection level index 2, the camera is expected to keep motion detection
        // and recording on, RecordMask 1, Level 6, and messages on for the blind alarm.
        FunSupport.getInstance().requestDeviceSetConfig(camera, new DetectMotion());
        FunSupport.getInstance().requestDeviceSetConfig(camera, new DetectBlind());
        WarmSetActivity alarm = fromSettings(R.id.rl_smart_warm_set, WarmSetActivity.class);
        alarm.findViewById(R.id.mBtnSwitchMotion).performClick();
        alarm.findViewById(R.id.mBtnSwitchMotionRecord).performClick();
        ((Spinner) alarm.findViewById(R.id.mSpinnerDetectionLevel)).setSelection(2);
        alarm.findViewById(R.id.mBtnSwitchBlockPushMsg).performClick();
        save(alarm);

        DetectMotion motion = kept("Detect.MotionDetect");
        assertTrue(motion.Enable);
        assertTrue(motion.event.RecordEnable);
        assertEquals(1, motion.event.RecordMask);
        assertEquals(6, motion.Level);
        assertTrue(this.<DetectBlind>kept("Detect.BlindDetect").event.MessageEnable);
    }

    @Test
    public void aCameraMessageOpensTheCamerasAlarmsOfToday() throws Exception {
        // Two alarms dated today are fed; the message screen's last fragment is a dialog whose OK
        // opens the alarm list, expected to show both with their type labels in feeding order.
        String today = LocalDate.now().toString();
        FunSupport.getInstance().feedDevice(camera, List.of(new AlarmInfo("A1", "appEventMotionAlarm", today + " 08:00:00"),
                new AlarmInfo("A2", "VideoBlind", today + " 09:30:00")));
        CameraMsgActivity message = Robolectric.buildActivity(CameraMsgActivity.class).setup().get();
        List<Fragment> shown = message.getSupportFragmentManager().getFragments();
        ((DialogFragment) shown.get(shown.size() - 1)).requireView().findViewById(R.id.tvOk).performClick();
        CameraWarmActivity alarms = next(message, CameraWarmActivity.class);
        RecyclerView list = alarms.findViewById(R.id.rv_warm);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("移动侦测", ((TextView) row(list, 0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals("视频遮挡", ((TextView) row(list, 1).findViewById(R.id.tv_type)).getText().toString());

        // Tapping the first alarm before its picture has loaded is expected to raise a wait toast.
        row(list, 0).performClick();
        assertEquals("请等待图片加载完毕", toast());
    }

    @Test
    public void commonSettingsSetTheDayNightThresholdAndTheAlarmVoice() throws Exception {
        // The day-night threshold is set to 30 through JSON; the seek bar is expected to load it,
        // and after moving it to 60 and switching the voice on, the JSON reply carries 60 and
        // motion detection keeps VoiceEnable.
        FunSDK.DevSetConfigByJson(0, sn, "Camera.Param", "{\"Name\":\"Camera.Param\",\"Camera.Param\":[{\"DncThr\":30}]}", -1, 5000, 0);
        FunSupport.getInstance().requestDeviceSetConfig(camera, new DetectMotion());
        CommonActivity common = fromSettings(R.id.rl_common_set, CommonActivity.class);
        SeekBar scene = common.findViewById(R.id.sb_scene);
        waitFor(() -> scene.getProgress() == 30);
        scene.setProgress(60);
        common.findViewById(R.id.tv_switch).performClick();
        save(common);
        assertTrue(keptJson("Camera.Param").contains("\"DncThr\":60"));
        assertTrue(this.<DetectMotion>kept("Detect.MotionDetect").event.VoiceEnable);
    }

    @Test
    public void oneKeyMaskingIsSwitchedOnAndShownOnAgain() throws Exception {
        // Masking starts off; one tap stores Enable true, and a second settings visit is expected
        // to show the switch selected, as read back from the camera.
        FunSDK.DevSetConfigByJson(0, sn, "General.OneKeyMaskVideo",
                "{\"Name\":\"General.OneKeyMaskVideo.[0]\",\"General.OneKeyMaskVideo.[0]\":{\"Enable\":false}}", 0, 5000, 0);
        CameraOneKeyActivity oneKey = fromSettings(R.id.rl_onekey_set, CameraOneKeyActivity.class);
        oneKey.findViewById(R.id.tv_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keptJson("General.OneKeyMaskVideo").contains("\"Enable\":true"));
        assertTrue(fromSettings(R.id.rl_onekey_set, CameraOneKeyActivity.class).findViewById(R.id.tv_switch).isSelected());
    }

    /**
     * A recording starting on the given day and hour; the other time fields are left unset, and
     * the list is expected to show them as :00:00.
     */
    private static H264_DVR_FILE_DATA recording(LocalDate day, int hour) {
        H264_DVR_FILE_DATA file = new H264_DVR_FILE_DATA();
        file.st_3_beginTime.st_0_dwYear = day.getYear();
        file.st_3_beginTime.st_1_dwMonth = day.getMonthValue();
        file.st_3_beginTime.st_2_dwDay = day.getDayOfMonth();
        file.st_3_beginTime.st_3_dwHour = hour;
        return file;
    }

    @Test
    public void historyListsTheCamerasRecordingsAndOpensTheOneTapped() throws Exception {
        LocalDate today = LocalDate.now();
        // Two recordings of today, at 8 and 21, are fed with no alarms; the second row opens the
        // player with its start time, and a toast beginning with media_play_error is expected.
        FunSupport.getInstance().feedDevice(camera, List.of(), recording(today, 8), recording(today, 21));
        CameraHisActivity history = Robolectric.buildActivity(CameraHisActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recordHis);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(today + " 08:00:00", ((TextView) row(list, 0).findViewById(R.id.tv_time_item_camera_his)).getText().toString());

        row(list, 1).performClick();
        HisVideoActivity video = next(history, HisVideoActivity.class);
        assertEquals(today + " 21:00:00", ((TextView) video.findViewById(R.id.tv_time)).getText().toString());
        assertTrue(toast().startsWith(video.getString(R.string.media_play_error)));
    }

    @Test
    public void albumListsTheCamerasPhotosAndVideosAndOpensThem() throws Exception {
        // Files are created under the SDK's photo and video paths with a type prefix, a serial and
        // a timestamp in the name; the photo list is expected to count the two with this camera's
        // serial and leave out the SN-OTHER one.
        File photos = new File(FunPath.PATH_PHOTO), videos = new File(FunPath.PATH_VIDEO);
        photos.mkdirs();
        videos.mkdirs();
        for (String name : new String[]{"typecapture_" + sn + "_20240101080000.jpg", "typecapture_" + sn + "_20240102090000.jpg",
                "typecapture_SN-OTHER_20240101080000.jpg"})
            new File(photos, name).createNewFile();
        new File(videos, "typevideo_" + sn + "_20240103100000.mp4").createNewFile();
        ThumbActivity album = Robolectric.buildActivity(ThumbActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) album.findViewById(R.id.vp)).getAdapter();
        RecyclerView photoList = tabs.getItem(0).requireView().findViewById(R.id.rv_list);
        assertEquals(2, photoList.getAdapter().getItemCount());
        row(photoList, 0).performClick();
        assertTrue(next(album, ThumbPicActivity.class).getIntent().getStringExtra("imagePath").contains("typecapture_" + sn));

        ((ViewPager) album.findViewById(R.id.vp)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videoList = tabs.getItem(1).requireView().findViewById(R.id.rv_list);
        assertEquals(1, videoList.getAdapter().getItemCount());
        row(videoList, 0).performClick();
        ThumbVideoActivity video = next(album, ThumbVideoActivity.class);
        // The video screen is expected to show the part of the file name after the serial,
        // including the extension.
        assertEquals("20240103100000.mp4", ((TextView) video.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void theCameraJoinsTheHomeWifiTakesANewPasswordAndIsSaved() throws Exception {
        // The phone is on Home-2G, its SSID quoted as WifiInfo reports it, with one WPA2 scan
        // result and empty DHCP info.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Home-2G\"");
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult home = new ScanResult();
        home.SSID = "Home-2G";
        home.capabilities = "[WPA2-PSK-CCMP]";
        shadowOf(wifi).setScanResults(List.of(home));
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        FunSupport.getInstance().feedDevice(camera, List.of()); // the camera waiting for its Wi-Fi
        ChangeWifiActivity hint = fromSettings(R.id.rl_net_set, ChangeWifiActivity.class);
        hint.findViewById(R.id.btnNext).performClick();
        ActivityController<CameraNetActivity> screen = Robolectric.buildActivity(CameraNetActivity.class,
                shadowOf(hint).getNextStartedActivity()).setup();
        CameraNetActivity net = screen.get();

        // Starting without a Wi-Fi password raises the error toast; with one, a dialog asks for
        // the camera's new password, and after done the screen finishes, the camera keeps the new
        // password and the record is expected in the database.
        net.findViewById(R.id.tv_start_scan).performClick();
        assertEquals(net.getString(R.string.device_opt_set_wifi_info_error), toast());
        ((EditText) net.findViewById(R.id.et_wifi_pwd)).setText("s3cret!");
        net.findViewById(R.id.tv_start_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = net.getSupportFragmentManager().getFragments();
        View password = ((DialogFragment) shown.get(shown.size() - 1)).requireView();
        ((EditText) password.findViewById(R.id.et_tip_view_edit_btn)).setText("cam-new-1");
        password.findViewById(R.id.tvDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(net.isFinishing());
        assertEquals("cam-new-1", this.<ModifyPassword>kept("ModifyPassword").NewPassWord);
        waitFor(() -> saved() != null);
        screen.pause().stop().destroy(); // as on leaving it: the screen stops listening to the camera SDK
    }

    /** The camera as the app keeps it for the camera grid (read off the main thread, as Room asks). */
    private FunDevice saved() {
        // Reads through cameraDao on a new thread and joins it, turning an interrupt while waiting
        // into IllegalStateException; the result stays null until the record is stored, which the
        // Wi-Fi test waits on.
        FunDevice[] found = new FunDevice[1];
        Thread read = new Thread(() -> found[0] = AppDatabase.getInstance().cameraDao().findBy(sn));
        read.start();
        try {
            read.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return found[0];
    }
}
