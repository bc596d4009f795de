/*
 * Runs a UDP listener on port 5051 until a device reports that network setup succeeded. onCreate
 * binds the socket, prepares a receive packet and resolves the reply address, which is the
 * ap.server system property or else 255.255.255.255. onStartCommand then starts ReceiveThread,
 * which decodes each datagram as a JSON NetEntity. A matching message posts NetConfigSuccess and a
 * sticky Device on EventBus, sends a fixed JSON reply and stops the service. onDestroy then
 * interrupts the thread and closes the socket.
 */
package com.welvetro.mindor.business.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ServiceUtils;
import com.google.gson.Gson;
import com.welvetro.mindor.business.apnet.NetConfigSuccess;
import com.welvetro.mindor.entity.Device;
import com.welvetro.mindor.entity.NetEntity;
import com.braderio.utils.ThreadManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UdpControlService extends Service {
    private static final String TAG = "UdpControlService";

    /**
     * Reused for every receive, and datagrams longer than its 1024 bytes are truncated.
     * onStartCommand reads a non-null value to mean that setup reached the packet step.
     */
    private DatagramPacket mReceivePacket;
    /**
     * Shared by the receive loop and both send paths, so replies leave from local port 5051.
     */
    private DatagramSocket mRecSocket;
    private InetAddress mInetAddress;
    private ReceiveThread mReceiveThread;
    private final int mSendUdpPort = 5051;
    private final int mRecPort = 5051;
    /**
     * True only when bind, packet setup and address lookup all succeeded; sendCommonCmd sends
     * nothing otherwise.
     */
    private boolean mIsInitSuccess;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O the service runs in the foreground with an empty notification on its own
        // channel; on older versions this step is skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "faceId";
            String channelName = "mqtt";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            createNotificationChannel(manager, channelId, channelName, importance);

            Notification notification = new NotificationCompat.Builder(this, channelId).build();
            startForeground(1, notification);
        }
        //创建UDP socket
        try {
            // Created unbound so that address reuse can be enabled before bind, which is when the
            // option takes effect. Binding with only a port listens on the wildcard address.
            mRecSocket = new DatagramSocket(null);
            mRecSocket.setReuseAddress(true);
            mRecSocket.bind(new InetSocketAddress(mRecPort));
            //接收包
            mReceivePacket = new DatagramPacket(new byte[1024], 1024);

            //地址
            mInetAddress = InetAddress.getByName(System.getProperty("ap.server", "255.255.255.255"));
            // Set last, so any failure above leaves it false. A failure after the packet was
            // created still lets the receive thread start, while a socket failure leaves the
            // packet null and the thread never starts.
            mIsInitSuccess = true;
        } catch (Exception e) {
            Log.d(TAG, "onCreate: " + e);
            e.printStackTrace();
        }

        //初始化接收Udp线程
        mReceiveThread = new ReceiveThread();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManager manager, String channelId, String channelName, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        manager.createNotificationChannel(notificationChannel);
    }

    /**
     * The thread is only started when socket setup got far enough to create the packet. A Thread
     * can be started once, so later start commands leave the already started thread alone.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mReceivePacket != null && mReceiveThread.getState() == Thread.State.NEW) {
            //开启接收线程
            mReceiveThread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy:UDP 服务被杀死");
        EventBus.getDefault().unregister(this);
        // Interrupt first, so that when closing the socket makes the blocked receive throw, the
        // loop sees the interrupt flag and exits instead of waiting again.
        if (mReceiveThread != null) {
            mReceiveThread.interrupt();
        }

        if (mRecSocket != null) {
            mRecSocket.close();
        }
    }

    /**
     * 截取byte数组   不改变原数组
     *
     * @param b      原数组
     * @param off    偏差值（索引）
     * @param length 长度
     * @return 截取后的数组
     */
    public static byte[] subBytes(byte[] b, int off, int length) {
        // Copies length bytes starting at off into a new array; for example, a 37-byte datagram at
        // offset 0 of the 1024-byte buffer yields exactly those 37 bytes. A negative length throws
        // NegativeArraySizeException, and off plus length beyond b.length throws
        // IndexOutOfBoundsException.
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }

    /**
     * 发送通用的状态指令
     *
     * @param cmdCommonEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendCommonCmd(NetEntity cmdCommonEvent) {
        // The event's fields are not read; any NetEntity triggers the same fixed JSON, sent off
        // the main thread.
        if (!mIsInitSuccess) return;
        ThreadManager.getNormalPool().execute(new SendCommonCmdThread("{\"status\":0,\"msg\":\"connect succeed!\",\"name\":\"mindor\"}"));
    }

    /**
     * 发送通用指令线程
     */
    private class SendCommonCmdThread extends Thread {

        private final byte[] cmd;

        public SendCommonCmdThread(String cmd) {
            this.cmd = cmd.getBytes();
        }

        @Override
        public void run() {
            super.run();
            if (cmd == null || cmd.length == 0 || mRecSocket == null) return;
            try {
                DatagramPacket sendPkt = new DatagramPacket(cmd, cmd.length, mInetAddress, mRecPort);
                mRecSocket.send(sendPkt);
                Log.d(TAG, "已发送命令：" + new String(cmd));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收Udp数据线程
     */
    private class ReceiveThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Loops until interrupted; any receive or parse error is printed, and the loop then
            // waits for the next datagram.
            while (!isInterrupted()) {
                //接收
                try {
                    mRecSocket.receive(mReceivePacket);
                    // receive sets the packet's offset and length to the datagram just read, so
                    // only those bytes are parsed, not the stale rest of the buffer.
                    byte[] receiveBytes = subBytes(mReceivePacket.getData(), mReceivePacket.getOffset(), mReceivePacket.getLength());
                    parseUdpCmd(receiveBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 解析Udp指令
         *
         * @param cmdBytes 指令byte数组
         */
        private void parseUdpCmd(byte[] cmdBytes) {
            try {
                // Decoded with the platform default charset; malformed JSON throws and is only
                // logged below.
                String cmd = new String(cmdBytes);
                Log.d(TAG, "已收到：" + cmd);
                Gson gson = new Gson();
                NetEntity entity = gson.fromJson(cmd, NetEntity.class);
                // Only a status of 1 together with the exact name wanyeah counts as success; every
                // other message is ignored.
                if (entity.getStatus() == 1 && "wanyeah".equals(entity.getName())) {
                    //通知配网成功
                    Device device = new Device();
                    device.setProductId(entity.getPRODUCTID());
                    device.setEquipmentId(entity.getDEVICEID());
                    NetConfigSuccess netConfigSuccess = new NetConfigSuccess();
                    netConfigSuccess.productId = entity.getPRODUCTID();
                    netConfigSuccess.equipmentId=entity.getDEVICEID();
                    EventBus.getDefault().post(netConfigSuccess);
                    EventBus.getDefault().postSticky(device);
                    //应答广播
                    DatagramPacket replyPkt = new DatagramPacket("{\"status\":0,\"msg\":\"connect succeed!\",\"name\":\"mindor\"}".getBytes(),
                            "{\"status\":0,\"msg\":\"connect succeed!\",\"name\":\"mindor\"}".getBytes().length, mInetAddress, mRecPort);
                    // Sent before stopping, because onDestroy closes the socket this send needs.
                    mRecSocket.send(replyPkt);

                    //停止udp服务
                    ServiceUtils.stopService(UdpControlService.class);
                }
            } catch (Exception e) {
                Log.d(TAG, "parseUdpCmd: " + e);
            }
        }
    }

}
