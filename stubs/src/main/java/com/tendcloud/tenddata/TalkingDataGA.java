// Stand-in for the TalkingData analytics SDK, which can't be had here: it only logs.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA
{
    public static int sPlatformType;

    public static void init(Context context, String appId, String channel)
    {
        Log.d("TalkingDataGA", "init " + appId + " " + channel + " platform " + sPlatformType);
    }

    public static void onResume(Activity activity)
    {
        Log.d("TalkingDataGA", "onResume");
    }

    public static void onPause(Activity activity)
    {
        Log.d("TalkingDataGA", "onPause");
    }
}
