// Stand-in for the host SDK's connectivity check (not served by any registry).
package com.pritanor.android.network

import android.content.Context
import android.net.ConnectivityManager

object SMTNetworkUtil {
    @Suppress("DEPRECATION")
    fun hasInternetConnectionAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
