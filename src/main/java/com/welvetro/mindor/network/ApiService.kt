/*
 * Declares the calls the app makes to one HTTP backend as a Retrofit interface, with each method
 * bound to one path: most sit under "wanYe/", and one weather call sits at the root "/api/". Most
 * calls send their arguments as form fields. The GET calls send them as URL query parameters. One
 * call sends a multipart part, one sends a body the caller builds, and the calls without
 * parameters send no fields at all. Every result except the custom infrared code and the weather
 * reply comes wrapped in the shared Response type, so callers unwrap them all the same way. With
 * Retrofit's RxJava adapter, no request is sent until the returned Observable is subscribed, and
 * each new subscription sends it again.
 */
package com.welvetro.mindor.network

import com.welvetro.mindor.entity.AdData
import com.welvetro.mindor.entity.DateValue
import com.welvetro.mindor.entity.Device
import com.welvetro.mindor.entity.DiyIrData
import com.welvetro.mindor.entity.HeadEntity
import com.welvetro.mindor.entity.IrDevice
import com.welvetro.mindor.entity.MinVersion
import com.welvetro.mindor.entity.Mode
import com.welvetro.mindor.entity.Msg
import com.welvetro.mindor.entity.PlugClock
import com.welvetro.mindor.entity.PlugUpdateInfo
import com.welvetro.mindor.entity.PowerId
import com.welvetro.mindor.entity.PwdStatus
import com.welvetro.mindor.entity.RoomWrapper
import com.welvetro.mindor.entity.SwitchStatus
import com.welvetro.mindor.entity.TempHis
import com.welvetro.mindor.entity.Time1Entity
import com.welvetro.mindor.entity.Time2Entity
import com.welvetro.mindor.entity.UserInfo
import com.welvetro.mindor.entity.UserPer
import com.welvetro.mindor.entity.Wether
import com.braderio.base.network.Response

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations. Every relative path is
 * resolved against the base URL given to the Retrofit instance that creates it.
 */
interface ApiService {

    /**
     * This has no parameters and is not form encoded, so Retrofit sends the POST with an empty
     * body.
     */
    @POST("wanYe/WanyeApiProduct_productCategories")//获取产品分类接口
    fun getDevice(): Observable<Response<List<Device>>>

    /**
     * The paging values go as form text exactly as given, and nothing here checks that they are
     * numeric. A caller's bad value reaches the server unchanged.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_getAllEquipmentByUserId")//获取某用户已添加的设备 /分页
    fun getMyDevice(@Field("start")start: String,
                    @Field("pageSize")pageSize: String
    ): Observable<Response<List<Device>>>

    /**
     * This shares its field names and result type with getMyDevice, so the same paging code can
     * drive both calls. Only the path differs.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiProduct_loadProduct")//加载产品列表/分页
    fun getMyProduct(@Field("start")start: String,
                     @Field("pageSize")pageSize: String
    ): Observable<Response<List<Device>>>

    /**
     * The reply is a single Device rather than a list, so the statistics arrive in Device's own
     * fields.
     */
    @POST("wanYe/WanyeApiProduct_equipmentStatistical")//设备统计
    fun getOnline(): Observable<Response<Device>>

    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_updateOrAddEquipment") // 添加或更新设备
    fun addDevice(@Field("productId")productId: String,
                  @Field("equipmentId")equipmentId: String,
                  @Field("equipmentNote")equipmentNote: String?,
                  @Field("specificEquipmentLabel")specificEquipmentLabel: String?,
                  @Field("equipmentLabel")equipmentLabel: String?,
                  @Field("way")way: String? = null,
                  @Field("warnValue")warnValue: String? = null,
                  @Field("blackout")blackout: String? = null,
                  @Field("warnOperate")warnOperate: String? = null,
                  @Field("butNames")butNames: String? = null)
    : Observable<Response<UserInfo>>

