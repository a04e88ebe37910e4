// Stand-in for the old WeChat share SDK (com.tencent.mm.sdk), which no registry serves: a web
// page share object.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
