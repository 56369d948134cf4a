/*
 * Collects a notification's parts on channelId: texts, the icon and flags on notification, the
 * visibility, priority, category and buttons; build makes the platform Notification from them.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class NotificationBuilder {
    private static final int MAX_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    /**
     * Serves only as a holder for the icon and flags; build copies those onto the Notification it
     * makes.
     */
    public final Notification notification = new Notification();
    public int visibility;
    public int priority;
    public String category;
    public final List<NotificationAction> actions = new ArrayList<>();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Sets or clears only the mask bits: flags 0b0101 with mask 0b0100 and on false gives 0b0001.
     */
    public void setFlag(int mask, boolean on) {
        if (on) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public Notification build() {
        // Channels exist only from API 26; earlier the builder is made without one and channelId
        // is not used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setContentTitle(contentTitle).setContentText(contentText).setSmallIcon(notification.icon)
                .setVisibility(visibility).setPriority(priority).setCategory(category);
        for (NotificationAction action : actions) {
            builder.addAction(new Notification.Action.Builder(action.icon, action.title, action.intent).build());
        }
        Notification built = builder.build();
        // The stored flags are ORed onto those the platform builder set, so bits set through
        // setFlag are added and none of the builder's own are cleared.
        built.flags |= notification.flags;
        return built;
    }

    /**
     * Texts longer than 5120 characters are cut to that length.
     */
    public static CharSequence limitLength(CharSequence text) {
        // A 6000-character text comes back as its first 5120 characters; null and shorter texts
        // come back unchanged.
        return text != null && text.length() > MAX_LENGTH ? text.subSequence(0, MAX_LENGTH) : text;
    }
}