    /**
     * init defaults to -1, not null, so a caller that leaves it out still sends "init=-1". Only an
     * explicit null drops the field. A null secondUserId is dropped the same way.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_deleteEquipment") // 删除设备
    fun deleteDevice(@Field("productId")productId: String,
                     @Field("equipmentId")equipmentId: String,
                     @Field("secondUserId")secondUserId: String?,
                     @Field("init")init: Int? = -1)
            : Observable<Response<UserInfo>>

    /**
     * Here the version goes as a form field in a POST. The matching reads, getPlugInfo and
     * getPlugVersion, send the two ids as query parameters on a GET.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_updateVersionInfo") // 修改设备版本信息
    fun updatePlugInfo(@Field("equipmentId")equipmentId: String,
                  @Field("productId")productId: String,
                  @Field("version")version: String)
            : Observable<Response<PlugUpdateInfo>>

    /**
     * phstate and hmstate are both required, so every call writes both states in one request. This
     * method cannot update only one of them.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiTiming_updateChargeState") // 更新充、放电状态
    fun updateChargeState(@Field("productId")productId: String,
                          @Field("equipmentId")equipmentId: String,
                          @Field("phstate")phstate: String,
                          @Field("hmstate")hmstate: String)
            : Observable<Response<UserInfo>>

    /**
     * The numeric settings are Int, and Retrofit writes them as decimal text in the form. For
     * example, warnValue 50 is sent as "warnValue=50". Only type is passed as a string.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_operateHummerWarn") // 报警设置
    fun updateGasSet(@Field("productId")productId: String,
                          @Field("equipmentId")equipmentId: String,
                          @Field("hummerState")hummerState: Int,
                          @Field("warnValue")warnValue: Int,
                          @Field("warnOperate")warnOperate: Int,
                          @Field("type")type: String)
            : Observable<Response<UserInfo>>

    /**
     * The reply uses the same UserPer type as shareDevice, getPermission and updLocation, so all
     * of these replies are read through one entity.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_subpermission") // 主设备/副设备获取分享权限控制  UserPer
    fun getDevicePermission(@Field("productId")productId: String,
                      @Field("equipmentId")equipmentId: String)
            : Observable<Response<UserPer>>

    @FormUrlEncoded
    @POST("wanYe/WanyeApiTiming_homePage") // 首页查询带充、放电状态接口
    fun getClockStatus(@Field("productId")productId: String,
                               @Field("equipmentId")equipmentId: String)
            : Observable<Response<List<PlugClock>>>

    /**
     * swtBut defaults to null, so it is only sent when the caller names a switch button. Otherwise
     * the form carries just the two ids. getPlugTime2 and getTimming follow the same rule.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiTiming_selectTimings") // 查询当前设备所有定时器接口
    fun getPlugTime1(@Field("productId")productId: String,
                                 @Field("equipmentId")equipmentId: String,
                                 @Field("swtBut")swtBut: Int? = null)
            : Observable<Response<List<Time1Entity>>>

    @FormUrlEncoded
    @POST("wanYe/WanyeApiTimeDelay_selectTimeDelays") // 查询当前设备所有计时器接口
    fun getPlugTime2(@Field("productId")productId: String,
                     @Field("equipmentId")equipmentId: String,
                     @Field("swtBut")swtBut: Int? = null)
            : Observable<Response<List<Time2Entity>>>

    @FormUrlEncoded
    @POST("wanYe/WanyeApiTiming_homePageSwt") // 首页查询开关状态接口
    fun getHomePageSwt(@Field("productId")productId: String,
                    @Field("equipmentId")equipmentId: String): Observable<Response<SwitchStatus>>

    /**
     * sensor and time are free text that select which history series comes back. The reply is a
     * list of DateValue points.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiHistorical_loadData") // 查询历史数据 电压 电流 功率
    fun getDeviceHis(@Field("productId")productId: String,
                     @Field("equipmentId")equipmentId: String,
                     @Field("sensor")sensor: String,
                     @Field("time")time: String)
            : Observable<Response<List<DateValue>>>

    /**
     * Unlike getDeviceHis, this is a GET, so its three values are URL-encoded into the query
     * string. It takes no sensor value.
     */
    @GET("wanYe/WanYeApiPowerCount_loadData") // 查询历史数据 电量
    fun getBatteryHis(@Query("productId")productId: String,
                      @Query("equipmentId")equipmentId: String,
                      @Query("time")time: String)
            : Observable<Response<List<DateValue>>>

