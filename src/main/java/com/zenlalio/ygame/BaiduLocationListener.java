/*
 * Gets one device position from the Baidu location SDK when the game asks, and returns it through
 * MainActivity.SendToUnity as Ret_LBSPos. Init must run first: it builds the LocationClient from
 * the activity's application context, registers this object as the listener and applies the
 * options from SetInfo. ReqLocation checks that system location is on and both location
 * permissions are granted, then starts the client and requests a fix that arrives in
 * onReceiveLocation; otherwise it answers at once with errorCode -1. The activity given to Init
 * must be a MainActivity, because both reply paths cast it.
 */
package com.zenlalio.ygame;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Hashtable;

public class BaiduLocationListener extends BDAbstractLocationListener {
    private LocationManager lm;
    /**
     * Set by Init; supplies the context, content resolver and package manager, and is cast to
     * MainActivity to send replies.
     */
    private Activity mainActivity;
    //声明LocationClient类
    public LocationClient mLocationClient = null;

    public void Init(Activity ac) {
        mainActivity = ac;
        OnInitBaiduMap();
    }

    /**
     * SetInfo dereferences mLocationClient, so it must run after the client is created; calling it
     * first would throw NullPointerException.
     */
    void OnInitBaiduMap() {
        //声明LocationClient类
        mLocationClient = new LocationClient(mainActivity.getApplicationContext());
        //注册监听函数
        mLocationClient.registerLocationListener(this);
        //配置定位SDK参数
        SetInfo();
    }
    /**
     * If Init never ran, mLocationClient is null and the request is dropped with no reply to the
     * game. The client is started before requestLocation, and onReceiveLocation stops it again
     * after the single result.
     */
    public void ReqLocation(){
        if(IsAppLocationEnable()){
            if(mLocationClient != null){
                //开启定位
                mLocationClient.start();
                mLocationClient.requestLocation();
            }
        }else {
            // The denial reply holds only errorCode, so the game receives
            // Ret_LBSPoschar#errorCodechar|-1 with no coordinates.
            Hashtable<String,String> dict = new Hashtable<String, String>();
            dict.put("errorCode","-1");
            // 向游戏代码返回定位结果
            ((MainActivity)mainActivity).SendToUnity(MainActivity.ActionType.Ret_LBSPos, dict);
        }
    }
    void SetInfo(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度

        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(0);//0 即仅定位一次
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//打开gps

        option.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        // 5 * 60 * 1000 is 300000 ms, five minutes.
        option.setWifiCacheTimeOut(5 * 60 * 1000);//WiFi缓存有效期
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
    }

    /**
     * Stops the client before reading the result, so later callbacks from this request are not
     * expected. Coordinates are sent as text even when the fix failed; the game must check
     * errorCode (the loc type) first. Null city or country codes are sent empty.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        //以下只列举部分获取经纬度相关（常用）的结果信息

        if(mLocationClient != null){
            //停止定位
            mLocationClient.stop();
        }

        double latitude = location.getLatitude();   //获取纬度信息
        double longitude = location.getLongitude(); //获取经度信息
        String cityCode = location.getCityCode();   //获取城市代码
        String countryCode = location.getCountryCode();

        int errorCode = location.getLocType();  //获取错误码
        Hashtable<String,String> dict = new Hashtable<String, String>();
        dict.put("latitude","" + latitude);
        dict.put("longitude","" + longitude);
        dict.put("cityCode",cityCode == null ? "" : cityCode);
        dict.put("countryCode",countryCode == null ? "" : countryCode);
        dict.put("errorCode", "" + errorCode);

        // 向游戏代码返回定位结果
        ((MainActivity)mainActivity).SendToUnity(MainActivity.ActionType.Ret_LBSPos, dict);
    }

    /**
     * 判断定位服务是否开启
     *
     * @return true 表示开启
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;
        // From KITKAT on, the LOCATION_MODE setting decides, and a missing setting counts as off.
        // Older releases have no mode, so any non-empty allowed-providers list counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(mainActivity.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                Log.e("loki","66666");
                return false;
            }
            Log.e("loki","4444");
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Log.e("loki","5555");
            // TextUtils.isEmpty treats both null and an empty list as disabled.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Checks against the fixed package name "com.zenlalio.ygame", not the running package, so a
     * different applicationId would report these permissions as missing.
     */
    private boolean checkPermissionGranted(String permission) {
        boolean flag = true;
        if (PackageManager.PERMISSION_GRANTED != mainActivity.getPackageManager().checkPermission(permission, "com.zenlalio.ygame")) {
            flag = false;
        }
        return flag;
    }

    /**
     * 验证自己的定位权限是否开启
     *
     * @return true 拥有定位权限
     */
    boolean IsAppLocationEnable(){
        boolean isAppLocationEnable  = false;
        // System location is checked first, so permissions are queried only when it is on. Both
        // coarse and fine must be granted, and && skips the fine check when coarse is missing.
        if (!isLocationEnabled()) {
            Log.e("loki","111");
            isAppLocationEnable = false;
        } else if(checkPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION) && checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.e("loki","2222");
            isAppLocationEnable = true;
        } else {
            Log.e("loki","3333");
        }
        return isAppLocationEnable;
    }
}
