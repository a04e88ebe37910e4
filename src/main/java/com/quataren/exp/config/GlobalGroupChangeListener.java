/*
 * Lazily creates one shared listener on first request; destory drops it, so the next getInstance
 * call builds a fresh one.
 */
package com.quataren.exp.config;

/**
 * 全局群组变化监听，应用结束时释放。
 */
public class GlobalGroupChangeListener {

    private static GlobalGroupChangeListener instance;

    public static synchronized GlobalGroupChangeListener getInstance() {
        if (instance == null) {
            instance = new GlobalGroupChangeListener();
        }
        return instance;
    }

    public void destory() {
        // Locks the class object, the same monitor a static synchronized getInstance uses, so
        // clearing and creating never interleave.
        synchronized (GlobalGroupChangeListener.class) {
            instance = null;
        }
    }
}
