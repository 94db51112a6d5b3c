/*
 * Maps Android's NetworkInfo type and mobile subtype onto ConnectionType. Ethernet and Wi-Fi map
 * directly and cellular networks are grouped by generation; a transport it does not know gives
 * UNKNOWN, and a cellular subtype it does not know gives CELLULAR_UNKNOWN.
 */
package com.quadator.connatixplayersdk.internal.managers

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.quadator.connatixplayersdk.internal.models.ConnectionType

/**
 * Reports the type of the active network, read anew on each access; no active network is UNKNOWN.
 */
internal class ConnectionTypeManager(context: Context) {

    /**
     * Taken from the application context, so this manager does not keep an activity alive.
     */
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val currentConnectionType: ConnectionType
        get() {
            // activeNetworkInfo needs the ACCESS_NETWORK_STATE permission; a null value, such as
            // when no network is connected, returns UNKNOWN before any type is read.
            val networkInfo = connectivityManager.activeNetworkInfo ?: return ConnectionType.UNKNOWN
            return when (networkInfo.type) {
                ConnectivityManager.TYPE_ETHERNET -> ConnectionType.ETHERNET
                ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
                // Only mobile networks look at the subtype, so NETWORK_TYPE_LTE gives CELLULAR_4G;
                // other transports such as Bluetooth fall to UNKNOWN.
                ConnectivityManager.TYPE_MOBILE -> cellularType(networkInfo.subtype)
                else -> ConnectionType.UNKNOWN
            }
        }

    private fun cellularType(networkType: Int) = when (networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> ConnectionType.CELLULAR_2G
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> ConnectionType.CELLULAR_3G
        // IWLAN is grouped with LTE as 4G.
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> ConnectionType.CELLULAR_4G
        TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.CELLULAR_5G
        else -> ConnectionType.CELLULAR_UNKNOWN
    }
}
