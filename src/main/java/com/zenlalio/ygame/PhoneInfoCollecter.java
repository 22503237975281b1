/*
 * Gathers device facts for the Unity side and offers small helpers that act on the activity stored
 * by Init, so Init must run before the other public methods. ReqPhoneInfo builds a string table of
 * locale, country, model and screen-cutout data, then sends it through MainActivity.SendToUnity.
 * It tries the vendor cutout probes in a fixed order. DynamicGetPhoneInfo answers keyed queries
 * through the same channel. The probes use reflection or a system dimen, and any exception makes
 * them report false or zero.
 */
package com.zenlalio.ygame;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

public class PhoneInfoCollecter {
    /**
     * Set only by Init. ReqPhoneInfo and DynamicGetPhoneInfo cast it to MainActivity, so any other
     * Activity type fails with ClassCastException when a result is sent.
     */
    private Activity mainActivity;
    /**
     * Argument passed to FtFeature.isFeatureSupport by hasNotchInScreen_Vivo.
     */
    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽
    private static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角

    public void Init(Activity ac){
        mainActivity = ac;
    }

    /**
     * Maps null to the empty string because Hashtable.put throws on a null value; deviceModel goes
     * through it.
     */
    private String validate(String str) {
        if (str == null)
            return "";
        return str;
    }

    public void ReqPhoneInfo() {
        // languageName is the resource configuration locale's toString, for example zh_CN, while
        // countryName comes from the JVM default locale, for example CN.
        String systemLanguage = mainActivity.getResources().getConfiguration().locale.toString();
        String countryCode = Locale.getDefault().getCountry();
        String phoneModel = Build.MODEL;
        Hashtable<String,String> dict = new Hashtable<>();
        dict.put("languageName", systemLanguage);
        dict.put("countryName", countryCode);
        dict.put("deviceModel", validate(phoneModel));

        // Stays "0" unless the huawei or xiaomi branch measures a height; the oppo and vivo
        // branches only write the brand tag.
        String notchHeight = "0";
        // The probes run in this order and the first one reporting a cutout wins, so at most one
        // notchWithDeviceBrand entry is written; with no match the key is absent.
        if(hasNotchInScreenAtOPPO(mainActivity)){
            dict.put("notchWithDeviceBrand", "oppo");
        }
        else if(hasNotchInScreen_huawei(mainActivity)){
            dict.put("notchWithDeviceBrand", "huawei");
            // Index 1 of the size array is the height; when the lookup fails the array stays {0,
            // 0}, giving "0".
            notchHeight = "" + getNotchSize_huawei(mainActivity)[1];
        }
        else if(hasNotchInScreen_Xiaomi(mainActivity)){
            dict.put("notchWithDeviceBrand", "xiaomi");
            notchHeight = "" + getNotchSize_xiaomi(mainActivity);
        }
        else if(hasNotchInScreen_Vivo(mainActivity)){
            dict.put("notchWithDeviceBrand", "vivo");
        }

        // Written for every device, so the receiver can always read notchHeight.
        dict.put("notchHeight", notchHeight);

        ((MainActivity) mainActivity).SendToUnity(MainActivity.ActionType.Ret_PhoneInfo, dict);
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "text".
     */
    public void CopyTextToClipboard(String text) {
        ClipboardManager myClipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("text", text);
        myClipboard.setPrimaryClip(clip);

    }

    public void ScanFile(String strPath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(strPath));
        intent.setData(uri);
        mainActivity.sendBroadcast(intent);
    }
	
