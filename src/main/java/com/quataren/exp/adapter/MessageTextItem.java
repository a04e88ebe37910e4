/*
 * A MessageBaseItem of view type 0 with fields for an EMMessage and an Activity.
 */
package com.quataren.exp.adapter;

import android.app.Activity;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.quataren.exp.handler.MessageViewBaseHolder;

public class MessageTextItem extends MessageBaseItem {
    private EMMessage mMsg;

    private Activity mCtx;

    @Override
    protected void freshConvertView(MessageViewBaseHolder convertView) {

    }

    @Override
    protected View createConvertView() {
        return null;
    }

    @Override
    public int getViewType() {
        // 0 has to fall within the GstoneMessageType count that MessageItemTypesAdapter reports as
        // its view type count.
        return 0;
    }
}
