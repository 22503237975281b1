/*
 * Integer and string constants shared by the intent that starts a platform activity such as
 * QQActivity and by the result table it sends back.
 */
package com.zenlalio.ygame;

public class PlatformInfo
{
    /**
     * Values of the op extra read in QQActivity.onCreate; any other value starts nothing.
     */
    public interface PlatformOP
    {
        final static int Login          = 1;
        final static int Share           = 2;
        /**
         * The result code for every platform activity's result, whether it succeeded or failed.
         */
        final static int Useless         = 1000;
    }

    /**
     * Values of the platformID extra. QQActivity shares only for qq (3) and qzone (4), and it
     * echoes the received number back in its result table.
     */
    public interface PlatformType
    {
        final static int wechat        = 1;
        final static int wechatMoment  = 2;
        final static int qq            = 3;
        final static int qzone         = 4;
        final static int sinaweibo     = 5;
        final static int facebook      = 6;
        final static int facebookMessenger = 7;
        final static int line          = 8;
        final static int kakaoTalk     = 9;
        final static int kakaoStory     = 10;
        final static int twitter        = 11;
        final static int instagram      = 12;
        final static int vkontakte = 13;
        final static int WhatsApp = 14;
    }

    /**
     * Extra keys of the launching intent; platformID also keys the id inside the returned table.
     */
    public interface PlatformOPKey
    {
        final static String op = "op";
        final static String platformID = "platformID";
        final static String imagePath = "imagePath";
    }


}
