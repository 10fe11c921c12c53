/*
 * Controls NotificationServices by starting it with an id extra. Each call delivers one
 * onStartCommand, and the first call creates the service.
 */
package com.branenor.f3;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class NotificationSender
{
    /**
     * No id is sent, so onStartCommand ignores this start; it serves only to create the service,
     * which begins its once-a-second check.
     */
    public static void onCreate( Activity activity )
    {
        Log.d("[RexLog]","onCreate");
        
        Intent intent = new Intent( activity, NotificationServices.class );
        activity.startService(intent);
    }

    /**
     * Sends ENABLE_NOTIFY_ID. Because onResume sends DISABLE_NOTIFY_ID, due notifications show
     * only while the activity is not in front.
     */
    public static void onPause( Activity activity )
    {
        Log.d("[RexLog]","onPause");
        
        Intent intent = new Intent( activity, NotificationServices.class );
        intent.putExtra( NotificationServices.EXTRA_ID, NotificationServices.ENABLE_NOTIFY_ID);
        activity.startService(intent);
    }
    
    public static void onResume( Activity activity )
    {
        Log.d("[RexLog]","onResume");
        
        Intent intent = new Intent( activity, NotificationServices.class );
        intent.putExtra( NotificationServices.EXTRA_ID, NotificationServices.DISABLE_NOTIFY_ID);
        activity.startService(intent);    
    }
    
    /**
     * The service takes the due time of RESTORE_ID from restore.dat, not from the time extra;
     * interval 0 makes it a one-shot notification.
     */
    public static void setRestoreTime( Activity activity, long time)
    {
        Log.d("[RexLog]","setRestoreTime");
        Intent intent = new Intent( activity, NotificationServices.class );
        intent.putExtra( NotificationServices.EXTRA_ID, NotificationServices.RESTORE_ID);
        intent.putExtra( NotificationServices.EXTRA_INFO, "赶快快去斩妖除魔吧" );
        intent.putExtra( NotificationServices.EXTRA_TIME, 2L  );       
        intent.putExtra( NotificationServices.EXTRA_TITLE, "您的体力已经满了" );
        intent.putExtra( NotificationServices.EXTRA_INTERVAL, 0L );            
        activity.startService(intent);
    }
}
