package app.ble;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.app.job.JobScheduler;
import android.app.usage.NetworkStatsManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import unnamed.Function0;
import unnamed.Function1;
import unnamed.Intrinsics;
import unnamed.KClass;
import unnamed.Reflection;
import unnamed.Unit;

/**
 * A helper class that looks up system services (<code>Context.getSystemService()</code>) by their type.
 * Also has a helper method to run functions in a background thread.
 */
public final class ServiceLocator {

    private static final <T> T getService(Context context) {

        Context appContext = context.getApplicationContext();

        Function1<String, Object> serviceProvider = new ServiceProvider(appContext);

        Intrinsics.reifiedOperationMarker(4, StringDecoder.decodeKeyed("", '\u00d0', '\u00a9', '\u0003'));
        KClass kClass = Reflection.b(Object.class);

        // Map the requested service type to its system service name
        String serviceName;
        if (Intrinsics.areEqual(kClass, Reflection.b(PowerManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", '\u00fd', (char) 128, '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(WindowManager.class))) {
            serviceName = StringDecoder.decode("", (char) 19, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(LayoutInflater.class))) {
            serviceName = StringDecoder.decodeKeyed("", '5', '\u00ab', '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(ActivityManager.class))) {
            serviceName = StringDecoder.decode("", (char) 242, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(AlarmManager.class))) {
            serviceName = StringDecoder.decode("", '\u00a5', '\0');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(NotificationManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 180, (char) 190, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(KeyguardManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 127, (char) 24, '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(LocationManager.class))) {
            serviceName = StringDecoder.decode("", '\u00f5', '\u0003');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(SearchManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 39, (char) 150, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(Vibrator.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 38, (char) 203, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(ConnectivityManager.class))) {
            serviceName = StringDecoder.decode("", (char) 243, '\u0005');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(WifiManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", '\u00fd', (char) 104, '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(AudioManager.class))) {
            serviceName = StringDecoder.decode("", (char) 156, '\u0004');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(MediaRouter.class))) {
            serviceName = StringDecoder.decodeKeyed("", '\u00c5', '\u00ab', '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(TelephonyManager.class))) {
            serviceName = StringDecoder.decode("", (char) 43, '\u0004');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(InputMethodManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", '*', '\u00bc', '\u0003');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(UiModeManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", 'u', '\u00a5', '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(DownloadManager.class))) {
            serviceName = StringDecoder.decode("", (char) 204, '\0');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(BluetoothManager.class))) {
            serviceName = StringDecoder.decode("", (char) 239, '\u0005');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(BatteryManager.class))) {
            serviceName = StringDecoder.decode("", (char) 55, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(JobScheduler.class))) {
            serviceName = StringDecoder.decode("", (char) 137, '\0');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(SubscriptionManager.class))) {
            serviceName = StringDecoder.decode("", 'u', '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.b(NetworkStatsManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 238, (char) 250, '\u0002');
        } else {
            Intrinsics.reifiedOperationMarker(4, StringDecoder.decode("", '\u00df', '\u0003'));
            String typeName = Reflection.b(Object.class).a();
            if (typeName == null) {
                Intrinsics.l();
            }
            throw new UnsupportedServiceException(typeName);
        }

        Object provided = serviceProvider.invoke(serviceName);
        Intrinsics.reifiedOperationMarker(1, StringDecoder.decodeKeyed("", 'V', '>', '\u0001'));

        return (T) provided;
    }


    public static final void runInBackground(Function0<Unit> function) {
        Intrinsics.f(function, StringDecoder.decodeKeyed("", '\u00a6', '\f', '\u0002'));
        new BackgroundTask(function).execute(new Void[0]);
    }

}
