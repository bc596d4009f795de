/*
 * Shows a plug's id and its hardware and firmware versions read over BLE, compares them with the
 * server's firmware package, and runs an over-the-air firmware update. The Device and BleDevice
 * come from sticky EventBus events handled during registration in onCreate, and every BLE step
 * checks them first through checkFailed. An update downloads the file into the cache, readFromFile
 * computes packet, section and checksum totals and sends an erase command. After that, each
 * write's success callback branches on nowStep to pick the next action, alternating section
 * headers, 20-byte data packets and result reads until the upgrade command. The OTA fields are
 * shared across these callbacks, and OTA_Process_init resets them on failure or completion.
 */
package com.welvetro.mindor.business.power

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.maning.updatelibrary.InstallUtils
import com.welvetro.mindor.R
import com.welvetro.mindor.business.home.HomeActivity
import com.welvetro.mindor.business.plug.HisViewModel
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.PlugUpdateInfo
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.ClipboardUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.NumberFormat
import me.leefeng.promptlibrary.PromptDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 插座升级 界面
 */
class PowerUpdateActivity : TitleBarActivity() {
    private lateinit var videModel: HisViewModel
    private lateinit var dialog: PromptDialog
    private var updateInfo: PlugUpdateInfo? = null
    private var bleDevice: BleDevice? = null
    private var device: Device? = null
    /**
     * Firmware version as an integer with its first character and dots removed; it stays 0 until
     * the read succeeds, and updateView treats 0 as "already latest".
     */
    internal var hardSoftVersion = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else because downloadFile and readFromFile both use this cache path.
        OTA_FilePath = File(cacheDir, "update.bin").path
        setContentView(R.layout.activity_power_update)
        // Registering delivers the sticky Device and BleDevice events, so device and bleDevice are
        // filled before checkFailed and the reads below run.
        EventBus.getDefault().register(this)
        videModel = ViewModelProviders.of(this).get(HisViewModel::class.java)
        dialog = PromptDialog(this)
        title = getString(R.string.device_info)
        if (checkFailed()) {
            finish()
            return
        }
        // The version read and the server request run asynchronously and both end in updateView,
        // which only acts once updateInfo exists, so whichever finishes last sets the final button
        // state.
        readHardVersion()

