package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.NullChecks;

@TargetApi(21)
public class LollipopGattConnector extends GattConnector
{
  private final Logger logger3;

  public LollipopGattConnector(Context context, BleScheduler scheduler, Map<Integer, ? extends UuidPair> uuidPairs, ConnectionEventListener gattListener, BleConnectionConfig connectionConfig, BleConnectionConfig.ConnectionMode connectionMode)
  {
    super(context, scheduler, uuidPairs, gattListener, connectionConfig, connectionMode);
    Logger localLogger = LoggerFactory.getLogger(LollipopGattConnector.class);
    if (localLogger == null)
      NullChecks.throwNullPointer();
    this.logger3 = localLogger;
  }

  @Override
  public void applyMtu(int paramInt)
  {
    GattCallbacks localGattCallbacks = getPendingOperation()
;
    if (localGattCallbacks != null)
      localGattCallbacks.onMtuChanged(paramInt);
  }

  @Override
  public BluetoothGatt connectGatt(BluetoothDevice paramBluetoothDevice, GattCallback paramGattCallback)
  {
    NullChecks.requireParameter(paramBluetoothDevice, StringDecoder.decodeExtended("", '\u0096', '\u00b0', '\u0003'));
    NullChecks.requireParameter(paramGattCallback, StringDecoder.decode("", '\u0013', '\u0003'));
    return paramBluetoothDevice.connectGatt(getContext(), getConnectionConfig().autoConnect(), paramGattCallback);
  }

  @Override
  public void setConnectionPriority(BluetoothGatt paramBluetoothGatt, int paramInt)
  {
    NullChecks.requireParameter(paramBluetoothGatt, StringDecoder.decode("", 'a', '\u0003'));
    if (paramInt == -1)
      return;
    GattErrors.connectionPriorityToString(paramInt);
    setState(SessionState.REQUEST_CONNECTION_PRIORITY);
    paramBluetoothGatt.requestConnectionPriority(paramInt);
  }

  @Override
  public boolean shouldSubscribe(BluetoothGatt paramBluetoothGatt)
  {
    NullChecks.requireParameter(paramBluetoothGatt, StringDecoder.decodeExtended("", '~', '\u00b8', '\0'));
    if (!getConnectionConfig().shouldNegotiateMtu())
      return false;
    setState(SessionState.REQUESTING_MTU_UPDATE);
    return paramBluetoothGatt.requestMtu(517);
  }
}
