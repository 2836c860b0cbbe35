/*
 * Builds the low-importance "unlock" notification shown while nearby locks are scanned. On Android
 * O and later it first creates the matching channel, since notifications there need one.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.touchcamp.R;

import java.util.Objects;

public final class NotificationHelper {

	public static Notification buildUnlockNotification(Context context) {
		// The channel code uses API 26 classes, so it runs only on O and above, and older versions
		// ignore the channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createUnlockChannel(context);
		}

		final String message = "Scan des serrures à proximité";

		return new NotificationCompat.Builder(context, "unlock")
				.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(message)
				.build();
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void createUnlockChannel(Context context) {
		// Creating a channel whose id already exists updates it instead of failing, so this can
		// run on every build.
		final NotificationChannel channel = new NotificationChannel("unlock", context.getString(R.string.label_doorlock_title), NotificationManager.IMPORTANCE_LOW);

		// Throws NullPointerException if the system returns no NotificationManager.
		final NotificationManager notificationManager = Objects.requireNonNull(context.getSystemService(NotificationManager.class));
		notificationManager.createNotificationChannel(channel);
	}
}
