/*
 * Base for notice callbacks; each instance gets a random id that unregistering matches on.
 */
package com.quataren.gstonechat.message;

import java.util.UUID;

public abstract class NoticeObserver {

    public String id = UUID.randomUUID().toString();

    public abstract void update();
}
