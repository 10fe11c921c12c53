// Stand-in for the channel SDK, which can't be had here: it only logs.
package com.branenor.allsdk.allmethod;

import android.app.Activity;
import android.util.Log;

public class PublicSdkMethod
{
    private static final PublicSdkMethod instance = new PublicSdkMethod();

    public static PublicSdkMethod getInstance()
    {
        return instance;
    }

    public void sdkInit(Activity activity)
    {
        Log.d("PublicSdkMethod", "sdkInit " + activity.getClass().getName());
    }
}
