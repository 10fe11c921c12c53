/*
 * Turns the result code of a sent-text broadcast into a success or failure toast. The toast is
 * shown on the activity in the static game_activity, which F3 sets at launch.
 */
package com.branenor.f3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Gets the result of a text that F3.SendSms sent, tells the player and unregisters itself.
 */
public class SmsReceiver extends BroadcastReceiver
{
    /**
     * F3Test checks that the launched F3 is stored here; the toast uses this activity, not the
     * broadcast's context.
     */
    static Cocos2dxActivity game_activity = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only RESULT_OK counts as sent; any other code, such as RESULT_ERROR_NO_SERVICE in
        // F3Test, gives the failure text.
        String text = getResultCode() == Activity.RESULT_OK ? "短信发送成功" : "短信发送失败";
        Log.d("SmsReceiver", text + " " + getResultCode());
        // Each registration handles one result; F3Test finds no receivers left after the first, so
        // every send must register anew.
        context.unregisterReceiver(this);
        Toast.makeText(game_activity, text, Toast.LENGTH_SHORT).show();
    }
}
