/*
 * Lists the .mp4 recordings for one camera device, newest first, and opens a tapped recording in
 * ThumbVideoActivity with its path and file name. As in the photo list, the device arrives as a
 * sticky EventBus event that is delivered when the fragment registers in onViewCreated. Only after
 * that does the video directory get filtered by the device's serial. The filtered list feeds both
 * the adapter and the click handler, so the positions in both refer to the same files.
 */
package com.welvetro.mindor.business.camera

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FileUtils
import com.lib.funsdk.support.FunPath
import com.lib.funsdk.support.models.FunDevice
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.CameraPicAdapter
import com.braderio.base.components.BaseFragment
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CameraVideoFragment : BaseFragment() {

    private lateinit var mFunDevice: FunDevice

    private lateinit var cameraPicAdapter: CameraPicAdapter

    companion object {

        fun newInstance(): CameraVideoFragment {
            return CameraVideoFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View = inflater.inflate(R.layout.fragment_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Lists only the top level of the video directory, because the false argument turns off
        // recursion.
        val videoFiles = FileUtils.listFilesInDir(FunPath.PATH_VIDEO, false)
        if(videoFiles.size > 1) {
            // Sorts in place by modification time, newest first, so the latest recording comes
            // first in the list.
            videoFiles.sortByDescending { it.lastModified() }
        }
        // The lateinit field is read once here, so an undelivered device fails before the loop
        // starts rather than inside it.
        val device = mFunDevice
        val fileList = mutableListOf<File>()
        for (file in videoFiles) {
            val name = file.name
            // A name must match both the prefix and the ".mp4" suffix: with serial "abc",
            // "typevideo_abc_1.mp4" is kept and "typevideo_abc_1.jpg" is dropped.
            if (name.startsWith("typevideo_${device.devSn}") && name.endsWith(".mp4")) {
                fileList.add(file)
            }
        }

        println("多少${fileList.size}")

        cameraPicAdapter = CameraPicAdapter(fileList)

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = cameraPicAdapter
        // The position indexes fileList directly, because the adapter shares this same list.
        cameraPicAdapter.setOnItemClickListener { _, position ->

            startActivity(Intent(context, ThumbVideoActivity::class.java).apply {
                putExtra("videoPath", fileList[position].absolutePath)
                putExtra("videoName", fileList[position].name)
            })
        }
    }

    @Subscribe(sticky = true)
    fun getFunDevice(funDevice: FunDevice) {
        mFunDevice = funDevice
    }

    override fun onDestroy() {
        super.onDestroy()
        // The fragment unregisters once per instance, which matches the isRegistered guard in
        // onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
