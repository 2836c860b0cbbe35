package app.ble;

import android.content.Context;
import android.os.Build;

public class GattServerFactory {
    public BaseGattServer create(BleScheduler executor, Context context, BleSettings gattServerCallback, ServiceProfile bleHostApplication)
    {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP)
        {
            return new BleGattServer(executor, context, gattServerCallback, bleHostApplication);
        }
        else
        {
            // Versions before Lollipop are not supported
            throw new IllegalStateException(String.format(StringDecoder.decode("", '\u00e8', '\u0005'), Build.VERSION_CODES.class.getFields()[sdkInt + 1].getName()));
        }
    }
}
