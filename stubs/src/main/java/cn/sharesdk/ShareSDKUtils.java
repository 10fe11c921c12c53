// Stand-in for ShareSDK's set-up calls, which can't be had here: they only log.
package cn.sharesdk;

import android.app.Activity;
import android.util.Log;

public class ShareSDKUtils
{
    public static void SetActivity(Activity activity)
    {
        Log.d("ShareSDK", "SetActivity " + activity.getClass().getName());
    }

    public static void prepare()
    {
        Log.d("ShareSDK", "prepare");
    }
}
