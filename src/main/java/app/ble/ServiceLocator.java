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

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import unnamed.NullaryFunction;
import unnamed.UnitValue;

/**
 * A helper class that looks up system services (<code>Context.getSystemService()</code>) by their type.
 * Also has a helper method to run functions in a background thread.
 */
public final class ServiceLocator {

    private static final <T> T getService(Context context) {

        Context appContext = context.getApplicationContext();

        Function1<String, Object> serviceProvider = new SystemServiceFunction(appContext);

        Intrinsics.reifiedOperationMarker(4, StringDecoder.decodeKeyed("", '\u00d0', '\u00a9', '\u0003'));
        KClass kClass = Reflection.getOrCreateKotlinClass(Object.class);

        // Map the requested service type to its system service name
        String serviceName;
        if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(PowerManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", '\u00fd', (char) 128, '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(WindowManager.class))) {
            serviceName = StringDecoder.decode("", (char) 19, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(LayoutInflater.class))) {
            serviceName = StringDecoder.decodeKeyed("", '5', '\u00ab', '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(ActivityManager.class))) {
            serviceName = StringDecoder.decode("", (char) 242, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(AlarmManager.class))) {
            serviceName = StringDecoder.decode("", '\u00a5', '\0');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(NotificationManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 180, (char) 190, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(KeyguardManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 127, (char) 24, '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(LocationManager.class))) {
            serviceName = StringDecoder.decode("", '\u00f5', '\u0003');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(SearchManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 39, (char) 150, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(Vibrator.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 38, (char) 203, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(ConnectivityManager.class))) {
            serviceName = StringDecoder.decode("", (char) 243, '\u0005');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(WifiManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", '\u00fd', (char) 104, '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(AudioManager.class))) {
            serviceName = StringDecoder.decode("", (char) 156, '\u0004');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(MediaRouter.class))) {
            serviceName = StringDecoder.decodeKeyed("", '\u00c5', '\u00ab', '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(TelephonyManager.class))) {
            serviceName = StringDecoder.decode("", (char) 43, '\u0004');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(InputMethodManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", '*', '\u00bc', '\u0003');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(UiModeManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", 'u', '\u00a5', '\u0002');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(DownloadManager.class))) {
            serviceName = StringDecoder.decode("", (char) 204, '\0');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(BluetoothManager.class))) {
            serviceName = StringDecoder.decode("", (char) 239, '\u0005');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(BatteryManager.class))) {
            serviceName = StringDecoder.decode("", (char) 55, '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(JobScheduler.class))) {
            serviceName = StringDecoder.decode("", (char) 137, '\0');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(SubscriptionManager.class))) {
            serviceName = StringDecoder.decode("", 'u', '\u0001');
        } else if (Intrinsics.areEqual(kClass, Reflection.getOrCreateKotlinClass(NetworkStatsManager.class))) {
            serviceName = StringDecoder.decodeKeyed("", (char) 238, (char) 250, '\u0002');
        } else {
            Intrinsics.reifiedOperationMarker(4, StringDecoder.decode("", '\u00df', '\u0003'));
            String typeName = Reflection.getOrCreateKotlinClass(Object.class).getSimpleName();
            if (typeName == null) {
                Intrinsics.throwNpe();
            }
            throw new UnsupportedServiceException(typeName);
        }

        Object provided = serviceProvider.invoke(serviceName);
        Intrinsics.reifiedOperationMarker(1, StringDecoder.decodeKeyed("", 'V', '>', '\u0001'));

        return (T) provided;
    }


    public static final void runInBackground(NullaryFunction<UnitValue> function) {
        Intrinsics.checkParameterIsNotNull(function, StringDecoder.decodeKeyed("", '\u00a6', '\f', '\u0002'));
        new BackgroundTask(function).execute(new Void[0]);
    }

}
