/*
 * Shows the signed-in user's profile and lets them rename themselves, change the avatar and go to
 * a phone screen. The avatar path runs ChangeHeadDialog, then requestMyPermission, then
 * chosePhoto, then a gallery pick or openCamera, then cropPhoto, and finally an upload in
 * onActivityResult. The fields cameraImageUri and outputUri carry file locations from the step
 * that launches an activity to the result branch that reads them. getUserMsg runs on every
 * onResume and after a successful upload; it fills phone and userName, which the click listeners
 * read.
 */
package com.welvetro.mindor.business.mine

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.content.Intent

import androidx.lifecycle.ViewModelProviders

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.welvetro.mindor.MyFileProvider
import com.welvetro.mindor.R
import com.welvetro.mindor.business.main.UserViewModel
import com.welvetro.mindor.business.widget.ChangeHeadDialog
import com.welvetro.mindor.business.widget.PermissionDialog
import com.welvetro.mindor.business.widget.TipEditDialog
import com.welvetro.mindor.common.UserZone
import com.welvetro.mindor.common.autoDispose
import com.welvetro.mindor.common.sub
import com.welvetro.mindor.share.UserMsgBean
import com.utils.JsonCallback
import com.utils.StringTool
import com.braderio.base.ImageLoader
import com.braderio.base.components.TitleBarActivity
import com.braderio.utils.ImageUtil

import kotlinx.android.synthetic.main.activity_user.*

import java.io.File
import java.io.IOException

