/*
 * Runs as a bound service that, when coarse location permission is granted, subscribes to location
 * updates and reverse-geocodes each fix into a readable address. The listener joins country,
 * province, city, address lines and feature name into one string and posts it with the coordinates
 * as a sticky LocationBean. A sticky CityInfo is posted only when the city name differs from the
 * shared CITY_ADDRESS. onCreate chooses the GPS or network provider, onDestroy unregisters the
 * same listener, and clients that bind receive MyBinder to reach the service instance.
 */
package com.welvetro.mindor.business.services

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import com.welvetro.mindor.common.CITY_ADDRESS
import com.welvetro.mindor.entity.CityInfo
import com.welvetro.mindor.entity.LocationBean
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 获取当前城市
 */
class LocationService : Service() {

    private lateinit var locationManager: LocationManager
    private val myBinder = MyBinder()
    private lateinit var locationListener: LocationListener

    /**
     * Lets a client that binds get this service instance through getService().
     */
    inner class MyBinder : Binder() {
        fun getService(): LocationService {
            return this@LocationService
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return myBinder
    }

    companion object {
        private const val TAG = "LocationService"
    }

    override fun onCreate() {
        super.onCreate()
        // Returning here leaves locationManager and locationListener uninitialized, so onDestroy
        // relies on its catch to absorb the resulting exception.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            Log.d(TAG, "onCreate:没有定位权限 ")
            return
        }
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Kept in a field because onDestroy must pass this same object to removeUpdates to
        // unregister it.
        locationListener = object : LocationListener {
            override fun onProviderDisabled(provider: String) {}
            override fun onProviderEnabled(provider: String) {}

            // 位置信息变化时触发
            override fun onLocationChanged(location: Location) {
                val geocoder = Geocoder(baseContext, Locale.getDefault())
                try {

                    // 获取位置参数,一般来说只有一个
                    val fromLocation = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    val address = fromLocation!![0]
                    if (address == null) {
                        return
                    }

                    // 具体位置拼接
                    val stringBuilder = StringBuilder()

                    //  国家
                    val countryName = address.countryName
                    if (!TextUtils.isEmpty(countryName)) {
                        stringBuilder.append(countryName)
                    }

                    //  省
                    val adminArea = address.adminArea
                    if (!TextUtils.isEmpty(adminArea)) {
                        stringBuilder.append(adminArea)
                    }

                    //  市,郊区.比如广州市天河区*
                    var locality = address.locality
                    if (!TextUtils.isEmpty(locality)) {
                        // Removes every occurrence of that character, e.g. "广州市" becomes "广州";
                        // this stripped form is what is compared, stored and sent.
                        locality = locality.replace("市", "")
                        //城市变化时才更新并发送
                        if (CITY_ADDRESS != locality) {
                            CITY_ADDRESS = locality
                            EventBus.getDefault().postSticky(CityInfo(CITY_ADDRESS))
                        }
                        stringBuilder.append(locality)
                    }

                    //  详细地址
                    var i = 0
                    // Walks address lines from index 0 until getAddressLine returns null, so an
                    // empty but non-null line is skipped without ending the loop.
                    while (address.getAddressLine(i) != null) {
                        var addressLine = address.getAddressLine(i)
                        if (!TextUtils.isEmpty(addressLine)) {
                            //用空代替
                            if (!TextUtils.isEmpty(countryName) && addressLine.contains(countryName)) {
                                addressLine = addressLine.replace(countryName, "")
                            }

                            //用空代替
                            if (!TextUtils.isEmpty(adminArea) && addressLine.contains(adminArea)) {
                                addressLine = addressLine.replace(adminArea, "")
                            }

                            //用空代替
                            if (!TextUtils.isEmpty(locality) && addressLine.contains(locality)) {
                                addressLine = addressLine.replace(locality, "")
                            }

                            //不为空,拼接显示
                            if (!TextUtils.isEmpty(addressLine)) {
                                stringBuilder.append(addressLine)
                            }
                        }
                        i++
                    }
                    // 具体位置
                    val featureName = address.featureName
                    if (!TextUtils.isEmpty(featureName)) {
                        stringBuilder.append(featureName).append("\n")
                    }

                    //发送位置信息
                    EventBus.getDefault().postSticky(LocationBean(stringBuilder.toString(), "" + location.longitude, "" + location.latitude))
                    Log.d(TAG, "onLocationChanged: $stringBuilder")
                } catch (e: Exception) {
                    Log.d(TAG, "onLocationChanged: $e")
                    e.printStackTrace()
                }
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        }

        // GPS is used only when it is enabled and fine permission is granted; otherwise the
        // network provider is tried, and if neither is enabled no updates are requested and
        // nothing is ever posted.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(
                //每隔10秒请求更新一次
                LocationManager.GPS_PROVIDER, 10000, 1000f, locationListener)
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)
        }
    }

    /**
     * 获取本地时间
     */
    private fun getTime(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
        return simpleDateFormat.format(Date(System.currentTimeMillis()))
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops further geocoding and posting once the service is destroyed.
            locationManager.removeUpdates(locationListener)
        } catch (e: Exception) {
        }
        Log.d(TAG, "onDestroy: ")
    }
}