        setListen()
        getServerVersion()
        // Relies on the sticky Device event having set device during registration.
        findViewById<TextView>(R.id.tv_id).text = device!!.equipmentId

    }

    /**
     * 读取硬件软件版本号
     */
    private fun readHardVersion() {
        if (checkFailed()) {
            return
        }
        // The hardware read targets the first connected device; the software read is started only
        // inside its success callback, so the two BLE reads never overlap.
        BleManager.getInstance().read(BleManager.getInstance().allConnectedDevice[0], "0000180a-0000-1000-8000-00805f9b34fb", "00002a27-0000-1000-8000-00805f9b34fb", object : BleReadCallback() {
            override fun onReadSuccess(data: ByteArray) {
                try {
                    if (checkFailed()) {
                        return
                    }
                    val hardVersion = String(data)
                    addLog("hard version$hardVersion")
                    findViewById<TextView>(R.id.tv_hard_ware).text = hardVersion

                    BleManager.getInstance().read(bleDevice, "0000180a-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb", object : BleReadCallback() {
                        override fun onReadSuccess(data: ByteArray) {
                            if (checkFailed()) {
                                return
                            }
                            try {
                                val softVersion = String(data)
                                findViewById<TextView>(R.id.tv_soft_ware).text = softVersion
                                // For example "V1.2.3" becomes "1.2.3", then "123", giving 123; a
                                // string that does not parse is swallowed by the catch and leaves
                                // the old value.
                                hardSoftVersion = softVersion.substring(1).replace(".", "").toInt()
                                addLog("soft version$softVersion")
                                updateView()
                            } catch (ignore: Exception) {
                            }

                        }

                        override fun onReadFailure(exception: BleException?) {
                            ToastUtils.showLong(getString(R.string.ble_ota_failed))
                        }
                    })
                } catch (ignore: Exception) {
                }

            }

            override fun onReadFailure(exception: BleException?) {
                ToastUtils.showLong(getString(R.string.action_failed) + exception)
            }
        })
    }

    /**
     * 获取服务器升级固件相关信息
     */
    private fun getServerVersion() {
        loadingWithDialog()
        // On success the package info is stored and the view refreshed; on error only the loading
        // dialog is closed, so the button keeps saying the firmware is latest.
        sub(autoDispose(videModel.getPowerPkg(device?.productId), this), io.reactivex.functions.Consumer { response ->
            updateInfo = response.data
            updateView()
            dismissLoadingDialog()
        }, io.reactivex.functions.Consumer {
            dismissLoadingDialog()
        })
    }


    /**
     * 更新按钮点击
     */
    private fun setListen() {
        // The click starts a download only when updateView has set the button text to the update
        // string; the button stays disabled until a write failure, the finish step or
        // OTA_Process_init enables it again.
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            if (updateInfo == null) {
                ToastUtils.showShort(getString(R.string.please_waite))
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_update).text.toString() == getString(R.string.update_version)) {
                findViewById<TextView>(R.id.tv_update).isEnabled = false
                downloadFile()
            } else {
                ToastUtils.showLong(getString(R.string.is_latest))
            }
        }

        // Tapping the id row copies the displayed device id to the clipboard.
        findViewById<RelativeLayout>(R.id.rl_id).setOnClickListener {
            ClipboardUtils.copy(this, findViewById<TextView>(R.id.tv_id).text.toString())
            ToastUtils.showLong(R.string.copy_device_id_success)
        }
    }

    /**
     * 下载更新文件
     */
    private fun downloadFile() {
        // Any earlier download is deleted so the new file is written from scratch at the same
        // path.
        val apkFile = File(OTA_FilePath)
        if (apkFile.exists()) {
            apkFile.delete()
        }
        addLog(updateInfo?.url)
        InstallUtils.with(this)
                .setApkUrl(updateInfo?.url)
                .setApkPath(apkFile.path)
                .setCallBack(object : InstallUtils.DownloadCallBack {
                    override fun onStart() {
                    }

                    // A finished download goes straight into the first update step.
                    override fun onComplete(path: String?) {
                        dialog.showLoading(getString(R.string.download_success))
                        readFromFile()
                    }

                    override fun onFail(e: Exception?) {
                        dialog.showError(getString(R.string.download_failed))
                    }

                    override fun onLoading(total: Long, current: Long) {
                        // Percentage of bytes received, for example current 512 of total 2048
                        // shows "25 %".
                        dialog.showLoading((current * 100 / total).toString() + " %")
                    }

                    override fun cancle() {
                        dialog.showError(getString(R.string.download_failed))
                    }
                })
                .startDownload()
    }

    //region ota
    private var ReadData: ByteArray? = null
    /**
     * Index of the next 20-byte packet to send, counted across the whole file.
     */
    private var SendPacketID = 0
    /**
     * Additive checksum of every file byte, kept to 16 bits, sent with the final upgrade command.
     */
    private var CRC = 0
    /**
     * Total packet count, rounded up so a partial last packet counts as one.
     */
    private var SendPacketAllNum = 0
    private val MAX_TRANS_COUNT_V30 = 20  //一包的最大字节数20
    private var nowStep: Byte = 0
    /**
     * Index of the section whose header is sent next; it is advanced right after each header.
     */
    private var SendSectionID = 0    //每段传输索引
    private var SECTION_CRC = 0       //当前段的CRC值
    /**
     * Byte count of the current section: 5120, or the remainder for the last section.
     */
    private var MAX_TRANS_SECTIONALL_SIZE = 0    //当前段的字节数
    private val MAX_TRANS_SECTIONALL_COUNT = 5120  //每段的最大字节数
    /**
     * 5120 / 20 gives 256 packets per section.
     */
    private val MAX_TRANS_SECTIONALL_PACKET_COUNT = MAX_TRANS_SECTIONALL_COUNT / MAX_TRANS_COUNT_V30//256   //每段的最大包数,一段256包 ，一包20字节（总字节数5120）
    /**
     * Number of 5120-byte sections, rounded up.
     */
    private var MAX_TRANS_COUNT = 0              //可传输的最大总段数
    private var OTA_FilePath: String = ""
    private val CMD_FW_ERASE: Byte = 0x16     //22  擦写
    private val CMD_FW_UPGRADEV20: Byte = 0x15 //21     //升级
    private  val ACTIONTYPE_CMD_FW_WRITE_START: Byte = 0x01   //写数据
    private  val ACTIONTYPE_CMD_FW_WRITE_END: Byte = 0x02          //写数据结束校验,计算出
    private  val ACTIONTYPE_CMD_FW_ERASE: Byte = 0x03   //擦除
    private  val ACTIONTYPE_CMD_FW_UPGRADE: Byte = 0x05         //升级
    private  val ACTIONTYPE_CMD_FW_FINISH: Byte = 0x09
    private  val CMD_FW_WRITE_START: Byte = 0x14      //20   //包
    val ERR_COMMAND_SUCCESS = 0
    val ERR_COMMAND_FAILED = 1
    val EVT_COMMAND_COMPLETE = 0x0E
    /**
     * Set in onDestroy so that late BLE callbacks stop through checkFailed.
     */
    private var isDestroy = false
    /**
     * Counts section checksum mismatches; more than three ends the update.
     */
    private var tryCount = 0

    /**
     * 更新第一步
     * 读取文件
     */
    private fun readFromFile() {
        dialog.showLoading(getString(R.string.updating))
        addLog("请稍等，擦除空间中！")
        // A missing or unreadable file yields null, which aborts and resets the state.
        ReadData = readOTAFileBinary(OTA_FilePath)
        if (ReadData == null) {
            dialog.showError(getString(R.string.update_failed))
            OTA_Process_init()
            return
        }
        // For example a 10250-byte file gives 512 full packets, and the remainder of 10 adds a
        // 513th.
        SendPacketAllNum = ReadData!!.size / MAX_TRANS_COUNT_V30

        if (ReadData!!.size % MAX_TRANS_COUNT_V30 != 0) {
            SendPacketAllNum += 1
        }

        addLog("总包数" + SendPacketAllNum + " 文件字节数" + ReadData!!.size)

        // Bytes are summed as unsigned values and masked to 16 bits each step, e.g. 0xFF plus 0x02
        // gives 0x101.
        for (b in ReadData!!) {
            CRC += b.toInt() and 0xFF
            CRC = 0xFFFF and CRC
        }

        addLog("计算得出文件CRC$CRC")

        // With 513 packets and 256 per section this gives 2, and the leftover packet makes 3
        // sections.
        MAX_TRANS_COUNT = SendPacketAllNum / MAX_TRANS_SECTIONALL_PACKET_COUNT

        if (SendPacketAllNum % MAX_TRANS_SECTIONALL_PACKET_COUNT != 0) {
            MAX_TRANS_COUNT += 1
        }
        addLog("计算得出总段数$MAX_TRANS_COUNT")
        // The erase command is followed by setting nowStep to the erase step, which the write
        // callback reads to schedule the erase result read.
        writeData(byteArrayOf(CMD_FW_ERASE, 0x0))
        nowStep = ACTIONTYPE_CMD_FW_ERASE
    }

    /**
     * 更新第二步
     * 擦写
     * 写入结束
     * 重启
     */
    private fun writeData(writeByte: ByteArray) {
        // Every command and data packet goes through this one write; its success callback picks
        // the next action from nowStep, so nowStep must be set for the write's purpose before the
        // callback fires.
        if (checkFailed()) {
            return
        }
        BleManager.getInstance().write(bleDevice,
                "0000ff00-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", writeByte, object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                // After an erase the device is given three seconds before its result is read.
                if (nowStep == ACTIONTYPE_CMD_FW_ERASE) {
                    // 发完擦除指令，读取擦除结果
                    titleBar.postDelayed({ readData() }, (3 * 1000).toLong())
                } else if (nowStep == ACTIONTYPE_CMD_FW_WRITE_START) {
                    // 发完段信息，发送段数据
                    OTA_Write_Section_All_Flash()
                } else if (nowStep == ACTIONTYPE_CMD_FW_WRITE_END) {
                    // 发完一段，读取结果
                    addLog("ACTIONTYPE_CMD_FW_WRITE_END REC" + ConvertUtils.bytes2HexString(writeByte))
                    // A completed section is followed by a read of the device's result, which
                    // readData passes to writeFileData for checking.
                    readData()
                } else if (nowStep == ACTIONTYPE_CMD_FW_UPGRADE) {
                    // 发送完成信息，发送升级信息
                    OTA_Upgrade_Flash_V30(ReadData!!.size, CRC)
                } else if (nowStep == ACTIONTYPE_CMD_FW_FINISH) {
                    addLog("ACTIONTYPE_CMD_FW_FINISH REC" + ConvertUtils.bytes2HexString(writeByte))
                    findViewById<TextView>(R.id.tv_update).isEnabled = true
                    // The update counts as failed only when byte 0 equals EVT_COMMAND_COMPLETE and
                    // byte 3 equals ERR_COMMAND_FAILED; any other content counts as success.
                    val cType = writeByte[0].toInt() and 0xFF
                    if (cType == EVT_COMMAND_COMPLETE && writeByte[3].toInt() and 0xFF == ERR_COMMAND_FAILED) {
                        ToastUtils.showLong(getString(R.string.ble_ota_failed))
                    } else {
                        // The link is torn down so the device can reset; five seconds later the
                        // app restarts at HomeActivity with a cleared task stack.
                        BleManager.getInstance().removeConnectGattCallback(bleDevice)
                        BleManager.getInstance().stopNotify(bleDevice, "00000001-0000-1000-8000-00805f9b34fb",
                                "00000002-0000-1000-8000-00805f9b34fb")
                        BleManager.getInstance().disconnectAllDevice()
                        dialog.showLoading(getString(R.string.please_waite_device_reset))
                        findViewById<TextView>(R.id.tv_id).postDelayed({
                            finish()
                            startActivity(Intent(this@PowerUpdateActivity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        }, (5 * 1000).toLong())
                    }
                    // State is reset after the finish step whether it failed or succeeded.
                    OTA_Process_init()
                }
            }

            // Any failed write ends the whole update, shows an error and re-enables the button.
            override fun onWriteFailure(exception: BleException) {
                addLog("写入数据失败")
                dialog.showError(getString(R.string.update_failed))
                findViewById<TextView>(R.id.tv_update).isEnabled = true
                OTA_Process_init()
            }
        })
    }

    /**
     * 初始化参数
     */
    private fun OTA_Process_init() {
        // Clears the progress counters, checksums, buffered file and step, so the next update
        // starts from packet 0 and section 0.
        SendPacketID = 0
        SendPacketAllNum = 0
        CRC = 0
        ReadData = null
        nowStep = 0x00
        SendSectionID = 0
        SECTION_CRC = 0
        MAX_TRANS_SECTIONALL_SIZE = 0
        findViewById<TextView>(R.id.tv_update).isEnabled = true
    }

    /**
     * Returns true when the activity is destroyed or no BLE device was received, and shows a
     * disconnect toast as a side effect.
     */
    internal fun checkFailed(): Boolean {
        if (isDestroy || bleDevice == null) {
            ToastUtils.showLong(getString(R.string.ble_disconnect))
            return true
        }

        return false
    }

    /**
     * 读取
     */
    fun readData() {
        if (checkFailed()) {
            return
        }
        // Reads back the same characteristic that commands are written to; only the erase and
        // section-end steps use the result, and other steps ignore it.
        BleManager.getInstance().read(bleDevice,
                "0000ff00-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", object : BleReadCallback() {
            override fun onReadSuccess(data: ByteArray) {
                if (nowStep == ACTIONTYPE_CMD_FW_ERASE) {
                    addLog("读取擦写结果成功:" + ConvertUtils.bytes2HexString(data))
                    // After erasing, packet counting starts at zero before the first section
                    // header is built.
                    SendPacketID = 0
                    //准备开始写入
                    writeFileData(data)
                } else if (nowStep == ACTIONTYPE_CMD_FW_WRITE_END) {
                    addLog("读取段结束:" + ConvertUtils.bytes2HexString(data))
                    writeFileData(data)
                }
            }

            override fun onReadFailure(exception: BleException) {}
        })
    }

    /**
     * 升级
     *
     * @param Size
     * @param CRC
     */
    private fun OTA_Upgrade_Flash_V30(Size: Int, CRC: Int) {
        Log.i("SYD_OTA", "OTA_Upgrade_Flash CRC_V30:$CRC" + "Size" + Size)
        // The upgrade command carries the command byte, a fixed 0x04, the file size as four
        // little-endian bytes and the low two bytes of the checksum; a size of 10250 (0x280A)
        // becomes 0A 28 00 00.
        val writeData = byteArrayOf(
                CMD_FW_UPGRADEV20,
                0x04,
                (Size and 0x000000FF).toByte(),//字节数
                ((Size and 0x0000FF00) shr 8).toByte(),//字节数
                ((Size and 0x00FF0000) shr 16).toByte(),//字节数
                ((Size and -0x1000000) shr 24).toByte(),//字节数
                (CRC and 0x000000FF).toByte(),//CRC
                ((CRC and 0x0000FF00) shr 8).toByte()//CRC
        )

        // Set before writing so the write callback takes the finish branch.
        nowStep = ACTIONTYPE_CMD_FW_FINISH
        writeData(writeData)

        addLog("发送完成开始升级 CRC$CRC")
    }


    /**
     *  收到写入数据结束
     */
    private fun writeFileData(data: ByteArray?) {
        // Handles both the first section after erase and every later one; the step is set so the
        // header's write callback starts streaming packets.
        nowStep = ACTIONTYPE_CMD_FW_WRITE_START
        if (SendSectionID != 0 && data != null) {
            // The device's section checksum is read little-endian from bytes 6 and 7 of the
            // response.
            val in_crc = data[6].toInt() and 0xFF or ((data[7].toInt() and 0xFF) shl 8)
            addLog("包段" + SendSectionID + "设备计算出的CRC" + (in_crc and 0xFFFF) + "APP计算出的CRC" + (SECTION_CRC and 0xFFFF))
            // SendSectionID already points past the section just sent, so on a mismatch it is
            // decremented and SendPacketID is rewound to that section's first packet; after
            // section 0 it goes from 1 back to 0 and the packet index back to 0.
            if (in_crc and 0xFFFF != SECTION_CRC and 0xFFFF) { //Check the CRC
                SendSectionID -= 1
                SendPacketID = MAX_TRANS_SECTIONALL_PACKET_COUNT * SendSectionID
                tryCount++
            }
            // After more than three mismatches the update stops here with an error, and nothing
            // more is written.
            if (tryCount > 3) {
                dialog.showError(getString(R.string.update_failed))
                return
            }
        }

        // While more than 256 packets remain a full 5120-byte section is sent; otherwise the
        // section is the file size modulo 5120, so for 10250 bytes sections 0 and 1 are full and
        // section 2 holds 10 bytes.
        if (SendPacketAllNum - SendPacketID > MAX_TRANS_SECTIONALL_PACKET_COUNT) {//一段的包数超过256
            MAX_TRANS_SECTIONALL_SIZE = MAX_TRANS_SECTIONALL_COUNT
        } else {
            MAX_TRANS_SECTIONALL_SIZE = ReadData!!.size % MAX_TRANS_SECTIONALL_COUNT
        }

        // The section checksum is an unmasked sum of unsigned bytes; only its low 16 bits are sent
        // and compared.
        SECTION_CRC = 0
        run {
            var i = 0
            while (i < MAX_TRANS_SECTIONALL_SIZE) {
                SECTION_CRC += ReadData!![SendSectionID * MAX_TRANS_SECTIONALL_COUNT + i].toInt() and 0xFF
                i++
            }
        }

        OTA_Write_Flash_section_start(SECTION_CRC, MAX_TRANS_SECTIONALL_SIZE, SendSectionID)

        // Advanced after the header is built, so it is 0 only on the first call, which is why the
        // checksum check above skips that call.
        SendSectionID += 1
    }

    /**
     * 向设备发送固件数据
     */
    private fun OTA_Write_Section_All_Flash() {

        // Byte offset of this packet in the file, e.g. packet 512 starts at 10240.
        val SrcPos = SendPacketID * MAX_TRANS_COUNT_V30
        val DesPos = 0
        var writeData = byteArrayOf()

        Log.i("SYD_OTA", "SendPacketID ==>" + SendPacketID)
        Log.i("SYD_OTA", "MAX_TRANS_COUNT_V30 ==>" + MAX_TRANS_COUNT_V30)
        Log.i("SYD_OTA", "srcPos ==>" + SrcPos)
        Log.i("SYD_OTA", "SendPacketAllNum ==>" + SendPacketAllNum)

        // Once every packet is sent nothing is written and the step is cleared, so no callback
        // continues the chain.
        if (SendPacketID == SendPacketAllNum) {
            nowStep = 0
        } else {
            // The last packet is copied into a zero-filled 20-byte array; with 10250 bytes it
            // takes 10 real bytes plus 10 zeros, and the step changes so its write callback sends
            // the upgrade command.
            if (SendPacketID == SendPacketAllNum - 1) {
                writeData = ByteArray(MAX_TRANS_COUNT_V30)
                System.arraycopy(ReadData!!, SrcPos, writeData, DesPos, ReadData!!.size - SrcPos)
                nowStep = ACTIONTYPE_CMD_FW_UPGRADE
            } else {
                writeData = ByteArray(MAX_TRANS_COUNT_V30)
                System.arraycopy(ReadData!!, SrcPos, writeData, DesPos, MAX_TRANS_COUNT_V30)
            }
            // While the step stays at write-start, each packet's write callback calls this method
            // again, so packets go out one at a time as writes complete.
            writeData(writeData)
            SendPacketID += 1
        }
        if (nowStep != ACTIONTYPE_CMD_FW_UPGRADE) {
            // After every 256th packet the step becomes section-end, so that packet's callback
            // reads the device's result instead of sending the next packet.
            if (SendPacketID % (MAX_TRANS_SECTIONALL_PACKET_COUNT) == 0) { //发完一段
                nowStep = ACTIONTYPE_CMD_FW_WRITE_END
                addLog("当前片段发送" + SendPacketID / (MAX_TRANS_SECTIONALL_PACKET_COUNT))
            }
        }

        val numberFormat = NumberFormat.getInstance()
        numberFormat.maximumFractionDigits = 2
        // Progress is packets sent over total, e.g. 256 of 513 shows about 49.9%.
        val result = numberFormat.format(SendPacketID.toFloat() / SendPacketAllNum.toFloat() * 100.0) + "%"
        addLog("请勿中断，OTA进行中 ..." + result)
        dialog.showLoading(result)
    }

    /**
     * 将段信息发送给设备
     *
     * @param crc
     * @param size
     * @param sendsectionID
     */
    private fun OTA_Write_Flash_section_start(crc: Int, size: Int, sendsectionID: Int) {
        // The section header holds the command, a fixed 0x13, the start address (section index
        // times 5120) as four little-endian bytes, then size and checksum as two bytes each;
        // section 1 has address 0x1400, sent as 00 14 00 00.
        var SAddr = sendsectionID * MAX_TRANS_SECTIONALL_COUNT
        val writeData = byteArrayOf(
                CMD_FW_WRITE_START,
                0x13,

                (SAddr and 0x000000ff).toByte(),//地址
                ((SAddr and 0x0000ff00).shr(8)).toByte(),
                ((SAddr and 0x00ff0000).shr(16)).toByte(),
                ((SAddr and 0xff000000.toInt()).shr(24)).toByte(),

                (size and 0x000000ff).toByte(),//字节数
                ((size and 0x0000ff00).shr(8)).toByte(),

                (crc and 0x000000ff).toByte(),//CRC
                ((crc and 0x0000ff00).shr(8)).toByte()
        )

        writeData(writeData)
    }


    /**
     * 打开ota文件读取流
     *
     * @param filepath 文件路径
     * @return
     */
    private fun readOTAFileBinary(filepath: String): ByteArray? {
        val file = File(filepath)
        val fIn: FileInputStream
        try {
            //打开文件并读取
            fIn = FileInputStream(file)
            // The buffer is sized from available() and filled with one read; an IOException,
            // including a missing file, makes the method return null.
            val buf = ByteArray(fIn.available())
            fIn.read(buf)
            fIn.close()
            return buf

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    //endregion

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getDevice(device: Device) {
        // Sticky subscriber that receives the device record, including one posted before this
        // activity registered.
        this.device = device
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getDevice(device: BleDevice) {
        // Sticky subscriber for the connected BLE device; a null here makes checkFailed end the
        // screen.
        this.bleDevice = device
    }

    internal fun updateView() {
        // Skips updating until the server info is present and the views still exist.
        if (isDestroy || findViewById<TextView>(R.id.tv_id) == null || updateInfo == null) {
            return
        }
        findViewById<TextView>(R.id.tv_id).text = device!!.equipmentId
        findViewById<TextView>(R.id.tv_server_ver).text = String.format(getString(R.string.server_firm_version), updateInfo?.firmware_version)
        // The server version is reduced the same way as the device version, e.g. "1.2.3" becomes
        // 123.
        val newVersion = updateInfo!!.firmware_version!!.replace(".", "").toInt()
        addLog("hard version" + hardSoftVersion + "new version" + newVersion)
        // Only an unequal, nonzero pair offers an update, so a server version lower than the
        // device's also shows the update text.
        findViewById<TextView>(R.id.tv_update).text = if (hardSoftVersion == 0 || newVersion == 0 || newVersion == hardSoftVersion) {
            findViewById<TextView>(R.id.tv_update).setBackgroundResource(R.drawable.shape_update_plug)
            findViewById<TextView>(R.id.tv_update).setTextColor(Color.parseColor("#777777"))
            getString(R.string.is_latest)
        } else {
            findViewById<TextView>(R.id.tv_update).setBackgroundResource(R.drawable.shape_update_plug_last)
            findViewById<TextView>(R.id.tv_update).setTextColor(Color.parseColor("#ffffff"))
            getString(R.string.update_version)
        }

    }

    override fun onDestroy() {
        try {
            // The flag is set first so BLE callbacks arriving after teardown stop at checkFailed.
            isDestroy = true
            EventBus.getDefault().unregister(this)
            dialog.dismissImmediately()
        } catch (ignore: Exception) {
        }

        super.onDestroy()
    }

    /**
     * Receives all progress messages, but its body is empty, so the text is discarded.
     */
    fun addLog(text: String?) {}
}
