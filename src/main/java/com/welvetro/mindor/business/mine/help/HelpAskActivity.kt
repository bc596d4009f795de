/*
 * Lets the user type a question, attach up to nine images and submit it under the groupId from the
 * launching intent. images backs the grid and starts with the "ask" placeholder tile, while
 * selectImages holds only the chosen paths; both are rebuilt from picker results and from previews
 * that return a deleted path. saveAll uploads the images in one multipart request when any exist,
 * delRes turns the returned URLs into fileList, and upMsg posts the question with that list. The
 * loading dialog opened in saveAll is closed on each exit of that chain.
 */
package com.welvetro.mindor.business.mine.help

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lcw.library.imagepicker.ImagePicker
import com.welvetro.mindor.R
import com.welvetro.mindor.business.adapter.HelpAskAdapter
import com.welvetro.mindor.business.widget.TipBtnDialog
import com.welvetro.mindor.common.GlideLoader
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.entity.AskFile
import com.welvetro.mindor.entity.AskWrapper
import com.welvetro.mindor.entity.BaseWrapper
import com.welvetro.mindor.entity.FileUploadWrapper
import com.utils.StringTool
import com.braderio.base.components.TitleBarActivity
import kotlinx.android.synthetic.main.activity_help_ask.*

import java.io.File

