// Stand-in for WeChat's media message, which can't be had here: the project reads none of its members.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage
{
}
