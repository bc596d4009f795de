package com.welvetro.mindor.common

import com.example.rcui.HomeRcBean
import com.welvetro.mindor.R

/**
 * Plug productIds, with case exactly as reported (both "zcz" and "XCZ" forms occur). They share
 * one icon in mapOn, mapOff and PLUG_DETAIL, so a new plug is added only here.
 */
private val PLUGS = listOf(
    "zcz001", "zcz002", "zcz003", "zcz004", "zcz005", "zcz006", "zcq001", "XPS001", "XPS004",
    "BPS001", "BPS004", "BCZ001", "BCZ006", "XCZ001", "XCZ002", "XCZ004", "XCZ006",
    "HPS002", "HPS003", "HPS005"
)

/**
 * The argument order must match the mapOn and mapOff calls. swt1 covers the one-button models,
 * swt2 and swt3 the two- and three-button ones, swt4 only zwt004, and both WCT models share wct.
 * No key appears in two lists, so the order of the + joins does not matter. Lookups are
 * case-sensitive.
 */
private fun icons(plug: Int, swt1: Int, swt2: Int, swt3: Int, swt4: Int, tdq: Int, fiv: Int, wct: Int) =
    PLUGS.associateWith { plug } + listOf("swt001", "swt004", "zwt001", "SIG001", "SIG004").associateWith { swt1 } +
            listOf("swt002", "zwt002", "SIG002").associateWith { swt2 } +
            listOf("swt003", "zwt003", "SIG003").associateWith { swt3 } +
            mapOf("zwt004" to swt4, "TDQ001" to tdq, "FIV001" to fiv, "WCT001" to wct, "WCT002" to wct)

/** Home list icons of Wi-Fi products by productId, switched on. */
val mapOn: Map<String, Int> = icons(
    R.drawable.mindor_dev_plug, R.drawable.mindor_dev_swt001, R.drawable.mindor_dev_swt002,
    R.drawable.mindor_dev_swt003, R.drawable.mindor_dev_swt004_n, R.drawable.mindor_dev_tdq001,
    R.drawable.mindor_dev_fiv001, R.drawable.mindor_wct0001
)

/** The same products switched off. */
val mapOff: Map<String, Int> = icons(
    R.mipmap.mindor_share_zcz001_off, R.drawable.mindor_dev_swt001_off, R.drawable.mindor_dev_swt002_off,
    R.drawable.mindor_dev_swt003_off, R.drawable.mindor_dev_swt004_off, R.drawable.mindor_dev_tdq001_off,
    R.drawable.mindor_dev_fiv001_off, R.drawable.mindor_wct0001_off
)

/** Icons in device pickers (share, voice, scenes, firmware update): the off look. */
val mapShareOff: Map<String, Int> get() = mapOff

/** IR remote icons by IR type id (1 air conditioner, 2 TV, 3 set-top box, 5 fan, 7 IPTV, 10 water heater, 11 light). */
@JvmField
val mapIrDevice: Map<String, Int> = mapOf(
    "1" to R.mipmap.style_rc_air, "2" to R.drawable.ic_old_tv, "3" to R.drawable.ic_old_box,
    "5" to R.drawable.ic_old_fan, "7" to R.mipmap.style_rc_ip_tv, "10" to R.drawable.ic_old_water,
    "11" to R.drawable.ic_old_light
)

/**
 * Function form for callers that call a getter instead of reading the field.
 */
fun getMapIrDevice() = mapIrDevice

/** Home-card images of the new IR remotes by type id: lit while on, plain while off. */
val IR_NEW_DETAIL: Map<String, HomeRcBean> = mapOf(
    "1" to HomeRcBean(1, R.mipmap.home_rc_airing, R.mipmap.home_rc_air),
    "2" to HomeRcBean(2, R.mipmap.home_rc_tving, R.mipmap.home_rc_tv),
    "3" to HomeRcBean(3, R.mipmap.home_rc_boxing, R.mipmap.home_rc_box),
    "5" to HomeRcBean(5, R.drawable.fan_five, R.drawable.home_select_fan),
    "7" to HomeRcBean(7, R.mipmap.home_rc_iptving, R.mipmap.home_rc_iptv),
    "10" to HomeRcBean(10, R.mipmap.home_rc_watering, R.mipmap.home_rc_water),
    "11" to HomeRcBean(11, R.mipmap.home_rc_lighting, R.mipmap.home_rc_light)
)

/** Scene icons; a scene stores its icon as index + 1, in the order of ModeIcon codes "1".."10". */
@JvmField
val modeIcons: List<Int> = listOf(
    R.drawable.selector_mode_sleep, R.drawable.selector_mode_getup, R.drawable.selector_mode_bath,
    R.drawable.selector_mode_out, R.drawable.selector_mode_home, R.drawable.selector_mode_food,
    R.drawable.selector_mode_book, R.drawable.selector_mode_airplane, R.drawable.selector_mode_play,
    R.drawable.selector_mode_sing
)

/**
 * Function form for callers that call a getter instead of reading the field.
 */
fun getModeIcons() = modeIcons

/** Wallpapers by wallpaper id: full-size background and the small cover in the chooser. */
val WALL_BIG: Map<Int, Int> = mapOf(
    1 to R.drawable.wall_big_1, 2 to R.drawable.wall_big_2, 3 to R.drawable.wall_big_3, 4 to R.drawable.wall_big_4
)
/**
 * Uses the same ids as WALL_BIG, so a new wallpaper needs an entry in both maps.
 */
val WALL_CON_SMALL: Map<Int, Int> = mapOf(
    1 to R.drawable.wall_small_1, 2 to R.drawable.wall_small_2, 3 to R.drawable.wall_small_3, 4 to R.drawable.wall_small_4
)

/** Weather icons by the weather service's wea_img code. */
val WEATHER_IC: Map<String, Int> = mapOf(
    "qing" to R.drawable.weather_qing, "yun" to R.drawable.weather_yun, "yin" to R.drawable.weather_yin,
    "yu" to R.drawable.weather_yu, "lei" to R.drawable.weather_lei, "xue" to R.drawable.weather_xue,
    "wu" to R.drawable.weather_wu, "shachen" to R.drawable.weather_shachen, "bingbao" to R.drawable.weather_bingbao
)

/** Mesh rooms as "name_number"; a room's group address is its device type's address plus the number. */
val BLE_ROOM = listOf("客厅_1", "厨房_2", "主卧_3", "客房_4", "阳台_5", "浴室_6", "走廊_7", "其它_8")

/** Mesh voice device types as "name_baseAddressInHex". */
val BLE_DEVICE_TYPE = listOf("灯_C100", "插座_C200", "窗帘_C300", "开关_C400", "空调_C500", "电视_C600")

/** City of the last located address, without "市"; the weather request asks for it. */
var CITY_ADDRESS = ""

/** Message titles by message type. */
val MSG_TYPE: Map<String, String> = mapOf("accountShare" to "设备分享", "fvHint" to "固件升级")

/** Plug detail image by productId. */
val PLUG_DETAIL: Map<String, Int> = PLUGS.associateWith { R.drawable.selector_plug_ic }
