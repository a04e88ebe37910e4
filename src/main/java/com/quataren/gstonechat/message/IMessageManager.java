/*
 * Contract for message managers: handle an incoming chat message and notify registered observers
 * whose interest set holds a given notice type.
 */
package com.quataren.gstonechat.message;

import android.content.Context;

import com.easemob.chat.EMMessage;

import java.util.HashSet;

/**
 * 定义一个接口，Manager都需要实现这个接口
 */
public interface IMessageManager {
    public void handleMessage(Context context, EMMessage message);

    public void notifyObserver(int type);

    public void registerObserver(HashSet<Integer> interest, NoticeObserver observer);

    public void unregisterObserver(NoticeObserver observer);

}
