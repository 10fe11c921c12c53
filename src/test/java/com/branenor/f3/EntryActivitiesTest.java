/*
 * Robolectric tests for two entry activities. WXEntryActivity is started once for each WeChat
 * command, passed in the stub handler's intent extra, and must finish. NotificationActivity must
 * log its creation. Assertions compare the messages logged under a tag.
 */
package com.branenor.f3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.branenor.battleofguess.wxapi.WXEntryActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EntryActivitiesTest
{
    private static List<String> logs(String tag)
    {
        // Keeps only the message text, in logging order, so a test can compare whole lists.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static boolean wechat(int command)
    {
        Intent request = new Intent().putExtra(WechatHandlerActivity.EXTRA_COMMAND, command);
        // setup() runs create, start and resume; the handler dispatches on the command and
        // finishes during onCreate, so isFinishing is already true.
        return Robolectric.buildActivity(WXEntryActivity.class, request).setup().get().isFinishing();
    }

    @Test
    public void wechatRequestsAreLogged()
    {
        assertTrue(wechat(WechatHandlerActivity.GET_MESSAGE));
        assertTrue(wechat(WechatHandlerActivity.SHOW_MESSAGE));
        // Each request logs one line under the Cocos2dx tag, in the order sent.
        assertEquals(List.of("onGetMessageFromWXReq", "onShowMessageFromWXReq"), logs("Cocos2dx"));
    }

    @Test
    public void notificationActivityOpensAndLogs()
    {
        Robolectric.buildActivity(NotificationActivity.class).setup();
        assertEquals(List.of("NotificationActivity.onCreate"), logs("[RexLog]"));
    }
}
