/*
 * Network and display helpers built on Android system services and Java network interfaces. The
 * Wi-Fi address is read from WifiManager as an int and turned into dotted text by intToIpString.
 * getBroadcastAddress scans the interfaces for the first broadcast address. getInternalDimen
 * resolves a platform dimension through reflection.
 */
package com.oe.platform.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

	/**
	 * Reads a dimension from com.android.internal.R.dimen by its field name.
	 */
	public static float getInternalDimen(Context context, String resourceName) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		Class<?> com_android_internal_R = Class.forName("com.android.internal.R");

		// Nested classes of com.android.internal.R are searched by simple name, because that class
		// is not in the public SDK and cannot be referenced directly.
		Class<?>[] classes = com_android_internal_R.getDeclaredClasses();

		Class<?> targetClass = null;
		for (Class<?> c : classes) {
			if (c.getSimpleName().equals("dimen")) {
				targetClass = c;
				break;
			}
		}

		if (targetClass == null) {
			throw new  ClassNotFoundException("did not find class dimen");
		}

		// An unknown resourceName throws NoSuchFieldException to the caller.
		Field statusBar = targetClass.getDeclaredField(resourceName);
		statusBar.setAccessible(true);
		// The field is static, so the object argument is ignored; the int is a resource id, which
		// getDimension turns into pixels for this context's display.
		int result = statusBar.getInt(targetClass);
		return context.getResources().getDimension(result);
	}


	public static String getWifiIpAddress() {
		WifiManager wifi_service = (WifiManager) AppHelper.getContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi_service == null) {
			return null;
		}

		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		final int ipInt = wifiinfo.getIpAddress();
		// An address of 0 is treated as no address and gives null.
		if (ipInt == 0) {
			return null;
		}

		String result = intToIpString(ipInt);
		return result;
	}

	public static String intToIpString(int ipInt) {
		final StringBuilder sb = new StringBuilder();
		// The int holds the first octet in its low byte, so bytes are emitted low to high:
		// 0x0101A8C0 gives 192.168.1.1. Masking with 0xFF after each shift cuts off the sign bits
		// that >> copies in, so negative ints print correctly.
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public static boolean isNetworkAvailable(Context context){
		try{
			ConnectivityManager manager =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager == null) return false;

			NetworkInfo info = manager.getActiveNetworkInfo(); // Allows both wifi & mobile network.
			if(info == null) return false;
			return info.isAvailable();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	public static int getWifiIpAddressInt() {
		WifiManager wifi_service = (WifiManager) AppHelper.getContext().getSystemService(Context.WIFI_SERVICE);
		// Returns 0 both when the service is missing and when Wi-Fi has no address, the same value
		// getWifiIpAddress checks for.
		if (wifi_service == null) {
			return 0;
		}

		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		final int ipInt = wifiinfo.getIpAddress();
		return ipInt;
	}

	public static String getBroadcastAddress() throws SocketException {
		// Sets a process-wide system property before the interfaces are enumerated.
		System.setProperty("java.net.preferIPv4Stack", "true");
		for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements();) {
			NetworkInterface ni = niEnum.nextElement();
			if (!ni.isLoopback()) {
				for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
					// Loopback interfaces are skipped and the first address with a broadcast wins;
					// IPv6 addresses have no broadcast, so they are passed over.
					if (interfaceAddress.getBroadcast() != null) {
						final String broadCast = interfaceAddress.getBroadcast().toString();
						return broadCast.substring(1);
					}
				}
			}
		}
		// null means no non-loopback interface has a broadcast address.
		return null;
	}
}
