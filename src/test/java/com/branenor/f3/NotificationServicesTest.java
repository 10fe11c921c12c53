/*
 * Robolectric tests of NotificationServices, driven by hand: the service is built once, and
 * deliver passes each intent the app started to its onStartCommand. The game's launch and pause
 * send the disable and enable requests. NotificationSender.setRestoreTime sends the full-strength
 * request, and the service reads the full-strength time from restore.dat. Tests move the main
 * looper forward, then look up the notification by its id.
 */
package com.branenor.f3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private NotificationServices service;
    private ActivityController<F3> game;

    @Before
    public void startTheGameAndItsService()
    {
        // Created but never started by Robolectric; intents reach it only through deliver.
        service = Robolectric.buildService(NotificationServices.class).create().get();
        game = Robolectric.buildActivity(F3.class).setup();
        // Takes in the launch's requests, which disable notifications while the game is in front.
        deliver();
    }

    /** Hands the service what NotificationSender sent it. */
    private void deliver()
    {
        // Drains the started services in order, so a disable followed by an enable leaves the
        // enable in effect.
        for( Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
        {
            // The same flags and start id for every intent; the tests don't vary them.
            service.onStartCommand(intent, 0, 1);
        }
    }

    private void restoreAt(String time) throws IOException
    {
        // restore.dat holds the full-strength time as the text of epoch milliseconds; the tests
        // also write an empty file, meaning no time.
        try( FileOutputStream out = app.openFileOutput("restore.dat", Context.MODE_PRIVATE) )
        {
            out.write(time.getBytes());
        }
    }

    private Notification shown(int id)
    {
        // Two seconds of main-looper time lets the service's timed work run before the lookup.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(notifications).getNotification(id);
    }

    private void setRestoreTime()
    {
        NotificationSender.setRestoreTime(game.get(), 0);
        deliver();
    }

    @Test
    public void fullStrengthIsShownWhileTheGameIsPaused() throws IOException
    {
        // A time one second past means strength is already full.
        restoreAt(Long.toString(System.currentTimeMillis() - 1000));
        // Pausing first delivers the enable request ahead of the full-strength one.
        game.pause();
        setRestoreTime();
        Notification notification = shown(2);
        assertEquals("您的体力已经满了", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("赶快快去斩妖除魔吧", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens F3.
        assertEquals(F3.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Once the notice is shown, the stored time is cleared.
        assertEquals(0, app.getFileStreamPath("restore.dat").length());
    }

    @Test
    public void nothingIsShownWhileTheGameRunsOrBeforeTheTime() throws IOException
    {
        restoreAt(Long.toString(System.currentTimeMillis() - 1000));
        // While the game is in front, notifications are off and nothing shows.
        setRestoreTime();
        assertNull(shown(2));
        game.pause();
        // The enable request from the pause lets the pending notice show without another
        // setRestoreTime.
        deliver();
        assertEquals("您的体力已经满了", shown(2).extras.getString(Notification.EXTRA_TITLE));

        notifications.cancelAll();
        // An empty file shows nothing and a time one minute ahead shows nothing yet; rewriting it
        // to a past time shows the notice with no new request.
        restoreAt("");
        setRestoreTime();
        assertNull(shown(2));
        restoreAt(Long.toString(System.currentTimeMillis() + 60000));
        assertNull(shown(2));
        restoreAt(Long.toString(System.currentTimeMillis() - 1));
        assertEquals("赶快快去斩妖除魔吧", shown(2).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aRequestWithAnIntervalComesAgainAfterIt() throws InterruptedException
    {
        game.pause();
        deliver();
        // A request for id 5 whose time passed 500 ms ago, repeating every 1500 ms.
        service.onStartCommand(new Intent().putExtra(NotificationServices.EXTRA_ID, "5")
                .putExtra(NotificationServices.EXTRA_TIME, System.currentTimeMillis() - 500)
                .putExtra(NotificationServices.EXTRA_INTERVAL, 1500L)
                .putExtra(NotificationServices.EXTRA_TITLE, "活动").putExtra(NotificationServices.EXTRA_INFO, "开始了"), 0, 1);
        // Shown at once because its time has passed.
        assertEquals("活动", shown(5).extras.getString(Notification.EXTRA_TITLE));
        notifications.cancelAll();
        // Straight after cancelling, the repeat is not due yet.
        assertNull(shown(5));
        // The repeat is due 1500 ms after the first time, about 1000 ms after the request, so 1100
        // ms of real sleep puts the clock past it.
        Thread.sleep(1100);
        assertEquals("开始了", shown(5).extras.getString(Notification.EXTRA_TEXT));
    }
}
