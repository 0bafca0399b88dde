/*
 * Reads the active network from Android's ConnectivityManager. It reports either whether that
 * network offers internet over Wi-Fi, cellular or Ethernet, or which of those transports it uses.
 * Both functions walk the same chain: app context, connectivity service, active network, its
 * capabilities, then the internet capability, returning a default at the first missing link.
 */
package uts.sdk.modules.tsNetworkInfo

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import io.dcloud.uts.UTSAndroid

/**
 * 判断当前网络是否已连接
 */
val isConnected = fun(): Boolean {
  try {
    val context = UTSAndroid.getAppContext() ?: return false
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false

    var network: Network? = cm.activeNetwork
    if (network == null) return false

    val caps = cm.getNetworkCapabilities(network) ?: return false
    // A network without the internet capability yields false even when a transport is present.
    if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return false

    val isWifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    val isCellular = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    val isEthernet = caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)

    // A network whose transports include none of these three reports false.
    return isWifi || isCellular || isEthernet
  } catch (e: Throwable) {
    return false
  }
}

/**
 * 获取当前网络类型
 */
val getNetworkType = fun(): String {
  try {
    val context = UTSAndroid.getAppContext() ?: return "none"
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return "none"

    var network: Network? = cm.activeNetwork
    if (network == null) return "none"

    val caps = cm.getNetworkCapabilities(network) ?: return "none"
    if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return "none"

    // Transports are checked in this order, so a network reporting both Wi-Fi and cellular returns
    // "wifi".
    when {
      caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return "wifi"
      caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return "cellular"
      caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return "ethernet"
      else -> return "other"
    }
  } catch (e: Throwable) {
    // Any exception maps to "other", unlike the "none" returned above for missing pieces.
    return "other"
  }
}
