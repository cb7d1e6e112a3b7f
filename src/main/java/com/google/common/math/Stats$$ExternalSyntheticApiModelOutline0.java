package com.google.common.math;

import android.app.Notification;
import android.app.NotificationChannelGroup;
import android.content.Context;

import java.nio.file.FileSystemException;
import java.time.Duration;

public final class Stats$$ExternalSyntheticApiModelOutline0 {
    public static void m() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static NotificationChannelGroup m(String str, CharSequence charSequence) {
        return new NotificationChannelGroup(str, charSequence);
    }

    public static Notification.Builder m(Context context, String str) {
        // The second argument is the notification channel id; the builder posts to that channel.
        return new Notification.Builder(context, str);
    }

    /**
     * Arguments are the file, the other file, and the reason.
     */
    public static FileSystemException m(String str, String str2, String str3) {
        return new FileSystemException(str, str2, str3);
    }

    public static Duration m(long j) {
        // Reads the argument as milliseconds, so 1500 gives a 1.5-second duration.
        return Duration.ofMillis(j);
    }

}
