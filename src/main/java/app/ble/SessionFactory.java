package app.ble;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.NoSuchElementException;

import app.ble.ConfigBuilderMarker;
import unnamed.NullChecks;

public final class SessionFactory {
    public static final Companion Companion = new Companion(null);

    public static final BaseGattServer create(Context context, BleScheduler bleScheduler, ServiceProfile sessionConfiguration, BleSettings sessionEventCallback) {
        return Companion.create(context, bleScheduler, sessionConfiguration, sessionEventCallback);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConfigBuilderMarker configBuilderMarker) {
            this();
        }

        public final BaseGattServer create(Context context, BleScheduler bleScheduler, ServiceProfile sessionConfiguration, BleSettings sessionEventCallback) {
            try {
                NullChecks.checkParameterNotNull(context, StringDecoder.decodeShifted("", '±', 'ê', '\u0000'));
                NullChecks.checkParameterNotNull(bleScheduler, StringDecoder.decode("", 'f', '\u0001'));
                NullChecks.checkParameterNotNull(sessionConfiguration, StringDecoder.decode("", 'U', '\u0003'));
                NullChecks.checkParameterNotNull(sessionEventCallback, StringDecoder.decode("", '\u001f', '\u0003'));
                if (Build.VERSION.SDK_INT >= 21) {
                    return new BleGattServer(bleScheduler, context, sessionEventCallback, sessionConfiguration);
                }
                Field[] fields = Build.VERSION_CODES.class.getFields();
                NullChecks.checkValueNotNull(fields, StringDecoder.decode("", '?', '\u0000'));
                for (Field field : fields) {
                    if (field.getInt(null) == Build.VERSION.SDK_INT) {
                        NullChecks.checkValueNotNull(field, StringDecoder.decodeShifted("", '¹', 'F', '\u0000'));
                        throw new IllegalStateException(StringDecoder.decode("", 'P', '\u0005') +
                                field.getName());
                    }
                }
                throw new NoSuchElementException(StringDecoder.decodeShifted("", ':', 'Û', '\u0000'));
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable, checked ones included, without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
