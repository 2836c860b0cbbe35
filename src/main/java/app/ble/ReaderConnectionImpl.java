package app.ble;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.Notification;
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
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.TypeCastException;
import kotlin.Lazy;
import kotlin.reflect.KClass;

public final class ReaderConnectionImpl implements ReaderConnectionController {
    public static final KProperty1[] $$delegatedProperties;
    private final ScanConfiguration scanConfiguration;
    private final NfcParameters nfcParameters;
    private final NetworkReaderController networkReaderController;
    private final Context appContext;
    private final Lazy mainHandlerLazy$delegate;
    private final Logger logger;

    static {
        KProperty1[] properties = new KProperty1[1];
        properties[0] = Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ReaderConnectionImpl.class),
                SharedConstants.decodeText("", '\u0003', '\u0002'),
                SharedConstants.decodeTextWithKey("", '>', '\u00d8', '\u0003')));
        $$delegatedProperties = properties;
    }

    public ReaderConnectionImpl(Context context, ScanConfiguration scanConfiguration, NfcParameters nfcParameters,
            NetworkReaderController networkReaderController) {
        Intrinsics.checkParameterIsNotNull(context, SharedConstants.decodeTextWithKey("", '\u00a9', '`', '\u0003'));
        String text = SharedConstants.decodeTextWithKey("", '\u00b0', 'B', '\0');
        Intrinsics.checkParameterIsNotNull(scanConfiguration, text);
        Intrinsics.checkParameterIsNotNull(nfcParameters, SharedConstants.decodeText("", '<', '\u0005'));
        Intrinsics.checkParameterIsNotNull(networkReaderController, SharedConstants.decodeText("", '\u0011', '\u0001'));
        this.scanConfiguration = scanConfiguration;
        this.nfcParameters = nfcParameters;
        this.networkReaderController = networkReaderController;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, SharedConstants.decodeTextWithKey("", '\u00db', '\u000f', '\u0003'));
        this.appContext = applicationContext;
        this.mainHandlerLazy$delegate = LazyKt.lazy(HandlerFactory.instance);
        Logger logger = LoggerFactory.getLogger(ReaderConnectionImpl.class);
        if (logger == null) {
            Intrinsics.throwNpe();
        }
        this.logger = logger;
    }

    // Looks up the ActivityManager service and checks whether this process runs in the foreground.
    private final boolean isAppInForeground() {
        Context applicationContext = this.appContext.getApplicationContext();
        Function1<String, Object> serviceGetter = new SystemServiceFunction(applicationContext)
;
        KClass serviceClass = Reflection.getOrCreateKotlinClass(ActivityManager.class);
        String serviceName;
        if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(PowerManager.class))) {
            serviceName = SharedConstants.decodeText("", '\u00f8', '\u0001');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(WindowManager.class))) {
            serviceName = SharedConstants.decodeText("", 'd', '\u0005');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(LayoutInflater.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", '\u00ce', '1', '\u0001');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(ActivityManager.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", '!', '{', '\0');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(AlarmManager.class))) {
            serviceName = SharedConstants.decodeText("", 'T', '\0');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(NotificationManager.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", '~', '\u00db', '\u0002');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(KeyguardManager.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", 'a', '}', '\u0002');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(LocationManager.class))) {
            serviceName = SharedConstants.decodeText("", '\u0090', '\u0003');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(SearchManager.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", '_', 'w', '\u0003');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(Vibrator.class))) {
            serviceName = SharedConstants.decodeText("", 'Q', '\u0005');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(ConnectivityManager.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", '\\', '\u009b', '\u0001');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(WifiManager.class))) {
            serviceName = SharedConstants.decodeText("", '\u00ec', '\0');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(AudioManager.class))) {
            serviceName = SharedConstants.decodeText("", '|', '\u0003');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(MediaRouter.class))) {
            serviceName = SharedConstants.decodeText("", 's', '\0');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(TelephonyManager.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", '\u0007', '\u0093', '\u0003');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(InputMethodManager.class))) {
            serviceName = SharedConstants.decodeText("", '~', '\0');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(UiModeManager.class))) {
            serviceName = SharedConstants.decodeText("", '/', '\u0005');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(DownloadManager.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", '\u00d7', 'C', '\0');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(BluetoothManager.class))) {
            serviceName = SharedConstants.decodeText("", '\u008c', '\u0001');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(BatteryManager.class))) {
            serviceName = SharedConstants.decodeText("", '\u00af', '\u0004');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(JobScheduler.class))) {
            serviceName = SharedConstants.decodeTextWithKey("", '\u009f', '\u00b8', '\u0002');
        } else if (Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(SubscriptionManager.class))) {
            serviceName = SharedConstants.decodeText("", '\u00f9', '\u0001');
        } else {
            if (!Intrinsics.areEqual(serviceClass, Reflection.getOrCreateKotlinClass(NetworkStatsManager.class))) {
                String className = Reflection.getOrCreateKotlinClass(ActivityManager.class).getQualifiedName();
                if (className == null) {
                    Intrinsics.throwNpe();
                }
                throw new UnsupportedServiceException(className);
            }
            serviceName = SharedConstants.decodeText("", '3', '\u0005');
        }

        Object service = serviceGetter.invoke(serviceName);
        if (service == null) {
            String message = SharedConstants.decodeText("", '\u009e', '\u0001');
            throw new TypeCastException(message);
        }
        Iterable runningAppProcesses = ((ActivityManager) service).getRunningAppProcesses();
        if (runningAppProcesses != null) {
            Iterator iterator = runningAppProcesses.iterator();

            Object match;
            while (true) {
                if (!iterator.hasNext()) {
                    match = null;
                    break;
                }

                match = iterator.next();
                if (((ActivityManager.RunningAppProcessInfo) match).pid == android.os.Process.myPid()) {
                    break;
                }
            }

            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) match;
            return info != null && info.importance <= 100;
        }

        return false;
    }

    public static final void access$scheduleScan(ReaderConnectionImpl readerConnection, int retries) {
        readerConnection.scheduleScan(retries);
    }

    // Starts scanning once the app is in the foreground, otherwise retries every 200 ms while retries remain.
    private final void scheduleScan(int retries) {
        if (this.isAppInForeground()) {
            BleScanService.startScanning(this.appContext);
        } else if (retries > 0) {
            this.getHandler().postDelayed(new ScanRetryTask(this, retries), 200L);
        }

    }

    private final Handler getHandler() {
        return (Handler) this.mainHandlerLazy$delegate.getValue();
    }

    public final NetworkReaderController getNetworkReaderController() {
        return this.networkReaderController;
    }

    @Override
    public final int countReaders() {
        return this.scanConfiguration.getRootOpeningTrigger().listReaders().size();
    }

    @Override
    public final void disableHce() {
        if (Build.VERSION.SDK_INT >= 19) {
            AndroidComponentUtil.toggleComponent(this.appContext, HceService.class, false);
        }

    }

    @Override
    public final void disableNetworkOpeningsViaNfc() {
        NfcTagNetworkReaderActivity.Companion.setEnabled(false);
    }

    @Override
    public final void enableHce() {
        if (Build.VERSION.SDK_INT >= 19) {
            AndroidComponentUtil.toggleComponent(this.appContext, HceService.class, true);
        }

    }

    @Override
    public final void enableNetworkOpeningsViaNfc() {
        NfcTagNetworkReaderActivity.Companion.setEnabled(true);
    }

    @Override
    public final NetworkParameters getNetworkParameters() {
        return this.networkReaderController.networkConfiguration();
    }

    @Override
    public final NfcParameters getNfcParameters() {
        return this.nfcParameters;
    }

    @Override
    public final ScanConfiguration getScanConfiguration() {
        return this.scanConfiguration;
    }

    @Override
    public final boolean isScanning() {
        return AndroidComponentUtil.isServiceRunning(this.appContext, BleScanService.class);
    }

    @Override
    public final List<Reader> listReaders() {
        return this.scanConfiguration.getRootOpeningTrigger().listReaders();
    }

    @Override
    public final void openNetworkReader(String networkKey) {
        Intrinsics.checkParameterIsNotNull(networkKey, SharedConstants.decodeTextWithKey("", '\u001c', '2', '\u0002'));
        this.networkReaderController.openNetworkReader(Uri.parse(networkKey));
    }

    @Override
    public final void openReader(Reader reader, OpeningType openingType) {
        Intrinsics.checkParameterIsNotNull(reader, SharedConstants.decodeText("", 'G', '\u0002'));
        Intrinsics.checkParameterIsNotNull(openingType, SharedConstants.decodeTextWithKey("", '5', '&', '\u0002'));
        this.scanConfiguration.getRootOpeningTrigger().openReader(reader, openingType);
    }

    @Override
    public final void startForegroundScanning(Notification notification) {
        if (notification == null) {
            throw new IllegalArgumentException(SharedConstants.decodeTextWithKey("", '\u0087', '\f', '\u0001'));
        } else {
            BleScanService.startForegroundScanning(this.appContext, notification);
        }
    }

    @Override
    public final void startScanning() {
        if (this.scanConfiguration.allowBackgroundScanning()) {
            throw new ServiceNotInForegroundException(SharedConstants.decodeTextWithKey("", '\u00d8', '\u0005', '\0'));
        } else {
            this.getHandler().removeCallbacksAndMessages(null);
            this.scheduleScan(3);
        }
    }

    @Override
    public final void stopScanning() {
        this.getHandler().removeCallbacksAndMessages(null);
        BleScanService.stopScanning(this.appContext);
    }

}
