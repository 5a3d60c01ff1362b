/*
 * Static helpers ask Android's ConnectivityManager about the device's connection state. Each
 * method looks the service up again from the given Context, keeps no state, and needs no call
 * order. The first method checks the active network's type, while the others check the mobile and
 * Wi-Fi networks by type.
 */
package com.velsatec.xcloud.datatransfer.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * NetworkInfo は　ネットワーク情報を提供する為に使用される
 */
public class NetworkInfo {
	/**
	 * Results of getNetworkState; it returns -1 when neither mobile nor Wi-Fi is connected.
	 */
	public static final int NETSTATE_GPRS = 0;			// ネットワーク状態 通信ネットワーク
	public static final int NETSTATE_WIFI = 1;			// ネットワーク状態 WiFi

	/**
     * ネットワークが利用されているか否かを確認する
     */
    public static boolean isNetworkAvailable( Context context ) {
    	boolean result = false;
    	
        ConnectivityManager connectivityManager = 
            (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // Null when no network is active, which leaves result false.
        android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        
        if ( networkInfo != null ) {
            if ( networkInfo.isAvailable() == true ) {
                // Only Wi-Fi, Ethernet and mobile count, so an available active network of any
                // other type still gives false.
                if ( ( networkInfo.getType() == ConnectivityManager.TYPE_WIFI ) 	|| 
                     ( networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET ) || 
                     ( networkInfo.getType() == connectivityManager.TYPE_MOBILE ) ) {
                	result = true;
                }
            }
        }

        return result;
    }

	/**
	*	ネットワーク状態を取得する
	* 
	* @param context コンテキスト
	* @return ネットワーク状態
	*/
	public static int getNetworkState( Context context ) {
		ConnectivityManager connectivityManager = 
            (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );

	   	android.net.NetworkInfo gprs = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );					// 通信ネットワーク
	   	android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );						// Wi-Fi
    	// Stays -1 when neither type is connected or getNetworkInfo returns null for both.
    	int networkState = -1;

		// Mobile is tested first, so with both connected the result is NETSTATE_GPRS (0), not
		// NETSTATE_WIFI.
		if( gprs != null && gprs.isConnected() ) {
			networkState = NETSTATE_GPRS;	
		}
		else if( wifi != null && wifi.isConnected() ) {
			networkState = NETSTATE_WIFI;	
		}
		
		return networkState;
	}
	
	/**
	*	Wifi状態を確認する
	*/
	public static boolean isNetworkWifi( Context context ) {
		ConnectivityManager connectivityManager = 
            (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );

	   	android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );						// Wi-Fi
    	
		return wifi != null && wifi.isConnected();
	}

	/**
	*	通信(GPRS)回線の状態を確認する
	*/
	public static boolean isNetworkGprs( Context context ) {
		ConnectivityManager connectivityManager = 
            (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );

	   	android.net.NetworkInfo gprs = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );					// 通信ネットワーク
    	
		// The null check gives false, not an exception, on a device with no mobile network type.
		return gprs != null && gprs.isConnected();
	}
}
