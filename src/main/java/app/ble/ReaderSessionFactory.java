package app.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.List;
import java.util.Queue;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ReaderSessionFactory {
    private final Context context;
    private final MigrationListener settings;

    public ReaderSessionFactory(Context context, MigrationListener settings) {
        Intrinsics.checkParameterIsNotNull(context, StringDecoder.decode("", 'P', '\u0004'));
        Intrinsics.checkParameterIsNotNull(settings,
                StringDecoder.decode("", '\u00cd', '\u0012', '\u0001'));
        this.context = context;
        this.settings = settings;
    }

    public final MigrationReporter createDefaultSession() {
        return new MigrationReporter(CollectionsKt.listOf(new MigrationKey[]{new CredentialStore3(context), new CredentialStore2(context),
                new CredentialLoader(context)}), settings, null, 4, null);
    }

    public final MigrationReporter createSession(MobileKeysCallback callback, ReportConfig reportConfig, SessionOptions sessionOptions, ClientConfig clientConfig,
            Queue<StoredRecord> queue, List<? extends ApplicationProperty> list) {
        Intrinsics.checkParameterIsNotNull(callback, StringDecoder.decode("", '\u009a', '9', '\u0002'));
        Intrinsics.checkParameterIsNotNull(reportConfig,
                StringDecoder.decode("", '\u00d5', 'H', '\u0003'));
        Intrinsics.checkParameterIsNotNull(sessionOptions, StringDecoder.decode("", '\u00c7', '\u00e6', '\u0002'));
        Intrinsics.checkParameterIsNotNull(clientConfig, StringDecoder.decode("", '\u00e8', '\u0003'));
        Intrinsics.checkParameterIsNotNull(queue,
                StringDecoder.decode("",
                'K', '\u0005'));
        Intrinsics.checkParameterIsNotNull(list,
                StringDecoder.decode("",
                '7', '\u001f', '\u0002'));
        return new MigrationReporter(CollectionsKt.listOf(new EndpointValidator(clientConfig)), settings, callback);
    }
}
