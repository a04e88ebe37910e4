// Stand-in for the Easemob chat SDK, written for this project: the notification settings of the
// in-memory chat service. The service shows no notifications itself; the values are only kept.
package com.easemob.chat;

public class EMChatOptions {
    boolean acceptInvitationAlways = true;
    boolean notifyBySoundAndVibrate = true;
    boolean noticeBySound = true;
    boolean noticedByVibrate = true;
    boolean useSpeaker = true;
    boolean useRoster = true;
    boolean notificationEnable = true;
    boolean showNotificationInBackground = true;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setNotifyBySoundAndVibrate(boolean value) {
        notifyBySoundAndVibrate = value;
    }

    public void setNoticeBySound(boolean value) {
        noticeBySound = value;
    }

    public void setNoticedByVibrate(boolean value) {
        noticedByVibrate = value;
    }

    public void setUseSpeaker(boolean value) {
        useSpeaker = value;
    }

    public void setUseRoster(boolean value) {
        useRoster = value;
    }

    public void setNotificationEnable(boolean value) {
        notificationEnable = value;
    }

    public void setShowNotificationInBackgroud(boolean value) {
        showNotificationInBackground = value;
    }
}