    /**
     * Every field is a required string except swtBut. taskIDFromApp is only sent when a timer is
     * created. modifyTime1 has no such field and sends timingId instead, so an update is keyed by
     * the server's id.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiTiming_addTiming") // 添加定时器
    fun addimeTime1(@Field("productId")productId: String,
                    @Field("equipmentId")equipmentId: String,
                    @Field("beginTime")beginTime: String,
                    @Field("endTime")endTime: String,
                    @Field("repeatTime")repeatTime: String,
                    @Field("state")state: String,
                    @Field("openIf")openIf: String,
                    @Field("colseIf")colseIf: String,
                    @Field("taskIDFromApp")taskIDFromApp: String,
                    @Field("swtBut")swtBut: Int? = null)
            : Observable<Response<UserInfo>>

    @FormUrlEncoded
    @POST("wanYe/WanyeApiTiming_updateTiming") // 修改定时器
    fun modifyTime1(@Field("timingId")timingId: String,
                      @Field("productId")productId: String,
                    @Field("equipmentId")equipmentId: String,
                    @Field("beginTime")beginTime: String,
                    @Field("endTime")endTime: String,
                    @Field("repeatTime")repeatTime: String,
                    @Field("state")state: String,
                    @Field("openIf")openIf: String,
                    @Field("colseIf")colseIf: String,
                    @Field("swtBut")swtBut: Int? = null)
            : Observable<Response<UserInfo>>

    /**
     * Deleting needs only the timer's id. No product or equipment id is sent with it.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiTiming_deleteTiming") // 删除定时器
    fun deleteTime1(@Field("timingId")timingId: String)
            : Observable<Response<UserInfo>>

    /**
     * room is URL-encoded into the query, so spaces or non-ASCII characters in it are escaped.
     * state goes as its decimal text.
     */
    @GET("wanYe/WanyeApiEquipment_controlRoomSwitch") // 开关房间设备
    fun controlRoomSwitch(@Query("room")room: String,
                     @Query("state")state: Int)
            : Observable<Response<RoomWrapper>>

    /**
     * phone identifies the user who receives the share. The device is named by its two ids.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_share") // APP分享设备给其他用户
    fun shareDevice(@Field("phone")phone: String,
                    @Field("productId")productId: String,
                    @Field("equipmentId")equipmentId: String)
            : Observable<Response<UserPer>>

    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_grantApplication") // APP获取申请其他用户的设备操作权限
    fun getPermission(@Field("productId")productId: String,
                    @Field("equipmentId")equipmentId: String)
            : Observable<Response<UserPer>>

    /**
     * The coordinates are strings, so their precision is whatever text the caller formats. No
     * productId is part of this call.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_updLocation") // 上传设备定位信息
    fun updLocation(@Field("locationStr")locationStr: String,
                    @Field("equipmentId")equipmentId: String,
                    @Field("longitude")longitude: String,
                    @Field("latitude")latitude: String)
            : Observable<Response<UserPer>>

    /**
     * This carries no arguments, so it is a POST with an empty body. The reply is read as a
     * Device.
     */
    @POST("wanYe/WanyeApiUser_logout") // APP退出登录操作
    fun logOut()
            : Observable<Response<Device>>

    @FormUrlEncoded
    @POST("wanYe/WanyeApiMessage_delMessage") //删除消息
    fun deleteMsg(@Field("messageId")messageId: String)
            : Observable<Response<UserInfo>>

