/*
 * The VPN service's notification channel, braravia_singbox: found, made and set up here.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannels {
    private static final String CHANNEL_ID = "braravia_singbox";

    /**
     * NotificationManager answers null when no channel with this id has been created.
     */
    public static NotificationChannel getChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    public static NotificationChannel createChannel() {
        // IMPORTANCE_LOW shows the notification without sound.
        return new NotificationChannel(CHANNEL_ID, "VPN status", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        // Hides the launcher badge for this channel's notifications.
        channel.setShowBadge(false);
    }
}
