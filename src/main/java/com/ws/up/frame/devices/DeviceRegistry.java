package com.ws.up.frame.devices;

import com.ws.up.base.comm.LanComm;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备注册表类
 */
public class DeviceRegistry {
	private static final String TAG = "c";
	/**
	 * One DeviceBuckets per network id; created lazily on first connected device.
	 */
	private HashMap<UniId, DeviceBuckets> controllers = new HashMap<UniId, DeviceBuckets>();

	/**
	 * 根据设备网络ID和设备ID定位设备对象
	 * @param nId 设备网络ID
	 * @param dId 设备ID
	 * @return 设备对象
	 */
	public BaseDevice getDevice(UniId nId, UniId dId){
		DeviceBuckets bs=controllers.get(nId);
		return bs!=null ? bs.findDevice(dId) : null;
	}

	/**
	 * 将网络中的所有设备下线
	 * @param nId 设备网络ID
	 */
	public void shutdownNetwork(UniId nId) {
		DeviceBuckets bs=controllers.get(nId);
		if(bs!=null) bs.shutdownAll();
	}

	/**
	 * 清除网络的所有设备
	 * @param nId 设备网络ID
	 */
	public void clearNetwork(UniId nId){
		DeviceBuckets bs=controllers.get(nId);
		if(bs!=null) bs.clearAll();
	}

	/**
	 * 删除设备
	 * @param nId 设备网络ID
	 * @param dId 设备ID
	 * @return 是否删除成功
	 */
	public boolean removeDevice(UniId nId, UniId dId) {
		DeviceBuckets bs=controllers.get(nId);
		// An unknown network id counts as a successful removal and returns true.
		return (bs==null || bs.removeDevice(dId));
	}

	public final NetworkDispatcher.NoOpListener listener =new NetworkDispatcher.NoOpListener(){
		/**
		 * 收到设备列表
		 * @param nw 网络数据对象
		 */
		@Override
		public void onGatewayChanged(GlobalNetwork nw) {
			if(nw == null) return;

			long t1=System.currentTimeMillis();
			// Every device already known to the network is replayed through onPhoneConnected,
			// which adds it or replaces an existing entry.
			NetworkModels.DeviceInfo[] ds=nw.getDevices(false, false);

			for(NetworkModels.DeviceInfo d : ds)
				onPhoneConnected(nw, d);
		}
		/**
		 * 清除网络中的所有设备
		 * @param nw 网络数据对象
		 */
		@Override
		public void onReady(GlobalNetwork nw) {
			// Clears the buckets without calling destroy or goOffline on the removed devices.
			if(nw != null) clearNetwork(nw.getNetworkId());
		}
		/**
		 * 收到子设备状态码事件
		 * @param nw 网络数据对象
		 * @param d 设备数据对象
		 * @param c 状态码
		 */
		@Override
		public void onPhoneCodeChanged(GlobalNetwork nw, NetworkModels.DeviceInfo d, int c) {
			if(d == null) return;

			// 定位设备对象
			BaseDevice sed = getDevice(d.networkId, d.devId);
			// 若设备对象已创建
			if(sed != null)dispatchToDevice(d, sed, c);
		}

		/**
		 * 收到子设备连接事件
		 * @param nw 网络数据对象
		 * @param d 设备数据对象
		 */
		@Override
		public void onPhoneConnected(GlobalNetwork nw, NetworkModels.DeviceInfo d) {
			if(d == null) return;

			// 定位设备对象
			BaseDevice device = getDevice(d.networkId, d.devId);
			// 若设备对象已创建且网络地址一致
			if(device != null && device.getNetId() == d.shortId) {
				// 比较网络ID(结果未使用)
				device.network.getNetworkId().equals(nw.getNetworkId());
			} else {
				// 若设备对象不存在则添加到列表
				// 取控制器
				DeviceBuckets bucket = controllers.get(nw.getNetworkId());
				// 若控制器不存在则创建控制器
				if(bucket == null) {
					// Buckets are keyed by the incoming network's id, not by d.networkId.
					bucket = new DeviceBuckets();
					// 将控制器添加到列表
					controllers.put(nw.getNetworkId(), bucket);
				}
				// 添加设备
				bucket.addDevice(nw, d);
			}
		}

		/**
		 * 收到子设备断开连接事件
		 * @param nw 网络数据对象
		 * @param d 设备数据对象
		 */
		@Override
		public void onPhoneDisconnected(GlobalNetwork nw, NetworkModels.DeviceInfo d) {
			// 按网络ID和设备ID删除设备
			removeDevice(d.networkId, d.devId);
		}
		/**
		 * 收到关联设备信息事件
		 * @param nw 网络数据对象
		 * @param d 设备数据对象
		 */
		@Override
		public void onYDetailReceived(GlobalNetwork nw, NetworkModels.DeviceRecordBase d, LanComm.LanInfo lanInfo) {
			// 若网络对象存在
			if(nw != null)
				// 下线网络中的所有设备
				shutdownNetwork(nw.getNetworkId());
		}
		/**
		 * 收到关联设备信息被删除事件
		 * @param nw 网络数据对象
		 * @param d 设备数据对象
		 */
		@Override
		public void onYDetailRemoved(GlobalNetwork nw, NetworkModels.DeviceRecordBase d, LanComm.LanInfo lanInfo) {
			// 若网络对象存在
			if(nw != null)
				// 下线网络中的所有设备
				shutdownNetwork(nw.getNetworkId());
		}

		private void dispatchToDevice(NetworkModels.DeviceInfo info, BaseDevice sed, int c) {
			if(info == null) return;
			// A null device is looked up again by network and device id; nothing happens if it
			// still is not found.
			if(sed == null) sed = getDevice(info.networkId, info.devId);
			if(sed == null) return;
			sed.setInfo(info);
		}
	};