    /**
     * readIf is the read state written for the message, sent as a string.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiMessage_updMessage") //修改消息已读状态
    fun updateMsg(@Field("messageId")messageId: String,
                  @Field("readIf")readIf: String)
            : Observable<Response<UserInfo>>

    /**
     * Unlike updateMsg, no state value is sent here, only the message id.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiMessage_updOperation") //修改消息操作状态
    fun upMsgStatus(@Field("messageId")messageId: String
                   )
            : Observable<Response<UserInfo>>

    /**
     * This takes no arguments, so nothing in the request body chooses whose messages come back.
     */
    @POST("wanYe/WanyeApiMessage_selectMessage") //APP根据用户id获取消息
    fun getMyMSG()
            : Observable<Response<List<Msg>>>

    /**
     * Every field defaults to null, and null fields are dropped, so a call can change a single
     * attribute. For example, updateUser(nickName = "n") sends only nickName. A password can also
     * be sent here, apart from editPwd.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiUser_updateUser") //修改用户信息
    fun updateUser(@Field("nickName")nickName: String? = null,
                   @Field("sex")sex: String? = null,
                   @Field("birthday")birthday: String? = null,
                   @Field("address")address: String? = null,
                   @Field("headPortrait")headPortrait: String? = null,
                   @Field("phone")phone: String? = null,
                   @Field("passWord")passWord: String? = null
    ): Observable<Response<UserInfo>>

    /**
     * The countdown keys are openTime, closeTime, repeatTimes and orderOnOff, not the beginTime,
     * endTime and repeatTime used by the timer calls. The keys are what the server reads, so each
     * set must stay as written, including colseIf in the timer calls and closeIf here.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiTimeDelay_addTimeDelay") //设置倒计时
    fun addimeTime2(@Field("productId")productId: String,
                   @Field("equipmentId")equipmentId: String,
                   @Field("openTime")openTime: String,
                   @Field("closeTime")closeTime: String,
                   @Field("repeatTimes")repeatTimes: String,
                   @Field("state")state: String,
                   @Field("openIf")openIf: String,
                   @Field("closeIf")closeIf: String,
                   @Field("orderOnOff")orderOnOff: String,
                   @Field("swtBut")swtBut: Int? = null
    ): Observable<Response<UserInfo>>

    /**
     * This takes the same fields as addimeTime2 plus timeDelayId, which picks the countdown to
     * change. swtBut is again sent only when it is not null.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiTimeDelay_updateTimeDelay") //修改倒计时
    fun modifyTime2(@Field("timeDelayId")timeDelayId: String,
                    @Field("productId")productId: String,
                    @Field("equipmentId")equipmentId: String,
                    @Field("openTime")openTime: String,
                    @Field("closeTime")closeTime: String,
                    @Field("repeatTimes")repeatTimes: String,
                    @Field("state")state: String,
                    @Field("openIf")openIf: String,
                    @Field("closeIf")closeIf: String,
                    @Field("orderOnOff")orderOnOff: String,
                    @Field("swtBut")swtBut: Int? = null
    ): Observable<Response<UserInfo>>

    /**
     * This returns the same Time1Entity list as getPlugTime1, but from the bare path
     * "wanYe/getTiming".
     */
    @FormUrlEncoded
    @POST("wanYe/getTiming") //查询设备的定时器
    fun getTimming(@Field("productId")productId: String,
                    @Field("equipmentId")equipmentId: String,
                    @Field("swtBut")swtBut: Int? = null)
            : Observable<Response<List<Time1Entity>>>

    /**
     * Deleting a countdown needs only its timeDelayId, the same id that modifyTime2 uses.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiTimeDelay_deleteTimeDelay") //删除倒计时
    fun deleteTimeDelay(@Field("timeDelayId")timeDelayId: String)
            : Observable<Response<UserInfo>>

    /**
     * The reply is a list of MinVersion, so the caller has to pick which entry applies.
     */
    @POST("wanYe/WanyeApiApp_selectVersion") //查询最小app版本
    fun getAndroidVersion()
            : Observable<Response<List<MinVersion>>>

    /**
     * Only equipmentId is sent, so the server chooses the time range of the returned DateValue
     * list.
     */
    @FormUrlEncoded
    @POST("wanYe/WanYeApiTmtData_selectHisHum") //查询温湿度历史数据
    fun getTempHis(@Field("equipmentId")equipmentId: String)
            : Observable<Response<List<DateValue>>>

