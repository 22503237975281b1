// Stand-in for Baidu's location SDK, which is not served here: the listener a LocationClient calls.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
