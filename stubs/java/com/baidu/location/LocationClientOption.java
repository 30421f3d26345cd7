// Stands for the Baidu location SDK (com.baidu.location.LocationClientOption), plain stand-in: whether the fix
// should carry its address (city).
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
