package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.mobilekeys.common.tools.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import app.ble.ConfigBuilderMarker;

@TargetApi(21)
public final class BleAdvertiser
		extends BaseConnector
		implements TickListener<Object>
{

	private static final Logger log = LoggerFactory.getLogger(BleAdvertiser.class);

	private static final long restartIntervalMillis = TimeUnit.MINUTES.toMillis(10L);

	private final RepeatingTimer<Object> restartTimer;

	private List<? extends AdvertiseCallback> nonConnectableCallbacks = CollectionsKt.emptyList();
	private List<? extends AdvertiseCallback> connectableCallbacks = CollectionsKt.emptyList();

	private final BluetoothLeAdvertiser advertiser;


	public BleAdvertiser(Context context, BleScheduler scheduler, ConnectorSettings settingsInit, ConnectorControl listener)
	{
		super(scheduler, context, settingsInit, listener);

		// Check if BLE is supported by the OS.
		if (Build.VERSION.SDK_INT < 21) {
			throw new RuntimeException(StringDecoder.decode("", '\u00ed', '\u0003'));
		}

		this.restartTimer = new RepeatingTimer<>(scheduler, this, restartIntervalMillis);

		BluetoothManager bluetoothManager = getBluetoothManager();

		//noinspection ConstantConditions
		BluetoothAdapter adapter = bluetoothManager.getAdapter();

		//noinspection ConstantConditions
		this.advertiser = adapter.getBluetoothLeAdvertiser();
	}



	//
	//  private methods for connectable advertising
	//

	private void startConnectableAdvertising()
	{
		ConnectorSettings settings = getSettings();

		CharSequence deviceName = settings.getDeviceName();
		if( deviceName != null && deviceName.length() != 0 )
		{
			BluetoothManager bluetoothManager = getBluetoothManager();
			//noinspection ConstantConditions
			BluetoothAdapter adapter = bluetoothManager.getAdapter();

			//noinspection ConstantConditions
			adapter.setName(settings.getDeviceName());
		}

		Iterable<Integer> channels = settings.getChannels();

		Collection<AdvertiseCallback> callbacks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channels, 10));

		for(int channel : channels)
		{
			AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
					.setAdvertiseMode(settings.getAdvertiseMode())
					.setConnectable(true)
					.setTxPowerLevel(settings.getTxPowerLevel())
					.build();

			UUID channelUuid = BleDataUtils.deriveUuid(settings.getBaseUuid(), channel);

			AdvertiseData.Builder builder = new AdvertiseData.Builder()
					.setIncludeDeviceName(!StringUtils.isEmpty(settings.getDeviceName()))
					.setIncludeTxPowerLevel(true)
					.addServiceUuid(new ParcelUuid(channelUuid));

			AdvertiseCallback advertiseCallback = new ConnectableCallback();

			if (settings.hasManufacturerData()) {
				byte[] data = BleDataUtils.deriveBytes(settings.getSeedA(), settings.getPayloadLength());
				builder.addManufacturerData(settings.getManufacturerId(), data);
				AdvertiseData scanData = builder.build();
				channelUuid.toString();
				HexUtils.toHex(data);
				advertiser.startAdvertising(advertiseSettings, scanData, advertiseCallback);
			} else {
				AdvertiseData scanData = builder.build();
				byte[] data = BleDataUtils.buildAdvertisementPayload(settings.getSeedA(), settings.getPayloadLength(),
					settings.getSeedB(), settings.getSeedC(), settings.getSeedD(),
					settings.getSeedE(), settings.getSeedF(), settings.hasManufacturerData(), settings.getSeedG(),
					settings.getSeedH(), settings.getSeedI());
				channelUuid.toString();
				HexUtils.toHex(data);
				AdvertiseData manufacturerData = new AdvertiseData.Builder()
					.addManufacturerData(getSettings().getManufacturerId(), data)
					.build();
				advertiser.startAdvertising(advertiseSettings, scanData, manufacturerData, advertiseCallback);
			}
			callbacks.add(advertiseCallback);
		}

		this.connectableCallbacks = (List<? extends AdvertiseCallback>)callbacks;
	}

	private void stopConnectableAdvertising()
	{
		for(AdvertiseCallback callback : this.connectableCallbacks)
		{
			//noinspection ConstantConditions
			advertiser.stopAdvertising(callback);
		}

		super.stopConnectorNow();
	}

	public final class ConnectableCallback
			extends AdvertiseCallback
	{
		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect)
		{
			BleAdvertiser.this.stopConnector();
		}

		@Override
		public void onStartFailure(int errorCode)
		{
			AdvertisementErrorCodeUtils.asString(errorCode);
			BleAdvertiser.this.stopConnectorAction();
		}
	}




	//
	//  private methods for non-connectable advertising
	//

	private void startNonConnectableAdvertising()
	{
		ConnectorSettings settings = getSettings();
		BluetoothManager bluetoothManager = getBluetoothManager();

		//noinspection ConstantConditions
		BluetoothAdapter adapter = bluetoothManager.getAdapter();
		//noinspection ConstantConditions
		adapter.setName(settings.getDeviceName());

		Iterable<Integer> channels = settings.getChannels();
		Collection<AdvertiseCallback> callbacks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channels, 10));
		for(int channel : channels)
		{
			AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
					.setAdvertiseMode(settings.getAdvertiseMode())
					.setConnectable(false)
					.setTimeout(60000)
					.setTxPowerLevel(settings.getTxPowerLevel())
					.build();

			AdvertiseData scanData = buildBeaconData(settings, channel);

			AdvertiseCallback callback = new NonConnectableCallback();

			advertiser.startAdvertising(advertiseSettings, scanData, callback);
			callbacks.add(callback);
		}
		this.nonConnectableCallbacks = (List<? extends AdvertiseCallback>)callbacks;
	}

	private void stopNonConnectableAdvertising()
	{
		for(AdvertiseCallback callback : this.nonConnectableCallbacks)
		{
			advertiser.stopAdvertising(callback);
		}

		super.closeConnector();
	}

	private AdvertiseData buildBeaconData(ConnectorSettings settings, int channel)
	{
		ByteBuffer manufacturerData = ByteBuffer.allocate(24);
		// first byte - length for iBeacon (0x02)
		manufacturerData.put((byte) 0x02);
		// second byte - subtype for iBeacon (0x15)
		manufacturerData.put((byte) 0x15);
		UUID channelUuid = BleDataUtils.deriveBeaconUuid(settings.getBeaconBaseUuid(), channel);
		for (byte value : UuidConverter.toBytes(channelUuid)) {
			manufacturerData.put(value);
		}
		byte[] eventData = HexUtils.toBytes(settings.getDataHex());
		Iterator it = ArraysKt.take(eventData, 4).iterator();
		while (it.hasNext()) {
			manufacturerData.put(((Number) it.next()).byteValue());
		}
		// last byte - calibrated tx power (0xB5)
		manufacturerData.put((byte) 0xB5);
		AdvertiseData data = new AdvertiseData.Builder()
				.addManufacturerData(76, manufacturerData.array())
				.build();
		return data;
	}

	public final class NonConnectableCallback
			extends AdvertiseCallback
	{
		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect)
		{
			BleAdvertiser.this.clearConnector();
		}

		@Override
		public void onStartFailure(int errorCode)
		{
			AdvertisementErrorCodeUtils.asString(errorCode);
			BleAdvertiser.this.resetConnector();
		}
	}

	@Override
	public boolean onStart()
	{
		this.restartTimer.start();
		startConnectableAdvertising();

		if( getSettings().hasNonConnectable() )
		{
			startNonConnectableAdvertising();
		}

		return true;
	}

	@Override
	public boolean canScan()
	{
		this.restartTimer.stop();
		stopConnectableAdvertising();
		stopNonConnectableAdvertising();
		return true;
	}

	@Override
	public boolean isBleEnabled()
	{
		return BleSupportHelper.isBleEnabled(this.getAppContext());
	}

	@Override
	public void onTick(Object data)
	{
		if( isRunning() )
		{
			restart();
		}
	}

	public static final BleAdvertiser.Companion Companion = new BleAdvertiser.Companion((ConfigBuilderMarker)null);

	public static final class Companion
	{
		private Companion()
		{
		}

		public Companion(ConfigBuilderMarker marker)
		{
			this();
		}
	}
}
