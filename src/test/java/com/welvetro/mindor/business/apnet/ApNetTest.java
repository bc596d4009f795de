/*
 * Robolectric tests of Wi-Fi set-up. In the two hotspot tests a local TCP server on port 5051 acts
 * as the device: it records every read the phone sends and, when one contains "status":0, writes
 * back a product and device id, after which the screen is expected to open AddBrandActivity. The
 * SmartConfig tests share smartConfig(), which types the home Wi-Fi password; one then sends a UDP
 * hello to port 5051 with UdpControlService started, the other sends nothing and expects a failure
 * dialog leading to the hotspot way. onWifi sets the phone's current network and dialog finds a
 * shown fragment by type.
 */
package com.welvetro.mindor.business.apnet;

import static com.welvetro.mindor.Ui.idle;
import static com.welvetro.mindor.Ui.next;
import static com.welvetro.mindor.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.espressif.iot.esptouch.EsptouchTask;
import com.welvetro.mindor.App;
import com.welvetro.mindor.R;
import com.welvetro.mindor.business.main.AddBrandActivity;
import com.welvetro.mindor.business.plug.DeviceRig;
import com.welvetro.mindor.business.services.UdpControlService;
import com.welvetro.mindor.business.widget.ConfirmDialog;
import com.welvetro.mindor.business.widget.TipBtnDialog;
import com.welvetro.mindor.business.widget.TipTowBtnDialog;
import com.welvetro.mindor.share.ap.ScanApWifiActivity;
import com.welvetro.mindor.share.ap.TcpActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Wi-Fi set-up: through the device's hotspot (a TCP server playing the device) and by SmartConfig (the device answers over UDP). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ApNetTest {
    static {
        // Runs once when the class loads, before any test builds a screen, and matches the address
        // the TCP server below binds to.
        System.setProperty("ap.server", "127.0.0.1"); // the device's hotspot address
    }

    @Rule
    public final DeviceRig rig = new DeviceRig();
    /**
     * Everything the device server has received; a StringBuffer because the server thread appends
     * while the test thread reads it.
     */
    private final StringBuffer toDevice = new StringBuffer();

    /**
     * Makes the phone report the given network as its connection info: SSID, BSSID, network id 1
     * and address 192.168.5.lastByte. Calling it again mid-test swaps the network, as when the
     * phone joins a hotspot.
     */
    private void onWifi(String ssid, String bssid, int lastByte) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 5, (byte) lastByte}));
        shadowOf((WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Waits until the screen has opened the device's add page (skipping other intents, e.g. permission requests). */
    private static void awaitAddPage(android.app.Activity screen) {
        // Each getNextStartedActivity call removes the intent it returns, so the class names seen
        // so far are kept in a list and the wait ends once AddBrandActivity has appeared among
        // them.
        java.util.List<String> opened = new java.util.ArrayList<>();
        waitFor(() -> {
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null && started.getComponent() != null) opened.add(started.getComponent().getClassName());
            return opened.contains(AddBrandActivity.class.getName());
        });
    }

    /** The device on its hotspot: records what the phone sends and, once queried, reports its ids. */
    private ServerSocket device(String answer) throws Exception {
        ServerSocket server = new ServerSocket(5051, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[1024];
                // Reads until the phone closes the stream, appending each read whole; the answer
                // is written each time a read contains "status":0. Any error, including the server
                // being closed by the test's try-with-resources, ends the thread quietly.
                for (int n; (n = in.read(buf)) != -1; ) {
                    String got = new String(buf, 0, n, StandardCharsets.UTF_8);
                    toDevice.append(got);
                    if (got.contains("\"status\":0")) s.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception ignored) {
            }
        }).start();
        return server;
    }

    /**
     * Returns the first support fragment of the given type, or null when none is attached; the
     * dialogs checked here are fragments.
     */
    private static <T> T dialog(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void hotspotSetUpSendsTheHomeWifiToTheDeviceAndOpensItsAddPage() throws Exception {
        // The phone starts on the home network, whose SSID and typed password the device is
        // expected to receive later.
        onWifi("Home-5G", "a0:b1:c2:d3:e4:f5", 30);
        AP2Activity ap2 = Robolectric.buildActivity(AP2Activity.class).setup().get();
        ((TextView) ap2.findViewById(R.id.etPwd)).setText("s3cret!");
        ap2.findViewById(R.id.tvNext).performClick();
        Ap3Activity ap3 = next(ap2, Ap3Activity.class);
        ap3.findViewById(R.id.tvNext).performClick(); // still on the home Wi-Fi
        idle(0);
        // While the phone is still on the home network, the tap is expected to show a
        // ConfirmDialog and start no activity.
        assertTrue(dialog(ap3, ConfirmDialog.class) != null);
        assertNull(shadowOf(ap3).getNextStartedActivity());

        // Closing the server at the end of the block also ends its accept thread.
        try (ServerSocket ignored = device("{\"status\":0,\"PRODUCTID\":\"zcz001\",\"DEVICEID\":\"ZC7F\"}")) {
            // Once the phone reports the device's hotspot, the same tap is expected to open
            // ApTcpActivity.
            onWifi("mindor-AP-7F", "02:00:00:00:7f:01", 1);
            ap3.findViewById(R.id.tvNext).performClick();
            ApTcpActivity tcp = next(ap3, ApTcpActivity.class);
            awaitAddPage(tcp);
            // The device must have received the home SSID and the password typed on the first
            // screen in one JSON message with status 1; the PRODUCTID from the answer is expected
            // on screen.
            assertTrue(toDevice.toString(), toDevice.toString().contains("{\"name\":\"mindor\",\"ssid\":\"Home-5G\",\"password\":\"s3cret!\",\"status\":1}"));
            assertEquals("zcz001", ((TextView) tcp.findViewById(R.id.tv_time_wifi_product)).getText().toString());
        }
    }

    @Test
    public void scannedHotspotIsJoinedAndTheDeviceGetsTheHomeWifi() throws Exception {
        // Scan results hold the home network and one hotspot, and the list is expected to hold one
        // entry, the hotspot tapped below.
        shadowOf(rig.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ScanResult home = new ScanResult(), hotspot = new ScanResult();
        home.SSID = "Home-5G";
        hotspot.SSID = "mindor-AP-9C";
        hotspot.BSSID = "02:00:00:00:9c:01";
        shadowOf((WifiManager) rig.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(java.util.List.of(home, hotspot));
        // The home SSID and password reach this screen as the extras "inputsid" and "pwd" instead
        // of typed fields.
        ScanApWifiActivity scan = Robolectric.buildActivity(ScanApWifiActivity.class,
                new Intent(rig.app, ScanApWifiActivity.class).putExtra("inputsid", "Home-5G").putExtra("pwd", "s3cret!")).setup().get();
        androidx.recyclerview.widget.RecyclerView list = scan.findViewById(R.id.rv_ir_brand);
        assertEquals(1, list.getAdapter().getItemCount());

        try (ServerSocket ignored = device("{\"status\":0,\"PRODUCTID\":\"zcz002\",\"DEVICEID\":\"ZC9C\"}")) {
            com.welvetro.mindor.Ui.row(list, 0).performClick();
            TcpActivity tcp = next(scan, TcpActivity.class);
            onWifi("mindor-AP-9C", hotspot.BSSID, 1); // the phone joins the hotspot it asked for
            // The network changes only after TcpActivity has opened, so the join is reported while
            // that screen is showing.
            awaitAddPage(tcp);
            assertTrue(toDevice.toString(), toDevice.toString().contains("\"ssid\":\"Home-5G\",\"password\":\"s3cret!\",\"status\":1"));
        }
    }

    /**
     * Shared start of both SmartConfig tests: grants location, puts the phone on Home-5G, opens
     * SmartConfigActivity, broadcasts a network-state change, checks the SSID label, types the
     * password and returns the loading screen the tap opens.
     */
    private SmartConfigLoadingActivity smartConfig() throws Exception {
        shadowOf(rig.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        onWifi("Home-5G", "a0:b1:c2:d3:e4:f5", 30);
        SmartConfigActivity config = Robolectric.buildActivity(SmartConfigActivity.class).setup().get();
        rig.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle(400);
        assertEquals("Home-5G", ((TextView) config.findViewById(R.id.tv_wifi)).getText().toString());
        ((TextView) config.findViewById(R.id.et_wifi_pwd)).setText("s3cret!");
        config.findViewById(R.id.btnNext).performClick();
        return next(config, SmartConfigLoadingActivity.class);
    }

    @Test
    public void smartConfigAddsTheDeviceThatAnswersOverUdp() throws Exception {
        // Queues a success carrying the home BSSID before the loading screen starts its set-up
        // task.
        EsptouchTask.queueSuccess("a0:b1:c2:d3:e4:f5");
        SmartConfigLoadingActivity loading = smartConfig();
        // The loading screen is expected to start UdpControlService; the test builds and starts it
        // from that intent so it is running before the hello is sent.
        Intent service = shadowOf(rig.app).getNextStartedService();
        assertEquals(UdpControlService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UdpControlService.class, service).create().startCommand(0, 1);
        byte[] hello = "{\"status\":1,\"name\":\"wanyeah\",\"PRODUCTID\":\"zcz001\",\"DEVICEID\":\"ZC31\"}".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket device = new DatagramSocket()) {
            device.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("127.0.0.1"), 5051));
        }
        // A TipBtnDialog is expected once the hello is handled; pressing its button opens
        // AddBrandActivity.
        waitFor(() -> dialog(loading, TipBtnDialog.class) != null);
        dialog(loading, TipBtnDialog.class).requireView().findViewById(R.id.btn_done_tip_view_btn).performClick();
        assertEquals(AddBrandActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smartConfigWithNoDeviceAnsweringOffersTheHotspotWay() throws Exception {
        // Here nothing is queued and no UDP hello is sent; the title is expected to change to
        // config_failed with a two-button dialog whose second button opens AP2Activity.
        SmartConfigLoadingActivity loading = smartConfig();
        waitFor(() -> dialog(loading, TipTowBtnDialog.class) != null);
        assertEquals(loading.getString(R.string.config_failed), loading.getTitle().toString());
        dialog(loading, TipTowBtnDialog.class).requireView().findViewById(R.id.btn2).performClick();
        assertEquals(AP2Activity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }
}
