/*
 * Hosts the Cocos2d-x Lua game. The static block loads the cocos2dlua native library. onCreate
 * keeps the activity in the static instance, hands it to NativeUpdate, SmsReceiver and the SDKs,
 * and starts the notification service. getMacAddress and SendSms use instance without a null
 * check, so onCreate must have run first; playVideo does nothing until then. Videos are laid over
 * the game in the window's decor view and removed when they report their end. onResume passes a
 * data extra to native code once, and pause and resume switch background notifications on and off.
 */
package com.branenor.f3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.ViewGroup;

import cn.sharesdk.ShareSDKUtils;

import com.tendcloud.tenddata.TalkingDataGA;
import com.branenor.allsdk.allmethod.PublicSdkMethod;

import java.io.IOException;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class F3 extends Cocos2dxActivity implements VideoView.OnFinishListener
{

	VideoView videoView;
	ViewGroup group;
    /**
     * Set in onCreate and never cleared here, so it points to the most recently created activity.
     */
    static F3 instance;
    public static F3 getInstance()
    {
        return instance;
    }

    public static Object getObje() {
    	return instance;
    }

    /**
     * Restarts the app by letting AlarmManager relaunch it. The launch intent fires 100 ms later
     * on wall-clock time, then the activity finishes and System.exit ends the process. The alarm
     * must be set before exit, because nothing left in this process can start the app again.
     */
    public void restartApplication()
	{
		Log.d("[Update Retry]", "Restart App");
		Log.d("[Update Retry]", getPackageName());
		Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(instance, mPendingIntentId, mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		 finish();
		System.exit(0);
	}

    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.d("[RexLog]", "F3 onCreate");
        super.onCreate(savedInstanceState);
        // Assigned before the helpers below are wired, so the static entry points work from here
        // on.
        instance = this;
        this.group = (ViewGroup) getWindow().getDecorView();
        ShareSDKUtils.SetActivity(this);
        ShareSDKUtils.prepare();
        NativeUpdate.game_activity = this;
        SmsReceiver.game_activity = this;
        PublicSdkMethod.getInstance().sdkInit(this);
		TalkingDataGA.sPlatformType = 1;
		TalkingDataGA.init( this, "YOUR_TALKINGDATA_APP_ID", "mobile_mm");
		NotificationSender.onCreate(this);

    }

    /**
     * Implemented in the native library; it receives the string that JumpActivity put in the data
     * extra.
     */
    public native static void onNativeResume(String data);

    /**
     * Creates a fresh VideoView for the asset, registers this activity for its finish callback and
     * adds it to the decor view. It must run on the UI thread, which playVideo ensures.
     */
    private void setVideo(String videoName) {
		Log.i("", "name=" + videoName);
		videoView = new VideoView(this);
		videoView.setOnFinishListener(this);
		 try {
			 AssetFileDescriptor afd = getAssets().openFd(videoName);
			 videoView.setVideo(afd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		group.addView(videoView);
		videoView.setZOrderMediaOverlay(true);
	}

    /**
     * Switches to the UI thread because the view hierarchy can only be changed there.
     */
    public static void playVideo(final String name) {
    	if( instance != null )
    	{
    			F3.instance.runOnUiThread(new Runnable(){
					public void run() {
							F3.instance.setVideo(name);
					}
				});
    	}
	}
    /**
     * Sent results go to SmsReceiver, and delivery results are only logged. Both PendingIntents
     * use request code 0 and no flags, so repeated sends reuse the same broadcast intents. Each
     * receiver unregisters itself once its result has come.
     */
    public static void SendSms(String num, String msg) {
    	Log.d("SmsSend: num= " ,num + "msg= " + msg );   

    	final Context con = F3.getInstance();

        final String SENT_SMS_ACTION = "SENT_SMS_ACTION";   

        final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);   

        PendingIntent deliverPI = PendingIntent.getBroadcast(con, 0,deliverIntent, 0);
        
        Intent sentIntent = new Intent(SENT_SMS_ACTION);   

        PendingIntent sentPI = PendingIntent.getBroadcast(con, 0,sentIntent, 0);

        con.registerReceiver(new SmsReceiver(),new IntentFilter(SENT_SMS_ACTION));

        con.registerReceiver( new BroadcastReceiver() {   
            @Override   
            public void onReceive(Context _context, Intent _intent) {   
            	Log.d("SmsReceiver: ", "RESULT_OK" );
            	// Unregistered first, so each delivery report removes this one-shot receiver
            	// whatever its result code.
            	_context.unregisterReceiver(this);
                switch (getResultCode()) {   
                case Activity.RESULT_OK:   
                    Log.d("====>", "RESULT_OK");   
                    break;   

                case Activity.RESULT_CANCELED:   
                    Log.d("=====>", "RESULT_CANCELED");   
                    break;   
                default:   
                }   
            }   
        },new IntentFilter(DELIVERED_SMS_ACTION));   

        SmsManager smsm = SmsManager.getDefault();   
        // A null service center means the default one is used; sentPI and deliverPI fire the two
        // broadcasts registered above.
        smsm.sendTextMessage(num, null, msg, sentPI,deliverPI );   
    }

    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        return new LuaGLSurfaceView(this);
    }

	/**
	 * Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
	 */
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Called by the video view when playback ends; removing it shows the game again.
	 */
	public void onVideoFinish() {
		group.removeView(videoView);
		videoView=null;
	}

	public static void setAlias(String alias) {
	}

    @Override
    protected void onResume() {
    	Log.d("[RexLog]", "F3 onResume");
		Intent intent = getIntent();
    	final String data = intent.getStringExtra("data");
    	if( data != null )
    	{
    		Log.d("[RexLog]", data);
    		onNativeResume(data);
    		// Removed after forwarding, so a later resume with the same intent does not send the
    		// data again.
    		intent.removeExtra("data");
    	}

        super.onResume();
        // Resuming disables the service's notifications and pausing enables them, so they only
        // appear while the game is in the background.
        NotificationSender.onResume(this);
        TalkingDataGA.onResume( this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        NotificationSender.onPause(this);
        TalkingDataGA.onPause(this);
    }

    //获取mac地址
    public static String getMacAddress(){
        Log.i("", "getMacAddress");
        String macAddress= null;
        F3 game_activity = F3.getInstance();
        WifiManager wifiManager = (WifiManager) game_activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        macAddress = wifiInfo.getMacAddress();
        // When WiFi reports no MAC, an 8-character string is drawn from the 62 letters and digits.
        // It is not stored, so each such call returns a different value.
        if (null == macAddress) {
        	Log.e("获取android mac地址失败","00000000");
        	String tmp = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            Random rand = new Random();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 8; i++) {
                // rand.nextInt(62)返回一个随机数，范围在[0,62)
                int num = rand.nextInt(62);
                sb.append(tmp.charAt(num));
            }
            macAddress=sb.toString();
            Log.i("", "生成随机字符串: " + macAddress);
        }
        else
        {
        	Log.i("", "获取android mac地址: " + macAddress);
        }

        return macAddress;
    }

    static {
    	 // Runs when the class is initialised, before any native method of F3 can be called.
    	 System.loadLibrary("cocos2dlua");
    }
}
