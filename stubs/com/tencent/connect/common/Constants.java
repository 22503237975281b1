// Stand-in for Tencent's QQ open SDK, which is not served here: the request codes of QQ's activities.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 11102;
    public static final int REQUEST_QQ_SHARE = 11103;
    public static final int REQUEST_QZONE_SHARE = 11104;
}