	/***************************** OPPO 刘海判断api开始 ********************/
	//OPPO主要通过   context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism") 返回true/false 来判断是否有刘海或者打孔屏
    public static boolean hasNotchInScreenAtOPPO(Context context) {
		// Returns false on any device that does not declare this feature flag; no reflection is
		// involved.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}
	
    //华为通过反射   com.huawei.android.util.HwNotchSizeUtil#hasNotchInScreen  返回true/false。刘海尺寸   getNotchSize    返回尺寸数组
    private static boolean hasNotchInScreen_huawei(Context context) {
        // Loads the class through the app's class loader and calls its no-arg method, passing the
        // class as receiver, which invoke ignores for a static method. A Boolean true matches the
        // case-insensitive "TRUE" test; anything else, or any exception, leaves ret false through
        // the finally return.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Object obj = get.invoke(HwNotchSizeUtil);
            if(obj != null)
            {
                if (obj.toString().toUpperCase().equals("TRUE"))
                    ret = true;
                else
                    ret = false;
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }
	
	//小米通过反射  android.os.SystemProperties 类的  get(String)  实现
    private static boolean hasNotchInScreen_Xiaomi(Context context) {
        // Reads ro.miui.notch through SystemProperties.get(String). Only the exact string "1"
        // counts as a cutout; an empty property or any reflection failure gives false.
        boolean result = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class systemPro = classLoader.loadClass("android.os.SystemProperties");
            Method get = systemPro.getMethod("get", String.class);
            Object obj = get.invoke(systemPro, "ro.miui.notch");
            if(obj != null)
            {
                if ("1".equals(obj))
                    result = true;
                else
                    result = false;
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } finally {
            return result;
        }
    }
	
	//Vivo通过反射 android.util.FtFeature 类的 isFeatureSupport(int) Method实现
    private static boolean hasNotchInScreen_Vivo(Context context) {
        // Same reflection pattern as hasNotchInScreen_huawei, calling isFeatureSupport with
        // NOTCH_IN_SCREEN_VIVO. A Boolean true gives true; any other result or exception gives
        // false.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            Object obj = get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            if(obj != null)
            {
                if (obj.toString().toUpperCase().equals("TRUE"))
                    ret = true;
                else
                    ret = false;
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }
	
	private static int[] getNotchSize_huawei(Context context) {
       // Returned when the class or method is missing or invoke throws, because the finally block
       // returns whatever ret holds.
       int[] ret = new int[]{0/*width*/, 0/*height*/};
       try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[])get.invoke(HwNotchSizeUtil);
       } catch (ClassNotFoundException e) {
       } catch (NoSuchMethodException e) {
       } catch (Exception e) {
       } finally {
            return ret;
       }
    }
	
    /**
     * Pixel size of the system dimen "notch_height". It is 0 when the resource does not exist or
     * the lookup throws.
     */
    private static int getNotchSize_xiaomi(Context context) {
        int ret = 0;
        try {
            // getIdentifier returns 0 when no such dimen exists, so the > 0 check skips the pixel
            // lookup in that case.
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                ret = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        } finally {
            return ret;
        }
    }

    /***********************************  OPPO 刘海判断api结束 ********************/

    public void DynamicGetPhoneInfo(String param){
        // Requests join a key and an argument with "char_". For example,
        // "hasPermissionchar_android.permission.CAMERA" splits into ["hasPermission",
        // "android.permission.CAMERA"]. An empty string or any other key sends nothing.
        if(!param.isEmpty()){
            String[] params = param.split("char_");
            String paramKey = params[0];
            switch (paramKey){
                case "hasPermission":
                    // params[1] must exist, so a hasPermission request without a "char_" argument
                    // throws ArrayIndexOutOfBoundsException.
                    boolean hasPermission = checkPermission(params[1]);
                    Hashtable<String,String> dict = new Hashtable<>();
                    // The answer goes back as the string "true" or "false", not as a boolean.
                    dict.put("hasPermission", hasPermission ? "true" : "false");
                    ((MainActivity) mainActivity).SendToUnity(MainActivity.ActionType.RetDynamicPhoneInfo, dict);
                    break;
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true without a check.
     * From API 23 on it returns true only when checkSelfPermission reports PERMISSION_GRANTED.
     */
    public boolean checkPermission(String permissionName) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(mainActivity, permissionName);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return result;
    }
}
