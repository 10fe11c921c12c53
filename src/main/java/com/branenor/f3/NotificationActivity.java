/*
 * Activity that only logs its creation and calls super; it sets no content and starts nothing.
 */
package com.branenor.f3;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NotificationActivity extends Activity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d("[RexLog]","NotificationActivity.onCreate");
        super.onCreate(savedInstanceState); 
    }

}
