// Stand-in for ShareSDK's WeChat handler activity, which can't be had here: it hands the request in
// its intent to one of the two handlers, by the int extra EXTRA_COMMAND, then finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WechatHandlerActivity extends Activity
{
    public static final String EXTRA_COMMAND = "command";
    public static final int GET_MESSAGE = 3;
    public static final int SHOW_MESSAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int command = getIntent().getIntExtra(EXTRA_COMMAND, 0);
        if (command == GET_MESSAGE) {
            onGetMessageFromWXReq(new WXMediaMessage());
        } else if (command == SHOW_MESSAGE) {
            onShowMessageFromWXReq(new WXMediaMessage());
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg)
    {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg)
    {
    }
}
