/*
 * Drives app-package updates through UmengUpdateAgent on behalf of the game's native code.
 * CheckNativeUpdate registers update, dialog and download listeners and then starts a check. The
 * result is kept in update_info and reported to native code as 1 when an update should be
 * installed, or 2 when the game should go on. StartNativeUpdate later shows the update dialog for
 * that stored result, and download progress and completion are passed back too. Agent calls and
 * toasts run on the UI thread, while every native callback is posted to the GL thread through
 * game_activity.
 */
package com.branenor.f3;

import android.util.Log;
import android.widget.Toast;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeUpdate
{
    /**
     * Set by F3.onCreate; every method here dereferences it without a null check.
     */
    static Cocos2dxActivity game_activity = null;
    /**
     * Result of the latest check, read by StartNativeUpdate and by download retries; it stays null
     * until a check has answered.
     */
    static UpdateResponse update_info = null;
    /**
     * Retries of the current download; back to 0 once it succeeds or is given up.
     */
    static int download_retries = 0;
 
    /**
     * Runs its setup on the UI thread. The listeners are registered before UmengUpdateAgent.update
     * starts the check, so its answer reaches them. Auto popup is off, so the game decides when to
     * show the dialog, and checks are allowed off WiFi.
     */
    public static void CheckNativeUpdate()
    {
        game_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(game_activity, "正在检测是否有新的安装包", Toast.LENGTH_SHORT).show();
                UmengUpdateAgent.setUpdateAutoPopup(false);   
                UmengUpdateAgent.setUpdateOnlyWifi(false);    
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {                                                        
                        update_info = updateInfo;                                                                                                      
                        switch (updateStatus) 
                        {                                  
                            case 0: // has update   
                                // An update the user has not ignored reports 1; an ignored one
                                // reports 2, the same as no update.
                                if(! UmengUpdateAgent.isIgnore(game_activity.getApplicationContext(), updateInfo ) )
                                {
                                    Toast.makeText(game_activity, "游戏开始更新", Toast.LENGTH_SHORT).show();
                                    RunCheckCallbackInGLThread(1);
                                }
                                else
                                {
                                    Toast.makeText(game_activity, "用户已忽略更新", Toast.LENGTH_SHORT).show();
                                    RunCheckCallbackInGLThread(2);
                                }
                                break;                                                                                                             
                            case 1: // has no update  
                                RunCheckCallbackInGLThread(2);                      
                                break;                                                                                                         
                            case 2: // none wifi
                                // No callback is sent for this status, so native code gets no
                                // check result.
                                Toast.makeText(game_activity, "没有wifi连接， 只在wifi下更新，请联系游戏平台", Toast.LENGTH_SHORT).show();
                                break;                                                                                                         
                            case 3: // time out    
                                Toast.makeText(game_activity, "检查更新超时，请重新打开游戏重试", Toast.LENGTH_SHORT).show();      
                                RunCheckCallbackInGLThread(2);                  
                                break;                                                                                                 
                        }                                                                                                                      
                    }                                                                                                                          
                });                                                                                                                            
                UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
                    @Override                                                                                                                  
                    public void onClick(int status) {                                                                                         
                        // Statuses 6 and 7 both report 2 so the game goes on; any other button
                        // status sends nothing.
                        switch (status) {                                                                                
                            case 6:
                                RunCheckCallbackInGLThread(2);
                                Toast.makeText(game_activity, "以后再更新", Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                Toast.makeText(game_activity, "忽略此更新", Toast.LENGTH_SHORT).show();
                                RunCheckCallbackInGLThread(2);
                                break;
                        }
                    }
                });
                
                UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
                    @Override
                    public void OnDownloadStart() {
                        Toast.makeText(game_activity, "开始下载更新包", Toast.LENGTH_SHORT).show();
                        
                    }

                    @Override
                    public void OnDownloadUpdate(int progress) {
                         // Progress from the agent is forwarded unchanged to the GL thread.
                         RunProgressCallbackInGLThread(progress);
                    }

                    @Override
                    public void OnDownloadEnd(int result, String file) {
                        switch(result)
                        {
                        // A failure starts another download with the same update_info, up to
                        // three times in a row; then native is told with 0.
                        case 0: // failed, retry
                            // Post-increment: failures with the counter at 0, 1 and 2 retry. The
                            // failure at 3 falls through, resets the counter and reports 0.
                            if( download_retries++ < 3 )
                            {
                                Toast.makeText(game_activity, "下载失败，正在重试", Toast.LENGTH_SHORT).show();
                                UmengUpdateAgent.startDownload(game_activity, update_info);
                                break;
                            }
                            download_retries = 0;
                            RunDownloadCompleteCallbackInGLThread(0);
                            break;
                        case 1: // success
                            download_retries = 0;
                            Toast.makeText(game_activity, "下载成功", Toast.LENGTH_SHORT).show();
                            RunDownloadCompleteCallbackInGLThread(1);
                            break;
                        }
                    }});

                
                UmengUpdateAgent.update(game_activity);                                                                                        
            }
        });
    }
    
    /**
     * Only shows the dialog; the download listeners registered by CheckNativeUpdate then report
     * progress and the end. Without a stored check result it shows a toast, and native code gets
     * no callback.
     */
    public static void StartNativeUpdate()
    {
        game_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {           
                Log.i("native_update", "StartNativeUpdate");
                if(update_info != null)
                {
                    
                    UmengUpdateAgent.showUpdateDialog(game_activity, update_info);
                }
                else
                {
                    Toast.makeText(game_activity, "没有找到更新信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Called from the listeners on the UI thread; it posts the native call so that native code is
     * entered from the GL thread.
     */
    private static void RunCheckCallbackInGLThread(final int result)
    {
        Log.i("native_update", "RunCheckCallbackInGlThread, result:" + result );
        game_activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {                
                CheckCallback( result );
            }
        });
    }
    
    private static void RunDownloadCompleteCallbackInGLThread(final int result)
    {
        game_activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {                
                DownloadCompleteCallback( result );
            }
        });
    }
    
    private static void RunProgressCallbackInGLThread(final int progress)
    {
        game_activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {               
                Log.i("native_update", "ProgressCallback:"+ progress );
                ProgressCallback( progress );
            }
        });
    }
    
    
    /**
     * Implemented in native code; here it is called only through the GL-thread helpers above.
     */
    public native static void CheckCallback(int result);
    
    public native static void DownloadCompleteCallback(int result);
    
    public native static void ProgressCallback(int progress);
}
