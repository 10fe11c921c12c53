/*
 * Keeps pending notifications in a map keyed by numeric id string and shows them when due. Each
 * start command either switches showing off or on with DISABLE_NOTIFY_ID and ENABLE_NOTIFY_ID, or
 * stores a request; the morning call is timed to the next midnight UTC. A runnable on the main
 * looper checks the map once a second. It posts each due entry as a notification that opens F3,
 * then repeats or drops it. onStartCommand and the check both run on the main thread, so the map
 * and flags are not shared across threads.
 */
package com.branenor.f3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class NotificationServices extends Service
{
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_INFO = "info";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_INTERVAL = "interval";
    
    public static final String MONRING_CALL_ID = "1";    
    public static final String RESTORE_ID = "2";
    public static final String DISABLE_NOTIFY_ID = "3";
    public static final String ENABLE_NOTIFY_ID = "4";
    
    private Context context;
    private final Messenger messenger = new Messenger(new IncomingHandler());
    
    /**
     * isRun lets the loop stop itself after onDestroy. isDisable pauses showing without stopping
     * the loop, so due entries stay in the map until showing is enabled again.
     */
    private boolean isRun = false;
    private boolean isDisable = false;
    
    /**
     * One pending request. time is the due wall-clock time in ms, and 0 or less means never due.
     * interval is the ms before it repeats, with 0 meaning one-shot. title and info are null when
     * their extras are missing.
     */
    class NotificationInfo
    {
        public long time = 0;
        public long interval = 0;
        public String info = "";
        public String title = "";
        public NotificationInfo(long time, String title, String info, long interval)
        {
            this.time = time;
            this.info = info;
            this.title = title;
            this.interval = interval;
        }
    }
    
    /**
     * Keyed by id, so a new request with an existing id replaces the pending one.
     */
    private Map<String, NotificationInfo> map = new HashMap<String, NotificationInfo>();

    /**
     * Runs about once a second while the service lives and shows the requests whose time has come.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick reposts itself, so the single post in onCreate starts the loop; once isRun is
     * false it returns without reposting and the loop ends.
     */
    private final Runnable check = new Runnable()
    {
        public void run()
        {
            if( !isRun )
            {
                return;
            }
            if( !isDisable )
            {
                showDue( System.currentTimeMillis() );
            }
            handler.postDelayed( this, 1000 );
        }
    };

    /**
     * A RESTORE_ID request is due at the time in restore.dat, which is cleared once it is shown.
     * A shown request is dropped, or with an interval above 0 comes again after it.
     */
    private void showDue( long now )
    {
        Iterator<Map.Entry<String, NotificationInfo>> it = map.entrySet().iterator();
        while( it.hasNext() )
        {
            Map.Entry<String, NotificationInfo> entry = it.next();
            String id = entry.getKey();
            NotificationInfo info = entry.getValue();
            // For RESTORE_ID the stored time is ignored and restore.dat is read again on every
            // tick.
            long time = id.equals(RESTORE_ID) ? getRestoreTime() : info.time;
            if( time <= 0 || time > now )
            {
                continue;
            }
            Notify( id, info.title, info.info, now );
            if( id.equals(RESTORE_ID) )
            {
                clearRestoreTime();
            }
            if( info.interval > 0 )
            {
                // Counted from the due time, not from now: shown at 10000 with interval 60000, it
                // is next due at 70000.
                info.time = time + info.interval;
            }
            else
            {
                // Removed through the iterator, since removing through the map during iteration
                // would throw ConcurrentModificationException.
                it.remove();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
      
    }
    
    @Override  
    public void onCreate() {  
        Log.d("[NotificationServices]","onCreate");
        
        super.onCreate();  
        context = this;
        isRun = true;
        handler.post( check );
    } 
    
    @Override
    public void onDestroy() 
    {  
        Log.d("NotificationServices","onDestroy");
        isRun = false;
        super.onDestroy();
    }   
    
    /**
     * offset and morning_offset cancel out, so this is the next midnight UTC in ms. For example,
     * now 90000 s gives (90000 + 86400) / 86400 = 2 days, which is 172800 s or 172800000 ms. At an
     * exact midnight it gives the following one.
     */
    private long getMorningTime()
    {
        long offset = 8 * 3600;
        long morning_offset = 8 * 3600;
        long now = System.currentTimeMillis() / 1000;        
        return (now + morning_offset - offset + 86400) / 86400 * 86400 * 1000;
    }
    
    /**
     * Reads the whole of restore.dat as a UTF-8 number of ms. An empty file gives 0, which showDue
     * treats as not due. A missing file, or text that fails to parse, also gives 0 and empties the
     * file.
     */
    private long getRestoreTime()
    {
        long time = 0;  
        try
        {
            FileInputStream fin = openFileInput("restore.dat");    
            int length = fin.available();    
            byte [] buffer = new byte[length]; 
            fin.read(buffer);    
            String res = EncodingUtils.getString(buffer, "UTF-8");  
            fin.close();
            if( res.equals("") == false )
            {
                time = Long.parseLong( res );
            }
        }
        catch (Exception e)
        {
            Log.w("[NotificationServices]","open file failed!");
            clearRestoreTime();
        }             
        return time;
    }
    
    /**
     * Opening with MODE_PRIVATE creates or truncates restore.dat; writing nothing leaves it empty,
     * so the next read yields 0.
     */
    private void clearRestoreTime()
    {
        try
        {
            FileOutputStream fout = openFileOutput("restore.dat", Context.MODE_PRIVATE);            
            String data = "";
            byte [] bytes = data.getBytes();
            fout.write(bytes); 
            fout.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Receives messages sent through the bound messenger and only logs them.
     */
    class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {
            Log.d("IncomingHandler","handleMessage");
            super.handleMessage(msg);
        }             
    }
    
    /**
     * id must be a numeric string because it becomes the notification id; posting again with the
     * same id replaces the earlier notification. Tapping opens F3 as the launcher would, and
     * auto-cancel then removes it.
     */
    private void Notify( String id, String title, String infomation, long time )
    {
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, title, time );
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName("com.branenor.f3","com.branenor.f3.F3"));
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED ); 
        // Request code 0 and no flags, so each notification gets the same PendingIntent for this
        // launch intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
           
        notification.defaults = Notification.DEFAULT_SOUND;         
        notification.setLatestEventInfo(context, title, infomation, pendingIntent);
        notificationManager.notify( Integer.parseInt(id) , notification);
    }
    
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        Log.d("[NotificationServices]","onStartCommand");
        // A sticky service that the system restarts gets a null intent, which is ignored here.
        if( intent == null )
        {
            return Service.START_STICKY;  
        }
        
        String id = intent.getStringExtra( EXTRA_ID ) ; 
        if( id == null )
        {
            return Service.START_STICKY;  
        }
        if( id.isEmpty() )
        {
            Log.e("[NotificationServices]","onStartCommand opcode invaild");
            return Service.START_STICKY;  
        }
        
        if( id.equals(DISABLE_NOTIFY_ID) )
        {   
            Log.d("[NotificationServices]","set disable");          
            this.isDisable = true;
        }
        else if( id.equals(ENABLE_NOTIFY_ID) )
        {
            Log.d("[NotificationServices]","set enable");
            this.isDisable = false;
        }
        else
        {
            Log.d("[NotificationServices]","onStartCommand id:" + id);         
            // The morning call is due next morning; other ids take their time extra.
            NotificationInfo info = new NotificationInfo( id.equals(MONRING_CALL_ID) ? getMorningTime() : intent.getLongExtra( EXTRA_TIME, 0 ),
                               intent.getStringExtra( EXTRA_TITLE ),                             
                               intent.getStringExtra( EXTRA_INFO ),
                               intent.getLongExtra( EXTRA_INTERVAL, 0) );
            // Stored until due: the check started in onCreate shows it then.
            map.put( id,info );
        }
       
        return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);  
    }
}
