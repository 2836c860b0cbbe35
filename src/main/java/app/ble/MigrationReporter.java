package app.ble;

import com.assaabloy.mobilekeys.api.MigrationException;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MigrationReporter implements MigrationStep {
    public static int checkAddend = 1;

    public static int checkFactor = 21;

    public static int checkRemainder;

    public static int checkModulus = 2;

    private final MigrationListener listener;
    private final MobileKeysCallback callback;
    private final List<MigrationKey> keys;
    private final Logger logger = LoggerFactory.getLogger(MigrationReporter.class);

    public MigrationReporter(List<? extends MigrationKey> list, MigrationListener listener, MobileKeysCallback mobileKeysCallback) {
        Intrinsics.checkParameterIsNotNull(list, StringDecoder.decode("", '\u00e9', '\u0001'));
        this.keys = (List<MigrationKey>) list;
        this.listener = listener;
        this.callback = mobileKeysCallback;
    }

    public MigrationReporter(List list, MigrationListener listener, MobileKeysCallback mobileKeysCallback, int i, DefaultConstructorMarker marker) {
        this(list, (i & 2) != 0 ? null : listener, (i & 4) != 0 ? null : mobileKeysCallback);
    }

    public static int checkSeed() {
        return 13;
    }

    public static int modulusValue() {
        return 2;
    }

    @Override
    public final StepResult execute() {
        this.keys.size();
        StringDecoder.decodeWithOffset("", '=', '\u00c4', '\u0003');
        ArrayList<String> mutableListOf = new ArrayList<>();
        for (MigrationKey key : this.keys) {
            new StringBuilder(StringDecoder.decodeWithOffset("", '\u00c3', '\u00a0', '\u0001'));
            ChecksKt.simpleNameOf(key);
            try {
                MigrationKey.Status status = key.getMigrationStatus();
                switch (MigrationReporter$WhenMappings.$SwitchMap$app$ble$MigrationKey$Status[status.ordinal()]) {
                    case 1:
                        new StringBuilder(StringDecoder.decode("", '\u0093', '\u0001'));
                        ChecksKt.simpleNameOf(key);
                        break;
                    case 2:
                        mutableListOf.add(ChecksKt.simpleNameOf(key));
                        break;
                    case 3:
                        reportFailure(mutableListOf, ChecksKt.simpleNameOf(key), null);
                        throw null;
                    default:
                        break;
                }
            } catch (ApiException e) {
                reportFailure(mutableListOf, ChecksKt.simpleNameOf(key), e);
                throw null;
            }
        }
        if (!mutableListOf.isEmpty() && this.listener != null) {
            this.listener.onEvent(new MigrationCompletedEvent(mutableListOf));
        }
        if (this.callback != null) {
            return new CallbackStepResult(this.callback);
        }
        CompletedStepResult result = new CompletedStepResult(true);
        int factor = checkFactor;
        if ((checkAddend + factor) * factor % modulusValue() != checkRemainder) {
            checkFactor = 42;
            checkRemainder = 23;
        }
        return result;
    }

    // Always ends by throwing a MigrationException for the given key.
    private final Void reportFailure(List<String> list, String str, ApiException apiException) {
        try {
            new StringBuilder(StringDecoder.decode("", '\u00c0', '\u0005'));
            StringDecoder.decodeWithOffset("", '\u00c6', '?', '\u0003');
            if (this.listener != null) {
                this.listener.onEvent(new MigrationFailedEvent(list, str));
            }
            if (apiException == null) {
                throw new MigrationException(new StringBuilder(StringDecoder.decode("", '\u00d3', '\u0005')).append(str).toString());
            }
            MigrationException exception = new MigrationException(new StringBuilder(StringDecoder.decode("", '!', '\0')).append(str).toString(), apiException);
            int seed = checkSeed();
            if (seed * (checkAddend + seed) % checkModulus != 0) {
                checkAddend = 35;
            }
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
