/*
 * Keeps a set of observers, each paired with the notice types it wants. notifyObserver calls
 * update on every observer whose set holds the given type. Friend, circle and trade categories are
 * expanded into type codes when an observer registers, and unregistering matches by id.
 */
package com.quataren.gstonechat.message;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;

import java.util.HashSet;

public abstract class MessageManager implements IMessageManager {
    /**
     * Used only as a category for registerObserver(int) and never put in an interest set, so
     * friend observers fire on 9, 10 or 16, not on this value.
     */
    public static final int NOTICE_TPYE_FRIDEND = 1001;//好友
    public static final int NOTICE_TPYE_TRADE = 7;//交易
    public static final int NOTICE_TPYE_CIRCLE = 15;//圈子
    public static final int NOTICE_TPYE_FRIDEND_APPLAY = 9;//好友-发送申请
    public static final int NOTICE_TPYE_FRIDEND_CONFIRM = 10;//好友-确认
    public static final int NOTICE_TPYE_FRIDEND_AUTO = 16;//好友-自动添加

    private HashSet<Observer> observers = new HashSet<Observer>();

    @Override
    public void handleMessage(Context context, EMMessage message) {
    }

    @Override
    public void notifyObserver(int type) {
        for (Observer mObserver : observers) {
            if (mObserver.interest.contains(type))
                mObserver.noticeObserver.update();
        }
    }

    public void registerObserver(int type, NoticeObserver observer) {
        HashSet<Integer> interest = new HashSet<Integer>();
        // Any other type leaves the set empty, so the observer is stored but never notified.
        if (type == NOTICE_TPYE_FRIDEND) {
            interest.add(NOTICE_TPYE_FRIDEND_APPLAY);//发送申请
            interest.add(NOTICE_TPYE_FRIDEND_CONFIRM);//确认
            interest.add(NOTICE_TPYE_FRIDEND_AUTO);//自动添加
        }
        if (type == NOTICE_TPYE_CIRCLE) {
            interest.add(NOTICE_TPYE_CIRCLE);
        }
        if (type == NOTICE_TPYE_TRADE) {
            interest.add(NOTICE_TPYE_TRADE);
        }
        registerObserver(interest, observer);
    }

    @Override
    public void registerObserver(HashSet<Integer> interest, NoticeObserver observer) {
        Observer mObserver = new Observer();
        // Copying the caller's set means later changes to it do not alter what this observer
        // receives.
        mObserver.interest = new HashSet<Integer>();
        mObserver.interest.addAll(interest);
        mObserver.noticeObserver = observer;
        observers.add(mObserver);
    }

    @Override
    public void unregisterObserver(NoticeObserver observer) {
        for (Observer mObserver : observers) {
            // Matches by id rather than by object, and the loop ends at the first removal before
            // the iterator advances again.
            if (TextUtils.equals(mObserver.noticeObserver.id, observer.id)) {
                observers.remove(mObserver);
                break;
            }
        }
    }

    private class Observer {
        private HashSet<Integer> interest;
        private NoticeObserver noticeObserver;
    }
}