class HelpAskActivity:TitleBarActivity() {
    /**
     * Stays 0 when the intent carries no groupId.
     */
    private var groupId = 0
    private lateinit var helpAskAdapter: HelpAskAdapter
    /**
     * Index 0 is the "ask" placeholder; indexes 1 onward mirror selectImages in the same order, so
     * removals must touch both lists.
     */
    private val images = mutableListOf<String>()
    /**
     * Deduplicated local paths of the chosen images; its size drives the nine-image cap and is
     * compared with the number of uploaded URLs in delRes.
     */
    private val selectImages = mutableListOf<String>()
    /**
     * URLs returned by the upload, serialized into the request in upMsg; saveAll clears it so a
     * retried submit does not carry URLs from an earlier attempt.
     */
    private var fileList = mutableListOf<AskFile>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_ask);
        groupId = intent.getIntExtra("groupId",0)
        title = "问题反馈"
        images.add("ask")
        helpAskAdapter = HelpAskAdapter(images)
        rvAsk.layoutManager = GridLayoutManager(this,3)
        rvAsk.adapter = helpAskAdapter
        helpAskAdapter.setOnItemClickListener { view, position ->
            val url = images[position]
            // position 0 is the "add" tile
            if (position==0) {
                XXPermissions.with(this)
                    .permission(Permission.CAMERA,Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(object :OnPermissionCallback{
                        override fun onGranted(
                            permissions: MutableList<String>,
                            allGranted: Boolean
                        ) {
                            if (allGranted) {
                                if (selectImages.size>=9) {
                                    ToastUtils.showShort("最多选择9张图片")
                                    return
                                }
                                ImagePicker
                                    .getInstance()
                                    .setTitle("选择文件")
                                    .showCamera(false)
                                    .showImage(true)
                                    .showVideo(false)
                                    .setSingleType(false)
                                    .filterGif(true)
                                    .setMaxSize(2 * 1024 * 1024)
                                    .setMaxCount(9-selectImages.size)
                                    .setImageLoader(GlideLoader())
                                    .start(this@HelpAskActivity, 10086)
                            } else {
                                ToastUtils.showLong(R.string.permission_denied)
                                // When only some permissions are granted the screen closes instead
                                // of opening the picker.
                                finish()
                            }
                        }

                        override fun onDenied(
                            permissions: MutableList<String>,
                            doNotAskAgain: Boolean
                        ) {
                            if (doNotAskAgain) {
                                ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")
                            } else {
                                ToastUtils.showShort("获取部分权限成功，但部分权限未正常授予")

                            }
                        }

                    })


            } else {
                // Non-placeholder tiles open a preview: a file type of 1 goes to the video
                // preview, anything else to the image preview; both allow deletion and report back
                // under request code 2002.
                if (StringTool.getFileType(url)==1) {
                    val intent = Intent(this,HelpVideoActivity::class.java)
                    intent.putExtra("url",url)
                    intent.putExtra("delete", true)
                    startActivityForResult(intent,2002)
                } else {
                    val intent = Intent(this,HelpImgActivity::class.java)
                    intent.putExtra("url",url)
                    intent.putExtra("delete", true)
                    startActivityForResult(intent,2002)
                }
            }
        }

        tvSave.setOnClickListener {
            saveAll()
        }


    }

    private fun saveAll() {
        if(TextUtils.isEmpty(etName.text.toString())) {
            ToastUtils.showShort("请输入您的问题")
            return
        }
        loadingAniDialog()
        fileList.clear()
        if (selectImages.size>0) {
            val files = mutableListOf<File>()
            selectImages.forEach {
                // All images go in one multipart request under the "files" key, so delRes expects
                // one URL per file in a single response.
                files += File(it)
            }
            OkGo.post<String>("https://api.service.example/api/help/uploadImage")
                .params("userId", UserZone.getUserId(this))
                .addFileParams("files",files)
                .isMultipart(true)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        delRes(response?.body())
                        Log.d("devTest", "onSuccess: ${response?.body()}")
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        ToastUtils.showShort("文件上传失败")
                        dismissAniDialog()
                    }
                })
        } else {
            // With no images fileList stays empty and the question is posted directly.
            upMsg()
        }
    }

    private fun delRes(body:String?) {
        try {
            val wrapper = Gson().fromJson<FileUploadWrapper>(body, FileUploadWrapper::class.java)
            if (wrapper.code==200) {
                // A null data list adds nothing, which then fails the count check below.
                wrapper.data?.forEach {
                    val askFile = AskFile()
                    askFile.imgUrl = it
                    askFile.type = "image"
                    fileList.add(askFile)
                }
                // Submission goes ahead only when every chosen image came back: 3 selected and 2
                // URLs returned shows the failure toast and posts nothing.
                if (fileList.size==selectImages.size) {
                    upMsg()
                } else {
                    ToastUtils.showShort("文件上传失败")
                    dismissAniDialog()
                }
            } else {
                ToastUtils.showShort("文件上传失败")
                dismissAniDialog()
            }
        } catch (e:Exception) {
            ToastUtils.showShort("文件上传失败")
            dismissAniDialog()
        }
    }

    private fun upMsg() {
        val problem = AskWrapper()
        val content = etName.text.toString()
        problem.groupId = groupId
        problem.problem = content
        problem.handleStatus = 0
        problem.userId = UserZone.getUserId(this)
        // fileList is embedded as a JSON string inside problem, which is serialized again as the
        // body, so the file list travels as an escaped string field.
        problem.fileList = Gson().toJson(fileList)
        OkGo.post<String>("https://api.service.example/api/help/operateHelpProblem")
            .upJson(Gson().toJson(problem))
            .execute(object :StringCallback(){
                override fun onSuccess(response: Response<String>?) {
                    // Dismissed before parsing so the dialog closes even when the body cannot be
                    // parsed.
                    dismissAniDialog()
                    try {
                        val wrapper = Gson().fromJson<BaseWrapper>(response?.body(), BaseWrapper::class.java)
                        if (wrapper.code==200) {
                            TipBtnDialog.newInstance()
                                .setListen {
                                    // The screen closes only after the user acknowledges the
                                    // success dialog.
                                    finish()
                                }
                                .setIcon(R.drawable.ic_me_done)
                                .setTitle("反馈成功！")
                                .setBtn("知道了")
                                .show(supportFragmentManager,"")
                        } else {
                            ToastUtils.showShort("反馈失败")
                        }
                    } catch (e:Exception) {

                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    dismissAniDialog()
                    ToastUtils.showShort("反馈失败")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10086) { //选择文件返回
            if (resultCode == Activity.RESULT_OK && data != null) {
                // selectItems is read with !!, so a RESULT_OK without that extra throws here.
                val result = data.getStringArrayListExtra("selectItems")!!
                //图片路径list，可能是多个
                Log.d("devTest", "onActivityResult: $result")
                // The grid list is rebuilt from scratch: placeholder first, then the merged paths.
                images.clear()
                images.add("ask")
                selectImages.addAll(result)
                // Merging through a HashSet drops paths picked twice, e.g. chosen [a, b] plus
                // picked [b, c] gives three paths, but their order afterwards follows the set's
                // iteration order, not the pick order.
                val set = HashSet<String>()
                set.addAll(selectImages)
                selectImages.clear()
                selectImages.addAll(set)
                images.addAll(selectImages)
                helpAskAdapter.notifyDataSetChanged()
            }
        } else if (requestCode==2002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val pre = data.getStringExtra("url")
                // The preview returns the deleted path; it is removed from both lists so the grid
                // and the upload stay in step.
                images.remove(pre)
                selectImages.remove(pre)
                helpAskAdapter.notifyDataSetChanged()
            }
        }
    }

}