    /**
     * The old password goes as passWord and the new one as newPassword, both as form fields in the
     * body.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiUser_updatePassword") //修改密码
    fun editPwd(@Field("passWord")passWord: String,
                @Field("newPassword")newPassword: String)
            : Observable<Response<UserInfo>>

    /**
     * The number is sent under the key "parameter", not "phone". The Kotlin parameter name does
     * not change the form key.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiUser_appPhoneLogin") //登录
    fun loginWithPhonePwd(@Field("parameter")phone: String,
                     @Field("passWord")passWord: String)
            : Observable<Response<UserInfo>>

    /**
     * Same path as loginWithPhonePwd, but the number is sent as "phone".
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiUser_appPhoneLogin") //登录
    fun loginWithCode(@Field("phone")phone: String,
                     @Field("code")code: String)
            : Observable<Response<UserInfo>>

    /**
     * Registration sends the number, a code and the password together in one form.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiUser_phoneRegistered") //注册
    fun register(@Field("phone")phone: String,
                     @Field("code")code: String,
                     @Field("passWord")passWord: String)
            : Observable<Response<UserInfo>>

    /**
     * newPassword uses the same key as in editPwd, but here phone and code stand in for the old
     * password.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiUser_lostPassword") //忘记密码
    fun resetPwd(@Field("phone")phone: String,
                     @Field("code")code: String,
                     @Field("newPassword")newPassword: String)
            : Observable<Response<UserInfo>>

    /**
     * The RequestBody is sent as given, so the caller builds the whole payload, including its
     * content type. No form encoding is added here.
     */
    @POST("wanYe/operateTiming") //操作定时器
    fun modifyUpdateTime1(@Body body: RequestBody)
            : Observable<Response<UserInfo>>

    /**
     * This returns DiyIrData directly rather than inside Response, so its result is not unwrapped
     * the way the other results are.
     */
    @FormUrlEncoded
    @POST("wanYe/WanYeApiInfrared_diyCode") //获取自定义红外码
    fun getDiyIrCode(@Field("kfId")kfId: String)
            : Observable<DiyIrData>

    /**
     * The annotation gives no part name, so the name, file name and data all come from the
     * MultipartBody.Part the caller builds.
     */
    @Multipart
    @POST("wanYe/WanyeApiUpdateHeads_updateHead") //修改头像
    fun uploadHead(@Part headImg: MultipartBody.Part): Observable<Response<HeadEntity>>

    /**
     * Both ids go in the query string. The reply type, PlugUpdateInfo, is shared with
     * getPlugVersion, updatePlugInfo and getPowerPkg.
     */
    @GET("wanYe/WanyeApiEquipment_findVersionInfo") //获取插座版本信息
    fun getPlugInfo(@Query("equipmentId")equipmentId: String,
                    @Query("productId")productId: String
    ): Observable<Response<PlugUpdateInfo>>

    @GET("wanYe/WanyeApiEquipment_versionData") //获取插座最新版本
    fun getPlugVersion(@Query("equipmentId")equipmentId: String,
    @Query("productId")productId: String
    ): Observable<Response<PlugUpdateInfo>>

    @GET("wanYe/WanyeApiApp_shufflingLoad") //获取首页广告
    fun getHomeAd(): Observable<Response<List<AdData>>>

    @GET("wanYe/WanyeApiIntermediate_findIntermediateByBluetooth") //查询蓝牙网关
    fun getBleList(): Observable<Response<List<Device>>>

    /**
     * This uses the same paging pair as getMyDevice, but the reply holds IrDevice items.
     */
    @FormUrlEncoded
    @POST("wanYe/WanYeApiInfrared_selectInfrared") //查询红外设备
    fun getIrDevice(@Field("start")start: String,
                    @Field("pageSize")pageSize: String
    ): Observable<Response<List<IrDevice>>>


