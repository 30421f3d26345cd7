// Stands for the Baidu location SDK (com.baidu.location.BDAbstractLocationListener), plain stand-in.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
