/*
 * Static pass-through helpers: each overload of m builds one platform or JDK object (notification
 * group, notification builder, file system exception, duration) from its arguments, while the
 * three parameterless methods do nothing.
 */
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

    /**
     * A call such as m("a", "b") resolves to this overload, because String is a CharSequence but
     * not a Context.
     */
    public static NotificationChannelGroup m(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }

    public static Notification.Builder m(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static FileSystemException m(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    /**
     * A negative count gives a negative Duration; for example, -1500 becomes minus 1.5 seconds.
     */
    public static Duration m(long millis) {
        return Duration.ofMillis(millis);
    }

}
