/*
 * Robolectric tests of NativeUpdate against the stub update agent. Each test serves a properties
 * file from a temporary folder, named by the umeng.update.url property. It then calls
 * CheckNativeUpdate or StartNativeUpdate and reads the native callbacks that ShadowNativeUpdate
 * records as strings. The agent works on its own threads and posts back to the main looper, so
 * await runs posted tasks until the expected callback appears.
 */
package com.branenor.f3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.ShadowNativeUpdate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeUpdateTest
{
    /**
     * Toast for a check that got no answer: the agent's status 3, which both a missing file and a
     * missing URL produce.
     */
    private static final String TIME_OUT = "检查更新超时，请重新打开游戏重试";

    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    /**
     * The same static list the shadow appends to; it is cleared before each test.
     */
    private final List<String> calls = ShadowNativeUpdate.calls;
    private File apk;
    private F3 game;

    @Before
    public void startTheGame()
    {
        calls.clear();
        // update_info is static and would otherwise carry an earlier test's check into
        // StartNativeUpdate.
        NativeUpdate.update_info = null;
        game = Robolectric.setupActivity(F3.class);
        // Only a path: a test writes the file when it wants the download to succeed, and until
        // then the download fails for lack of it.
        apk = new File(server.getRoot(), "f3-1.1.apk");
    }

    @After
    public void stopServing()
    {
        // Without this, a later test that expects no server would still find the last served file.
        System.clearProperty("umeng.update.url");
    }

    private void serve(int versionCode) throws Exception
    {
        File served = server.newFile();
        // One key per line; path is the file URL of apk, which the agent downloads from.
        Files.writeString(served.toPath(), "version_code=" + versionCode + "\nversion=1.1\nupdate_log=新关卡\npath=" + apk.toURI() + "\n");
        System.setProperty("umeng.update.url", served.toURI().toString());
    }

    /** Lets the UI thread run what the update agent's threads post, a task at a time, until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException
    {
        ShadowLooper looper = shadowOf(getMainLooper());
        // 500 rounds, with 10 ms sleeps while idle, bound the wait at about 5 seconds before
        // failing.
        for( int i = 0; i < 500; i++ )
        {
            // The agent's threads post from off the UI thread, so an idle looper means wait for
            // them, not give up.
            if( looper.isIdle() )
            {
                Thread.sleep(10);
            }
            else
            {
                // One task at a time so the condition is checked between tasks and later posts are
                // left for a later step.
                looper.runOneTask();
            }
            if( condition.getAsBoolean() )
            {
                return;
            }
        }
        fail("still waiting; native got " + calls);
    }

    private void check(String toast, String callback) throws InterruptedException
    {
        NativeUpdate.CheckNativeUpdate();
        await(() -> calls.contains(callback));
        // The check's toast must have been shown by the time its callback arrives.
        assertTrue(ShadowToast.showedToast(toast));
        // Clears calls so the test's next assertions see only what follows.
        calls.clear();
    }

    private void choose(int button) throws InterruptedException
    {
        NativeUpdate.StartNativeUpdate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新关卡", shadowOf(dialog).getMessage().toString());
        // Lets pending UI tasks run before the click.
        shadowOf(getMainLooper()).idle();
        dialog.getButton(button).performClick();
        // Runs one posted task after the click; the later and ignore tests expect CheckCallback 2
        // in calls straight after this.
        shadowOf(getMainLooper()).runOneTask();
    }

    @Test
    public void aNewerPackageIsCheckedShownAndDownloaded() throws Exception
    {
        // 20000 bytes with a non-zero last byte, so a short copy would fail the byte comparison.
        byte[] bytes = new byte[20000];
        bytes[19999] = 7;
        Files.write(apk.toPath(), bytes);
        serve(2);
        check("游戏开始更新", "CheckCallback 1");
        choose(DialogInterface.BUTTON_POSITIVE);
        await(() -> calls.contains("DownloadCompleteCallback 1"));
        // 8192-byte reads of 20000 bytes give 8192*100/20000 = 40 and 16384*100/20000 = 81 (81.92
        // cut down), then 100; each is sent because the percent changes on every read, and the
        // download start reports nothing to native.
        assertEquals(List.of("ProgressCallback 40", "ProgressCallback 81", "ProgressCallback 100", "DownloadCompleteCallback 1"), calls);
        // The download lands in the cache directory under the package's own file name.
        assertArrayEquals(bytes, Files.readAllBytes(new File(game.getCacheDir(), apk.getName()).toPath()));
    }

    @Test
    public void noNewerPackageOrNoServerLetsTheGameGoOn() throws Exception
    {
        // The other tests treat code 2 as newer than the installed version, and this one treats
        // code 1 as not newer; the result maps to CheckCallback 2, so the game goes on.
        serve(1);
        check("正在检测是否有新的安装包", "CheckCallback 2");
        assertFalse(ShadowToast.showedToast(TIME_OUT));
        // A URL to a missing file fails the read, which the agent reports as a time-out.
        System.setProperty("umeng.update.url", new File(server.getRoot(), "gone").toURI().toString());
        check(TIME_OUT, "CheckCallback 2");
        // With no property at all the URL cannot be built, which is also a time-out.
        System.clearProperty("umeng.update.url");
        // Resets the toasts so the time-out toast must come from this third check.
        ShadowToast.reset();
        check(TIME_OUT, "CheckCallback 2");
    }

    @Test
    public void laterOrIgnoreLetsTheGameGoOnAndIgnoreIsRemembered() throws Exception
    {
        serve(2);
        check("游戏开始更新", "CheckCallback 1");
        // Later and ignore both give CheckCallback 2, so the game goes on either way.
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("CheckCallback 2"), calls);
        calls.clear();
        // update_info is still set from the first check, so the dialog can be shown again without
        // a new check.
        choose(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("CheckCallback 2"), calls);
        calls.clear();
        // The ignored version is remembered in the agent's preferences, so the next check reports
        // it as ignored.
        check("用户已忽略更新", "CheckCallback 2");
    }

    @Test
    public void startBeforeACheckHasReturnedOnlyToasts()
    {
        NativeUpdate.StartNativeUpdate();
        // No check has run, so there is no update information to show.
        assertEquals("没有找到更新信息", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aFailedDownloadIsRetriedThreeTimesAtMostThenNativeIsTold() throws Exception
    {
        // The package file is not written yet, so the first download fails.
        serve(2);
        check("游戏开始更新", "CheckCallback 1");
        choose(DialogInterface.BUTTON_POSITIVE);
        await(() -> calls.contains("DownloadCompleteCallback 0"));
        // Native sees only the failed result, with no progress.
        assertEquals(List.of("DownloadCompleteCallback 0"), calls);
        calls.clear();
        ShadowToast.reset();
        // A second try of the update shows the retry toast while native is told nothing.
        choose(DialogInterface.BUTTON_POSITIVE);
        await(() -> ShadowToast.showedToast("下载失败，正在重试"));
        assertTrue(calls.isEmpty());
        // Writing the package now lets a later retry succeed.
        Files.write(apk.toPath(), new byte[100]);
        await(() -> calls.contains("DownloadCompleteCallback 1"));
    }
}
