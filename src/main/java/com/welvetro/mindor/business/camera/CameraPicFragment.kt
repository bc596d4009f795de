/*
 * Lists the photos captured for one camera device, newest first, and opens a tapped photo in
 * ThumbPicActivity. The device arrives as a sticky EventBus event. Registering in onViewCreated
 * delivers that event at once, so mFunDevice is set before the photo directory is filtered by its
 * serial number. The filtered list feeds both the adapter and the click handler, so a position
 * reported by the adapter points at the same file in both.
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

class CameraPicFragment : BaseFragment() {

    /**
     * Set only by getFunDevice. Reading it before the sticky FunDevice event has arrived throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFunDevice: FunDevice

    private lateinit var cameraPicAdapter: CameraPicAdapter

    companion object {

        fun newInstance(): CameraPicFragment {
            return CameraPicFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View = inflater.inflate(R.layout.fragment_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard stops a second register call when the view is rebuilt, because the
        // registration lasts until onDestroy rather than onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val picFiles = FileUtils.listFilesInDir(FunPath.PATH_PHOTO, false)
        if(picFiles.size > 1) {
            // Sorts in place by modification time, newest first: files changed at 100 and 200 end
            // up in the order 200, 100.
            picFiles.sortByDescending { it.lastModified() }
        }
        val fileList = mutableListOf<File>()
        for (file in picFiles) {
            val name = file.name
            // Keeps only names that begin with "typecapture_" followed by this device's serial;
            // with serial "abc", "typecapture_abc_1.jpg" is kept.
            if (name.startsWith("typecapture_${mFunDevice.devSn}")) {
                fileList.add(file)
            }
        }
        println("多少${fileList.size}")

        cameraPicAdapter = CameraPicAdapter(fileList)

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = cameraPicAdapter
        // The position indexes fileList directly, which holds because the adapter was built from
        // this same list.
        cameraPicAdapter.setOnItemClickListener { _, position ->

            startActivity(Intent(context, ThumbPicActivity::class.java).apply {
                putExtra("imagePath", fileList[position].absolutePath)
            })
        }
    }

    @Subscribe(sticky = true)
    fun getFunDevice(funDevice: FunDevice) {
        mFunDevice = funDevice
    }

    override fun onDestroy() {
        super.onDestroy()
        // The fragment unregisters here, once per instance, which matches the isRegistered check
        // in onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