    /**
     * A remote is named only by infraredBinId, and the same key selects the remote in
     * updateIrName.
     */
    @FormUrlEncoded
    @POST("wanYe/WanYeApiInfrared_delInfrared") //删除虚拟红外遥控
    fun deleteIr(@Field("infraredBinId")infraredBinId: String
    ): Observable<Response<UserInfo>>


    /**
     * nick is the new name, sent as a form field alongside the remote's id.
     */
    @FormUrlEncoded
    @POST("wanYe/WanYeApiInfrared_updateInfrared") //修改虚拟红外遥控
    fun updateIrName(@Field("infraredBinId")infraredBinId: String,
                  @Field("nick")nick: String
    ): Observable<Response<UserInfo>>

    /**
     * The authentication query is fixed inside the path, so every call sends the same query string
     * and the method takes no arguments.
     */
    @GET("wanYe/WanyeApiEquipment_getId?authentication=AUTHENTICATION_PLACEHOLDER") //获取设备id
    fun getPowerId(): Observable<Response<PowerId>>

    /**
     * productId is nullable. When it is null, the query parameter is left out entirely.
     */
    @GET("wanYe/WanyeApiEquipment_getPackage") //获取升级包
    fun getPowerPkg(@Query("productId")productId: String?): Observable<Response<PlugUpdateInfo>>

    /**
     * Only thirdPartyId is required. The other fields default to an empty string, not null, so
     * they are still sent with empty values. Only an explicit null drops one of them.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiUser_appLogin") //第三方登录
    fun loginThird(@Field("thirdPartyId")thirdPartyId: String,
                   @Field("nickName")nickName: String? = "",
                   @Field("sex")sex: String? = "",
                   @Field("birthday")birthday: String? = "",
                   @Field("address")address: String? = "",
                   @Field("headPortrait")headPortrait: String? = "",
                   @Field("phone")phone: String? = "",
                   @Field("unionId")unionId: String? = ""
    ): Observable<Response<UserInfo>>

    /**
     * These values are uploaded as query parameters on a GET, so they appear in the URL and are
     * escaped there.
     */
    @GET("wanYe/WanYeApiTmtData_addTmtdata") //上传数据（温湿度插座）
    fun addTemp(@Query("equipmentId")equipmentId: String,
                @Query("temp")temp: String,
                @Query("humOrThings")humOrThings: String
    ): Observable<Response<UserInfo>>

    /**
     * A null humOrThings is dropped from the query, so then only equipmentId is sent.
     */
    @GET("wanYe/WanYeApiTmtData_selectDataByUserEq") //获取设备历史数据（温湿度插座）
    fun loadTempHis(@Query("equipmentId")equipmentId: String,
                    @Query("humOrThings")humOrThings: String?
    ): Observable<Response<List<TempHis>>>

    /**
     * This shares its path with editPwd but sends no fields, and it reads the reply as PwdStatus
     * instead of UserInfo.
     */
    @POST("wanYe/WanyeApiUser_updatePassword") //查询密码状态
    fun updatePassword()
            : Observable<Response<PwdStatus>>

    /**
     * The leading slash makes Retrofit resolve this path against the host root of the base URL, so
     * any path in the base URL is dropped. version goes in the form body while ip goes in the
     * query string of the same POST. The reply is Wether, not Response.
     */
    @FormUrlEncoded
    @POST("/api/") //获取天气
    fun getWeather(@Field("version")version: String, @Query("ip")ip: String)
            : Observable<Wether>

