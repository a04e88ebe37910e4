// Stand-in for the old WeChat share SDK (com.tencent.mm.sdk), which no registry serves: a share
// message (title, description, thumbnail bytes and a text or web page object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries: WXTextObject or WXWebpageObject. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
