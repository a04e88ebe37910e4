/*
 * Creates notice observers; whatever value is passed, each call returns a new observer whose
 * update does nothing.
 */
package com.quataren.gstonechat.message;

/**
 * 工厂方法类,在这里建立观察者
 */
public class ObserverFactory {

    public static final int FRIEND = 1;
    public static final int CRICLE = 2;
    public static final int TRADE = 3;

    public static NoticeObserver createObserver(int which) {

        return new NoticeObserver() {
            @Override
            public void update() {

            }
        };
    }
}
