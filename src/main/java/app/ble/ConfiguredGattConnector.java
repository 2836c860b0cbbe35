package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

@TargetApi(26)
public final class ConfiguredGattConnector extends BleGattConnector {
   @Override
   public final BluetoothGatt connectGatt(BluetoothDevice dev, GattCallback callback) {
      Intrinsics.checkParameterIsNotNull(dev, StringCodec.decode("", 'T', '\u0002'));
      Intrinsics.checkParameterIsNotNull(callback, StringCodec.decode("", '\u00e4', '\0'));
      return dev.connectGatt(this.getContext(), this.getConnectionConfig().autoConnect(), callback, this.getConnectionConfig().transportFlags(), this.getConnectionConfig().physicalFlags());
   }

   public ConfiguredGattConnector(Context context, BleScheduler scheduler, Map<Integer, ? extends UuidPair> alternativeScannedServices, ConnectionEventListener connectionListener
, BleConnectionConfig connectionConfig, BleConnectionConfig.ConnectionMode connectionMode) {
      super(context, scheduler, alternativeScannedServices, connectionListener, connectionConfig, connectionMode);
   }
}