    /**
     * equipmentList, stateList and equipmentListStates are each single strings, so any list they
     * hold must be encoded by the caller before the call.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipmentModel_addEquipmentModel") //添加模式
    fun addMode(@Field("equipmentModelName")equipmentModelName: String,
                @Field("equipmentModelIcon")equipmentModelIcon: String,
                @Field("equipmentModelRepeat")equipmentModelRepeat: String,
                @Field("equipmentList")equipmentList: String,
                @Field("stateList")stateList: String,
                @Field("equipmentModelBeginTime")equipmentModelBeginTime: String,
                @Field("equipmentModelEndTime")equipmentModelEndTime: String,
                @Field("beginIf")beginIf: String,
                @Field("endIf")endIf: String,
                @Field("equipmentListStates")equipmentListStates: String)
            : Observable<Response<UserInfo>>

    /**
     * This takes no arguments, so the request body does not say whose modes to list.
     */
    @POST("wanYe/WanyeApiEquipmentModel_equipmentModelList") //获取我的模式
    fun getMyMode()
            : Observable<Response<List<Mode>>>


    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipmentModel_deleteEquipmentModel") //删除模式
    fun deleteMode(@Field("equipmentModelId")equipmentModelId: String
    )
            : Observable<Response<UserInfo>>

    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipmentModel_equipmentModelListById") //查询模式对应设备信息
    fun modeDetail(@Field("equipmentModelId")equipmentModelId: String
    )
            : Observable<Response<List<Device>>>

    /**
     * Changing a mode sends equipmentModelId and onOff but not equipmentListStates, so the field
     * sets for adding and changing differ.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipmentModel_updateEquipmentModel") //修改模式
    fun modifyMode(@Field("equipmentModelId")equipmentModelId: String,
                @Field("equipmentModelName")equipmentModelName: String,
                @Field("equipmentModelIcon")equipmentModelIcon: String,
                @Field("equipmentModelRepeat")equipmentModelRepeat: String,
                @Field("equipmentList")equipmentList: String,
                @Field("stateList")stateList: String,
                @Field("equipmentModelBeginTime")equipmentModelBeginTime: String,
                @Field("equipmentModelEndTime")equipmentModelEndTime: String,
                @Field("beginIf")beginIf: String,
                @Field("endIf")endIf: String,
                @Field("onOff")onOff: String)
            : Observable<Response<UserInfo>>

    @POST("wanYe/WanyeApiEquipmentModel_selectEquipment") //获取所有设备
    fun loadAllDevice()
            : Observable<Response<List<Device>>>

    /**
     * This is overloaded by argument count with the form call below, on the same path. This
     * three-argument version is a GET with query parameters, and a null way is omitted.
     */
    @GET("wanYe/WanyeApiEquipment_loadEquipment")
    fun loadDevice(@Query("productId")productId: String,
                   @Query("equipmentId")equipmentId: String,
                   @Query("way")way: String?)
            : Observable<Response<List<Device>>>

    /**
     * This one-argument overload posts productId as a form field instead of a query parameter.
     */
    @FormUrlEncoded
    @POST("wanYe/WanyeApiEquipment_loadEquipment")
    fun loadDevice(@Field("productId")productId: String)
            : Observable<Response<List<Device>>>

    /**
     * Each list goes as repeated fields, one pair per element, under the bracketed key. For
     * example, keylist ["a","b"] sends two keylist[] pairs, with the brackets percent-encoded. A
     * null list sends no pairs.
     */
    @FormUrlEncoded
    @POST("wanYe/WanYeApiInfrared_addInfrared") //添加虚拟红外遥控
    fun addIrDevice(@Field("productId")productId: String,
                    @Field("equipmentId")equipmentId: String,
                    @Field("nick")nick: String,
                    @Field("device_id")device_id: String,
                    @Field("brand_id")brand_id: String,
                    @Field("kfid")kfid: String,
                    @Field("bn")bn: String,
                    @Field("keylist[]")keylist: ArrayList<String>? = null,
                    @Field("keyvalue[]")keyvalue: ArrayList<String>? = null)
            : Observable<Response<UserInfo>>

    @POST("wanYe/WanYeApiInfrared_selectInfrared_eq")
    fun loadIrDevice()
            : Observable<Response<List<Device>>>

    /**
     * This returns a list of RoomWrapper, the same type that controlRoomSwitch returns as a single
     * value.
     */
    @GET("wanYe/WanyeApiEquipment_getRooms")
    fun getRooms()
            : Observable<Response<List<RoomWrapper>>>
}
