package com.ws.up.frame.devices;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.config.ConfigStore.BrandRecord;
import com.ws.up.frame.config.ConfigStore.DeviceProductConfig;
import com.ws.up.frame.config.ConfigStore.ProductRecord;
import com.ws.up.frame.network.NetworkModels;

/**
 * 设备信息类
 */
public class DeviceInfo {
	//设备数据
	private NetworkModels.DeviceInfo networkInfo;
	//设备的配置
	private DeviceProductConfig tagInfo;
	/**
	 * 创建 DeviceInfo 实例
	 */
	public DeviceInfo(DeviceProductConfig tagInfo, NetworkModels.DeviceInfo networkInfo) {
		this.networkInfo=networkInfo;
		this.tagInfo=tagInfo;
	}

	/**
	 * 获取设备类型
	 * @return 设备类型, 若没有则返回-1
	 */
	public int getType(){
		// The product config takes priority; network data is used only when no config is attached.
		if(tagInfo!=null){
			return tagInfo.getType();
		}
		if(networkInfo!=null){
			// The type comes from isScheduled() on the network record when no config is present.
			return networkInfo.isScheduled();
		}
		return -1;
	}

	/**
	 * 是否就绪
	 * @return 是否就绪
	 */
	public boolean isReady(){
		// Needs at least one source; every source that is present must report ready. Both null
		// gives false.
		return (tagInfo!=null || networkInfo!=null) && ((tagInfo==null || tagInfo.isDeviceReady()) && (networkInfo==null || networkInfo.isFlagTwoSet()));
	}

	/**
	 * 获取提交使用的UID
	 * @return 要使用的UID, 若没有合适的UID可用, 则返回null
	 */
	public String getUid(){
		//如果没有配置信息, 就返回null.
		return tagInfo!=null ? tagInfo.getUid() : null;
	}

	/**
	 * Config host first, then the network record's name, otherwise null.
	 */
	public String getHost(){
		if(tagInfo!=null){
			return tagInfo.getHost();
		}
		if(networkInfo!=null){
			return networkInfo.name;
		}
		return null;
	}

	/**
	 * 获取产品信息
	 * @return 产品信息, 若没有则返回null
	 */
	public ProductRecord getModel(){
		return tagInfo!=null ? tagInfo.productRecord : null;
	}

	/**
	 * 获取品牌信息
	 * @return 品牌信息, 若没有则返回null
	 */
	public BrandRecord getRecord(){
		// Brand lookup needs both the config's user id and brand id; null when no config.
		return tagInfo==null ? null : CoreData.getInstance().appConfigStore.getBrand(tagInfo.userId, tagInfo.getBrandId());
	}

	@Override
	public String toString(){
		return "{ t: "+getType()+", isR: "+isReady()+", iu: "+getUid()+" }";
	}
}
