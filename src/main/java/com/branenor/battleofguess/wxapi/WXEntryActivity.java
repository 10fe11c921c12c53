/*
 * Handles requests from WeChat through ShareSDK's WechatHandlerActivity. Both message callbacks
 * only log their own name and do nothing else.
 */
package com.branenor.battleofguess.wxapi;

import android.util.Log;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXEntryActivity extends WechatHandlerActivity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    	Log.d("Cocos2dx", "onGetMessageFromWXReq");

    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    	Log.d("Cocos2dx", "onShowMessageFromWXReq");
    }
}
