/*
 * Extension functions on UserZone keep one hotel account as Gson JSON, stored through SpUtils
 * under "hotel_user_info". The two getters parse it afresh on each call and fall back to an empty
 * string when no user or field can be read.
 */
package com.welvetro.mindor.business.hotel

import android.content.Context
import com.braderio.utils.SpUtils
import com.google.gson.Gson
import com.welvetro.mindor.business.hotel.bean.HotelUserWrapper
import com.welvetro.mindor.common.UserZone

// The hotel account is kept beside the app user, under the key UserZone.deleteHotelUser clears.
fun UserZone.saveHotelUser(context: Context, user: HotelUserWrapper.HotelUser?) {
    SpUtils.putString(context, "hotel_user_info", Gson().toJson(user))
}

/**
 * Any parse exception is turned into null, so a corrupt entry reads as no hotel user instead of
 * crashing.
 */
private fun hotelUser(context: Context): HotelUserWrapper.HotelUser? = try {
    Gson().fromJson(SpUtils.getString(context, "hotel_user_info", ""), HotelUserWrapper.HotelUser::class.java)
} catch (e: Exception) {
    null
}

fun UserZone.getHotelUserId(context: Context): String = hotelUser(context)?.userId ?: ""

fun UserZone.getHotelAuthCode(context: Context): String = hotelUser(context)?.accessToken ?: ""