class UserActivity : TitleBarActivity() {
    /**
     * Assigned in onCreate before the listeners exist, so changeName can rely on it.
     */
    private lateinit var viewModel: UserViewModel
    /**
     * TAKE_PHOTO, REQUEST_IMAGE and PICTURE_CUT are matched in onActivityResult, so the three
     * values must stay distinct.
     */
    private val TAKE_PHOTO = 10036
    internal val REQUEST_IMAGE = 112
    private val PICTURE_CUT = 113
    private var cameraImageUri: Uri? = null  //设置拍照后的照片地址
    /**
     * userName prefills the rename dialog, and phone decides which phone screen opens; both stay
     * empty until getUserMsg succeeds.
     */
    private var userName = ""
    private var phone = ""
    /**
     * Set by cropPhoto and read in the PICTURE_CUT branch to find the cropped file for upload.
     */
    private var outputUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        // Created before setListen so a rename started from the dialog already finds the
        // ViewModel.
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        setTitle(getString(R.string.my_info))
        setListen()
    }

    private fun setListen() {
        rl_head_activity_user.setOnClickListener {changeHead()}
        rl_name_activity_user.setOnClickListener {
            val dialog=  TipEditDialog.newInstance()
                .setTitle(getString(R.string.label_input_name)).setHint(getString(R.string.label_input_name))
                .setContentText(userName)
                .setListen {
                    // Blank input only shows a toast, and no update request is sent.
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showLong(getString(R.string.name_not_empty))
                        return@setListen
                    }
                    changeName(it)
                }
            dialog.show(supportFragmentManager,"")
        }
        rl_phone_activity_user.setOnClickListener {
            // An empty phone leads to the input-phone screen, and a non-empty one leads to the
            // bind-phone screen. phone stays empty until getUserMsg has loaded.
            if (TextUtils.isEmpty(phone)){openActivity(InputPhoneActivity::class.java)}
            else {openActivity(BindPhoneActivity::class.java)}
        }

    }
    /**
     * Sets the new nickname on the cached user and sends it through the ViewModel. On success the
     * label is updated and the returned user replaces the cached one; on error only the loading
     * dialog is closed. When no user is cached, the safe call skips the nickname change.
     */
    internal fun changeName(name: String) {
        val user = UserZone.getUser(this)
        user?.nickName=name
        loadingAniDialog()
        viewModel.updateUser(user)
            .autoDispose(this)
            .sub({
                tv_name_activity_user.text=name
                dismissAniDialog()
                // Stores the user returned by the server, not the locally edited copy.
                UserZone.save(this,it)
            },{dismissAniDialog()})
    }
    /**
     * Dialog choices map to 1 for the gallery and 2 for the camera; any other type is ignored.
     */
    private fun changeHead() {
        ChangeHeadDialog.newInstance()
            .setListen { type ->
                when (type) {
                    ChangeHeadDialog.fromPic -> requestMyPermission(1)//相册
                    ChangeHeadDialog.fromCamera -> requestMyPermission(2)//相机
                }
            }.show(supportFragmentManager, "")
    }

    /**
     * When both permissions are already granted, the flow goes straight to chosePhoto. Otherwise
     * an explanation dialog is shown first, and its confirmation continues to chosePhoto, which
     * makes the actual request.
     */
    private fun requestMyPermission(type: Int) {
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)
            && XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        ) { //如果权限都拥有了则直接执行回调
            chosePhoto(type)
        } else {
            PermissionDialog.newInstance()
                .setTitle("本应用需要存储权限、相机权限，用于获取头像图片。是否允许？")
                .setNeedOpen(false)
                .setListen { chosePhoto(type) }
                .show(supportFragmentManager, "")
        }
    }

    /**
     * Requests camera and storage permission together, then branches on type: 1 starts a gallery
     * pick with REQUEST_IMAGE, and anything else opens the camera.
     */
    private fun chosePhoto(type: Int) {
        XXPermissions.with(this)
            .permission(
                Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )//添加相机和存储的动态权限
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // all is false when only some permissions were granted; the screen then closes
                    // after the toast.
                    if (all) {
                        if (type == 1) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_PICK
                            intent.type = "image/*"
                            startActivityForResult(intent, REQUEST_IMAGE)
                        } else {
                            openCamera()
                        }
                    } else {
                        ToastUtils.showLong(R.string.permission_denied)
                        finish()
                    }
                }

                // The never flag is not read; every denial sends the user to the permission
                // settings page.
                override fun onDenied(permissions: List<String>, never: Boolean) {
                    XXPermissions.startPermissionActivity(this@UserActivity, permissions)
                }
            }) //添加一个权限回调
    }

    /**
     * Recreates output_image.jpg in the external cache so the camera writes into an empty file. An
     * IOException is only printed, and the capture intent is still started.
     */
    internal fun openCamera() {
        //创建File对象,用于存储拍照后的图片     拍摄的照片放到哪里
        val outputImage = File(externalCacheDir, "output_image.jpg")   // 为自己的文件夹\\Android\\data\\packagename\\cache
        try {
            if (outputImage.exists()) {
                outputImage.delete()
            }
            outputImage.createNewFile()  //创建新文件
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (Build.VERSION.SDK_INT < 24) { //版本比24小,即安卓7以下
            cameraImageUri = Uri.fromFile(outputImage)//生成本地图片的Uri路径
        } else {  //版本比24大，即安卓7以上

            //通过FileProvider创建一个content类型的Uri
            cameraImageUri = MyFileProvider.getUriForFile(this, packageName+".fileprovider", outputImage)//生成封装过的Uri路径,一个content类型的Uri
        }
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)   //指定图片输出地址
        startActivityForResult(intent, TAKE_PHOTO)
    }

    /**
     * Dispatches on request code. Only the crop branch checks resultCode; the camera branch crops
     * whenever cameraImageUri is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE) {
            //相册部分代码
            data?.data?.let{  cropPhoto((data.data)) }
        }else if (requestCode == PICTURE_CUT ){
            if (resultCode != RESULT_CANCELED ) {
                try {
                    val options = BitmapFactory.Options()
                    options.inScreenDensity
                    Log.d("uploadDebug", "onActivityResult: "+this.outputUri?.authority+outputUri)
                    // Resolves the crop output Uri to an absolute path so it can be wrapped as a
                    // File for the upload.
                    val filePath =ImageUtil.getImageAbsolutePath(this,outputUri)
                    ImageUtil.bitmapToBase64(ImageUtil.compressBitmap(filePath, 150, 150))
                    Log.e("imgPath", filePath)
                    loadingWithDialog()
                    val file = File(filePath)
                    // Sends the cropped file as headImg together with userId; JsonCallback parses
                    // the reply into UserMsgBean.
                    OkGo.put<UserMsgBean>("https://prod.smarthome.example/api/user/head")
                        .params("headImg", file)
                        .params("userId", UserZone.getUserId(this))
                        .execute(object : JsonCallback<UserMsgBean>() {
                            override fun onSuccess(response: Response<UserMsgBean>?) {
                                response?.body()?.let {
                                    // The loading dialog is dismissed for every code. For any
                                    // code other than 200 the message is shown as well.
                                    if (it.code == 200) {
                                        // Reloads the profile so the new avatar from the server is
                                        // shown.
                                        getUserMsg()
                                        dismissLoadingDialog()
                                    } else {
                                        dismissLoadingDialog()
                                        ToastUtils.showShort(it.message)
                                    }
                                }
                            }

                            // On a failed request only the loading dialog is closed.
                            override fun onError(response: Response<UserMsgBean>?) {
                                super.onError(response)
                                dismissLoadingDialog()
                            }
                        })
                } catch (e: Exception) {
                    // Exceptions from path resolution or request setup are printed and not shown
                    // to the user.
                    println("获取异常$e")
                }
            }
        } else if (requestCode == TAKE_PHOTO) {
            //相机部分代码
            cropPhoto(cameraImageUri)
        }
    }
    /**
     * Returns at once on a null Uri. Otherwise it recreates crop_head.jpg in the external
     * Downloads directory, records its Uri in outputUri, and asks the system crop activity for a
     * 1:1 JPEG written there. The result comes back as PICTURE_CUT.
     */
    private fun cropPhoto( imageUri: Uri?) {
        if (imageUri == null) return
        val file = File(Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS, "crop_head.jpg");
        try {
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()  //创建新文件
        } catch (e: IOException) {
            e.printStackTrace()
        }
        outputUri = Uri.fromFile(file)
        Log.d("cropDebug", "cropPhoto: "+outputUri)
        // 调用系统的裁剪功能
        val intent = Intent("com.android.camera.action.CROP")
        // From Android N the source is often a content Uri, so the crop app is granted read access
        // to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        //将uri指向相应的file文件
        intent.setDataAndType(imageUri, "image/*")
        intent.putExtra("aspectX", 1)  // 设置裁剪框高宽比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("crop", "true") // 设置开启可裁剪功能

        intent.putExtra("scale", true) //是否保留比例
        // With return-data false the cropped image is not put in the result intent; the
        // PICTURE_CUT branch reads it from outputUri instead.
        intent.putExtra("return-data", false)  // 设置是否将数据保留在Bitmap中返回 true表示返回
        //图片输出地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)  //内部存储
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true) // no face detection
        startActivityForResult(intent, PICTURE_CUT)
    }
    /**
     * Reloading on every resume picks up changes made on the phone screens opened from this one.
     */
    override fun onResume() {
        super.onResume()
        getUserMsg()
    }
    /**
     * Without a cached user, no request is made. A code-200 reply is cached and fills the fields
     * and views; any other code leaves them untouched.
     */
    private fun getUserMsg() {
        var singleUser =UserZone.getUser(this) ?: return
        OkGo.get<String>("https://prod.smarthome.example/api/mindor/user/loadInfo")
            .params("userId", singleUser.userId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("TAG", "getNum_onSuccess${response?.body()}")
                    try {
                        // A null body or malformed JSON ends in the empty catch, so the screen
                        // keeps its previous values.
                        var userJson = Gson().fromJson(response?.body() ?: null, UserMsgBean::class.java)
                        if (userJson.code == 200) {
                            UserZone.save(this@UserActivity,userJson.data)
                            // phone is updated before the phone label below masks it.
                            phone=userJson.data.phone
                            userName=userJson.data.nickName
                            ImageLoader.loadCircle(iv_head_activity_user, userJson.data.headPortrait,R.mipmap.img_photo01)
                            // An empty nickname shows a prompt to set one; likewise, an empty
                            // phone shows a prompt to bind one, and a non-empty phone is shown
                            // masked.
                            tv_name_activity_user.text=if (TextUtils.isEmpty(userJson.data.nickName)) getString(R.string.please_set_username) else userJson.data.nickName
                            tv_id_activity_user.text=userJson.data.userId
                            tv_phone_activity_user.text= if (TextUtils.isEmpty(userJson.data.phone)) getString(R.string.please_bind_phone)
                            else StringTool.maskPhoneNumber(phone)
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }
}
