package app.ble;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.TypeCastException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class KeyScanService extends Service {
    private ReaderModeController scanner;
    private static final AtomicBoolean serviceStarted;
    private static final Logger logger;
    public static String NOTIFICATION_KEY;
    public static String STOP_KEY;
    private static int NOTIFICATION_ID;

    public static final Companion companion;
    private HandlerThreadWrapper keyStore;
    private Notification notification;

    public MobileKeys getMobileKeys() {
        var api = MobileKeysApi.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(api, StringCipher.decode("", '\u00ff', '\0'));
        var keys = api.getMobileKeys();
        Intrinsics.checkExpressionValueIsNotNull(keys, StringCipher.decode("", '\t', '\u0004'));
        return keys;
    }

    public ScanConfiguration getScanConfiguration2() {
        var config = getReaderConnectionController().getScanConfiguration();
        Intrinsics.checkExpressionValueIsNotNull(config, StringCipher.decodeWithKey("", '\u00d1', '\n', '\u0003'));
        return config;
    }

    public ReaderModeController createScanner(ScanConfiguration scanConfig, HandlerThreadWrapper keyStore) {
        Intrinsics.checkParameterIsNotNull(scanConfig, StringCipher.decode("", 'H', '\u0004'));
        Intrinsics.checkParameterIsNotNull(keyStore, StringCipher.decodeWithKey("", '\u0080', '\u00df', '\u0002'));

        var appContext = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(appContext, StringCipher.decodeWithKey("", 'E', '\u009c', '\u0003'));

        var mobileKeys = getMobileKeys();
        var controller = new ReaderModeController(appContext, scanConfig, keyStore, mobileKeys);

        return controller;
    }


    public ReaderConnectionController getReaderConnectionController() {
        var api = MobileKeysApi.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(api, StringCipher.decode("", '\u00d9', '\u0001'));
        var readerConnectionController = api.getReaderConnectionController();
        Intrinsics.checkExpressionValueIsNotNull(readerConnectionController, StringCipher.decode("", '\u00b5', '\u0003'));

        return readerConnectionController;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, StringCipher.decode("", 'o', '\u0005'));
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        var scanController = scanner;
        if (scanController != null) {
            // mask 3: the first two arguments take their default values
            ReaderModeController.reconfigure$default(
scanController, null, false, new ReaderLambda(this), 3, null);
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void stop(Context context) {
            Intrinsics.checkParameterIsNotNull(context, StringCipher.decodeWithKey("", 'n', 'm', '\u0001'));

            var stopped = getServiceStarted().compareAndSet(true, false);
            logger.getClass();
            if (!stopped) {
                return;
            }

            var service = new Intent(context, BleScanService.class);
            context.stopService(service);

            AndroidComponentUtil.toggleComponent(context, BleScanService.class, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            Notification notification = (Notification) intent.getParcelableExtra(NOTIFICATION_KEY);

            if (notification != null) {
                this.notification = notification;
                startForeground(NOTIFICATION_ID, notification);
            } else if (intent.hasExtra(STOP_KEY)) {

                stopForeground(true);
                this.notification = null;
            } else {
                notification = this.notification;

                if (notification != null) {
                    startForeground(NOTIFICATION_ID, notification);
                }
            }
        }

        var firstStart = KeyScanService.serviceStarted.compareAndSet(false, true);
        if (BleSupportHelper.hasBlePermission(this)) {
            MobileKeysApi api = MobileKeysApi.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(api, StringCipher.decodeWithKey("", '\u001f', '\u00db', '\u0002'));
            if (api.isInitialized() && BleSupportHelper.supportsBle(this)) {
                if (firstStart) {

                    var handlerFactory = HandlerThreadWrapper.startNew(StringCipher.decode("", '\u0004', '\0'));
                    if (handlerFactory != null) {
                        this.keyStore = (HandlerThreadWrapper) handlerFactory;

                        HandlerThreadWrapper keyStore = this.keyStore;
                        var _scanner = this.createScanner(getScanConfiguration2(), keyStore);
                        _scanner.refreshModes();
                        _scanner.reapplyMode();
                        this.scanner = _scanner;
                    } else {
                        throw new TypeCastException(StringCipher.decodeWithKey("", '\u00c5', '9', '\u0003'));
                    }
                }

                return 1;
            }
        }
        KeyScanService.serviceStarted.set(false);
        stopSelf();
        return START_STICKY;
    }

    static {
        NOTIFICATION_ID = 432;
        NOTIFICATION_KEY = StringCipher.decode("", 'o', '\u0005');
        STOP_KEY = StringCipher.decode("", 'X', '\u0003');

        companion = new Companion(null);
        serviceStarted = new AtomicBoolean(false);
        var providerClass = Companion.class;
        var providerName = LoggerFactory.getLogger(providerClass);
        if (providerName == null) {
            Intrinsics.throwNpe();
        }

        logger = providerName;
        NOTIFICATION_KEY = StringCipher.decodeWithKey("", 'k', ':', '\0');
        STOP_KEY = StringCipher.decode("", '\u007f', '\u0005');
        NOTIFICATION_ID = 432;
    }

    public static final AtomicBoolean getServiceStarted() {
        return serviceStarted;
    }

    public static final void stop(Context context) {
        companion.stop(context);
    }

    public static final Logger getLogger() {
        return logger;
    }

    public static final HandlerThreadWrapper getKeyStore(KeyScanService service) {
        HandlerThreadWrapper keyStore = service.keyStore;
        return keyStore;
    }

    public static final void setKeyStore(KeyScanService service, HandlerThreadWrapper keyStore) {
        service.keyStore = keyStore;
    }

}
