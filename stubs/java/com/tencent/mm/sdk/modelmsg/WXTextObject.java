// Stand-in for the old WeChat share SDK (com.tencent.mm.sdk), which no registry serves: a text
// share object.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