	// 设备管理类
	private static class DeviceBuckets {
		/**
		 * Four role maps indexed by DeviceInfo.role; a role outside 0..3 would throw in addDevice.
		 */
		protected Map<UniId, BaseDevice> buckets[] = new HashMap[4];

		/**
		 * 构造函数
		 */
		@SuppressWarnings("unchecked")
		private DeviceBuckets() {
			for(int i=0;i<4;i++)
				buckets[i] = new HashMap<UniId, BaseDevice>();
		}

		/**
		 * 查找设备
		 * @param dId 设备ID
		 * @return BaseDevice 设备对象
		 */
		public BaseDevice findDevice(UniId dId) {
			// 循环遍历四个类型的设备集合
			for(int i=0;i<buckets.length;i++) {
				// 取桶
				BaseDevice sed = buckets[(i+3) % buckets.length].get(dId);
				if(sed != null) return sed;
			}

			return null;
		}

		/**
		 * 将管理的所有设备下线
		 */
		public void shutdownAll() {
			// 加锁
			synchronized (buckets) {
				// 1. 遍历四个类型的设备集合
				for(int i = 0; i < 4; i++) {
					// 遍历集合中的所有对象
					for(BaseDevice sed : buckets[i].values())
						// 设备下线
						sed.resetLinkState();
				}
			}
		}

		/**
		 * 添加设备
		 * @param nw GlobalNetwork
		 * @param d NetworkModels.DeviceInfo
		 */
		public void addDevice(GlobalNetwork nw, NetworkModels.DeviceInfo d) {
			BaseDevice sed;

			// 加锁
			synchronized (buckets) {
				// 1. 尝试创建设备对象
				sed = BaseDevice.createDevice(d, nw);

				// 2. 设备对象创建失败则直接返回
				if(sed == null) return;

				// 3. 添加到集合
				sed = buckets[d.role].put(d.devId, sed);

				// 4. 若旧设备对象存在则注销
				if(sed != null) sed.clearLink();
			}
		}

		/**
		 * 清除所有设备
		 */
		public void clearAll() {
			// 加锁
			synchronized (buckets) {
				// 遍历四个类型的设备集合并清除
				for (int i = 0; i < 4; i++)
					// 清除集合
					buckets[i].clear();
			}
		}

		/**
		 * 删除设备
		 * @param dId 设备ID
		 * @return 是否删除成功
		 */
		public boolean removeDevice(UniId dId) {
			// 加锁
			synchronized (buckets) {
				// 遍历四个类型的设备集合并删除
				for (int i=0;i<buckets.length;i++) {
					// Same 3, 0, 1, 2 order as findDevice; only the first match is removed and
					// destroyed.
					BaseDevice sed = buckets[(i + 3) % buckets.length].remove(dId);
					// 注销设备
					if(sed != null){ sed.clearLink(); return true; }
				}

				return false;
			}
		}
	}
}
