/*
 * Robolectric tests of the F3 activity's lifecycle and static bridge methods: launching, deep
 * links through JumpActivity, the intro video, sending texts, the device id and restarting.
 * ShadowF3 records native calls in a static list that is cleared before each test, so each test
 * sees only its own calls. Several tests move the main looper forward by hand so that posted work
 * and media callbacks can run.
 */
package com.branenor.f3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ShadowF3;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class F3Test
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearNativeCalls()
    {
        // The list is static and outlives a test; without this, counts such as the one in the
        // deep-link test would include earlier tests' calls.
        ShadowF3.calls.clear();
    }

    @Test
    public void startLaunchesTheGameAndSwitchesNotificationsWithIt()
    {
        // The manifest must name F3 as the launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(F3.class.getName(), launch.getComponent().getClassName());
        ActivityController<F3> controller = Robolectric.buildActivity(F3.class, launch).setup();
        F3 game = controller.get();
        // One launch must set the static instance and the game_activity fields of NativeUpdate and
        // SmsReceiver, which their static methods use.
        assertSame(game, F3.getInstance());
        assertSame(game, NativeUpdate.game_activity);
        assertSame(game, SmsReceiver.game_activity);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The Cocos2dx GL view is the first child of the content view.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);

        ShadowApplication started = shadowOf(app);
        // Launch starts NotificationServices twice, first with no id and then with the disable id;
        // pausing sends the enable id, so notifications are off only while the game is in front.
        Intent service = started.getNextStartedService();
        assertEquals(NotificationServices.class.getName(), service.getComponent().getClassName());
        assertNull(service.getStringExtra(NotificationServices.EXTRA_ID));
        assertEquals(NotificationServices.DISABLE_NOTIFY_ID, started.getNextStartedService().getStringExtra(NotificationServices.EXTRA_ID));
        controller.pause();
        assertEquals(NotificationServices.ENABLE_NOTIFY_ID, started.getNextStartedService().getStringExtra(NotificationServices.EXTRA_ID));
        // A plain launch with no link makes no native call.
        assertTrue(ShadowF3.calls.isEmpty());
    }

    private Intent jump(Uri data)
    {
        // JumpActivity must finish after passing its intent on; the next started activity is the
        // one it launched.
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
        assertTrue(jump.isFinishing());
        return shadowOf(jump).getNextStartedActivity();
    }

    @Test
    public void deepLinkReachesNativeOnce()
    {
        Uri link = Uri.parse("f3://invite?code=7");
        // The f3 scheme resolves to JumpActivity through the manifest.
        assertEquals(JumpActivity.class.getName(),
                app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, link), 0).activityInfo.name);
        Intent toGame = jump(link);
        assertEquals(F3.class.getName(), toGame.getComponent().getClassName());
        // The extra pause and resume check that the link reaches native only once, as its full
        // text.
        Robolectric.buildActivity(F3.class, toGame).setup().pause().resume();
        assertEquals(List.of("onNativeResume f3://invite?code=7"), ShadowF3.calls);

        // A jump with no data starts the game with nothing for native, so the count stays at 1.
        Robolectric.buildActivity(F3.class, jump(null)).setup();
        assertEquals(1, ShadowF3.calls.size());
    }

    @Test
    public void introVideoPlaysOverTheGameAndIsRemovedAtItsEnd()
    {
        // Every source is reported as 1000 ms long with no preparation delay, so completion comes
        // after 1000 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        F3 game = Robolectric.setupActivity(F3.class);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        F3.playVideo("intro.mp4");
        // The video view is the last child added to the decor view, so it lies above the game.
        View video = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(video instanceof VideoView);
        // At 500 ms playback is halfway and the view stays; 600 ms more takes the total to 1100
        // ms, past the end, so the view must be gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(decor.indexOfChild(video) >= 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(-1, decor.indexOfChild(video));
    }

    @Test
    public void smsIsSentAndItsResultToldToThePlayer() throws Exception
    {
        F3 game = Robolectric.setupActivity(F3.class);
        F3.SendSms("10086", "充值 6");
        // The shadow SmsManager records the send instead of sending it.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sms.getDestinationAddress());
        assertEquals("充值 6", sms.getText());

        // Firing the sent intent with RESULT_OK reaches SmsReceiver; the delivery intent is fired
        // too, but the final count of two toasts, one per send, shows it adds none.
        sms.getSentIntent().send(game, Activity.RESULT_OK, null);
        sms.getDeliveryIntent().send(game, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        // The receiver removed itself after its result, so the next SendSms must register a new
        // one.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        F3.SendSms("10086", "充值 6");
        // A code other than RESULT_OK gives the failure text.
        sms.getSentIntent().send(game, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceIdIsTheWifiMacOrEightRandomLettersAndDigits()
    {
        F3 game = Robolectric.setupActivity(F3.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Installs a WifiInfo whose MAC address the test controls.
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf(info).setMacAddress("a4:5e:60:e1:2b:09");
        assertEquals("a4:5e:60:e1:2b:09", F3.getMacAddress());
        // With no MAC the id is 8 random letters and digits, drawn again on each call, so two
        // calls differ.
        shadowOf(info).setMacAddress(null);
        String id = F3.getMacAddress();
        assertTrue(id, id.matches("[a-zA-Z0-9]{8}"));
        assertTrue(!id.equals(F3.getMacAddress()));
    }

    @Test
    public void restartSetsAnAlarmForTheLaunchThenFinishesAndExits()
    {
        F3 game = Robolectric.setupActivity(F3.class);
        // A security manager that allows everything but exit turns System.exit into an exception
        // carrying its status, so the test lives on to inspect the alarm.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            game.restartApplication();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed again so exits in later code are not blocked.
            System.setSecurityManager(null);
        }
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's pending intent must relaunch F3.
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(F3.class.getName(), launch.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }
}
