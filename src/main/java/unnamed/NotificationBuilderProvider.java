/*
 * Declares one method that supplies an Android Notification.Builder.
 */
package unnamed;

import android.app.Notification;

public interface NotificationBuilderProvider {

    Notification.Builder createNotificationBuilder();
}
