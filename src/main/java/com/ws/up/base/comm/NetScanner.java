/*
 * Detects network state and fans each finding out to registered listeners. A subclass's onTick
 * produces LanInfo objects and hands them to listener, which dispatches each one to every entry in
 * listeners. WifiScanner reads the current Wi-Fi connection from the Android WifiManager on each
 * tick. It reports that connection as a WifiCredInfo carrying host and broadcast addresses built
 * with the given port.
 */
package com.ws.up.base.comm;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.HexUtil;
import com.dalvetec.utils.Util;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/*
 * Scanners used to detect network info and notify the registered listeners.
 */
public class NetScanner {
	private static final String TAG = "o";

	public static class WifiScanner extends NetScanner {
	
		/**
		 * Returns an empty list in several cases: Wi-Fi is off, the service is missing, the SSID
		 * is null or the unknown marker, or the BSSID is not six colon-separated hex pairs.
		 * Otherwise it returns exactly one entry, added last, so any exception caught here leaves
		 * the list empty.
		 */
		public static List<LanComm.WifiInfo2> scanWifi(int port) {
			List<LanComm.WifiInfo2> res = new LinkedList<>();
			try { WifiManager wm = (WifiManager) CoreData.application.getSystemService(Context.WIFI_SERVICE);
			      if ((wm != null) && wm.isWifiEnabled()) {
			      WifiInfo wi = wm.getConnectionInfo();
			      String summary = "\n获取BSSID属性（所连接的WIFI设备的MAC地址）：" + wi.getBSSID()
				      + "\ngetDetailedStateOf()  获取客户端的连通性："
				      + "\n获取SSID 是否被隐藏：" + wi.getHiddenSSID()
				      + "\n获取wifi IP 地址：" + HexUtil.toHex(Util.intToBytes(wi.getIpAddress()))
				      + "\n获取连接的速度：" + wi.getLinkSpeed()
				      + "\n获取Mac 地址（手机本身网卡的MAC地址）：" + wi.getMacAddress()
				      + "\n获取802.11n 网络的信号：" + wi.getRssi()
				      + "\n获取SSID（所连接的WIFI的网络名称）：" + wi.getSSID()
				      + "\n获取具体客户端状态的信息：" + wi.getSupplicantState();
			      // The BSSID is lowercased before matching, so upper-case hex also passes.
			      Pattern pw = Pattern.compile("([0-9a-f]{2}:){5}[0-9a-f]{2}");
			      if ((wi.getSSID() != null) && !wi.getSSID().equals("<unknown ssid>") && (wi.getBSSID() != null) && pw.matcher(wi.getBSSID().toLowerCase()).matches()) {
			    	LanComm.WifiCredInfo info = new LanComm.WifiCredInfo(); // fill all needed data
			      	info.ssid = wi.getSSID();
			      	info.bssid = new CommAddr.MacAddr(wi.getBSSID());
			      	info.uniId = new UniId.ShrunkUniId(info.bssid.toLong()).toUniId();
			      	byte[] ip = Util.intToIpBytes(wi.getIpAddress());
			      	// Looks, among interfaces with a hardware address, for the one whose address
			      	// equals the Wi-Fi IP, and takes its broadcast address. An exception anywhere
			      	// in this walk ends it and leaves broadcastAddr unset, while the host address
			      	// below is still filled.
			      	try { Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
			      		while (ni.hasMoreElements()) {
			      			NetworkInterface n = ni.nextElement();
			      			if (n.getHardwareAddress() != null)
			      			for (InterfaceAddress ia : n.getInterfaceAddresses()) {
			      				InetAddress addr = ia.getAddress();
			      				if ((addr != null) && (addr.getAddress() != null) && Arrays.equals(addr.getAddress(), ip)) {
			      					byte[] broadcast = ia.getBroadcast().getAddress();
			      					CommAddr.IpAddr ipb = new CommAddr.IpAddr(port, broadcast);
									info.broadcastAddr = new CommAddr(ipb, 2);
									info.broadcastAddr.setHostAndLanIds(UniId.LOOPBACK_RAND_ID, info.uniId); } } }
			      		} catch (Throwable e1) { e1.printStackTrace(); }
			      	CommAddr.IpAddr ipa = new CommAddr.IpAddr(port, ip);
			      	info.hostAddr = new CommAddr(ipa, 2);
			      	info.hostAddr.setHostAndLanIds(UniId.LOOPBACK_RAND_ID, info.uniId);
			      	ipa.isZero();
			      	info.state = 3;
			      	
			      	res.add(info); } } }
			catch (Exception e) {
			     e.printStackTrace(); }
			return res; }
		
		/**
		 * Each tick rescans with port 28168 and pushes every result through listener to the
		 * registered callbacks.
		 */
		@Override public void onTick(long tick) {
			for (LanComm.WifiInfo2 info : scanWifi(28168))
				listener.onDeviceEvent(info); }
			
	}
	
	public final CallbackList<CommDetectors.CommListener> listeners = new CallbackList<>();
	/**
	 * Relays each event to every registered listener through CallbackList.dispatch; subclasses
	 * report through this one object rather than walking listeners themselves.
	 */
	protected final CommDetectors.CommListener listener = new CommDetectors.CommListener() {
		private void forwardLowInfo(LanComm.LanInfo info, CommDetectors.CommListener target) { target.onDeviceEvent(info); }
		@Override public void onDeviceEvent(LanComm.LanInfo info) { listeners.dispatch(target -> forwardLowInfo(info, target)); }
	};
	
	/**
	 * Base hooks do nothing; WifiScanner overrides only onTick.
	 */
	public void onTick(long tick) {}
	public void onStart() {}
	
}
