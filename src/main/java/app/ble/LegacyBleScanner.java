/*
 * Runs BLE discovery through the older BluetoothAdapter.startLeScan API. A single LeScanListener
 * forwards every advertisement to onLeScanResult, which posts a ScanEvent to the executor for each
 * lock service whose UUID matches. A screen receiver cancels pending tasks when the display goes
 * off and schedules an immediate start when it comes on.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(18)
public class LegacyBleScanner
		extends BleScanController
		implements ScreenOnOffReceiver.ScreenOnOffListener
{
	private static final Logger log = LoggerFactory.getLogger(LegacyBleScanner.class);

	private final ScreenOnOffReceiver screenReceiver;
	/**
	 * One listener instance is kept so that stopLeScan gets the same object startLeScan was given.
	 */
	private final LeScanListener leScanCallback = new LeScanListener();


	public LegacyBleScanner(Context contextInit, BleScheduler schedulerInit, ScanSession settingInit, ScanConfiguration scanCallbackInit)
	{
		super(contextInit, schedulerInit, settingInit, scanCallbackInit);

		this.screenReceiver = new ScreenOnOffReceiver(this, contextInit);
	}

	@Override
	public boolean shouldScan() throws SecurityException
	{
		try
		{
			// Returns the adapter's own result; if the call throws, false is reported, so the
			// caller sees the scan as not started.
			return this.getBluetoothAdapter().startLeScan(this.leScanCallback);
		}
		catch(SecurityException se)
		{
			se.getMessage();
		}
		catch(Exception e)
		{
			e.getMessage();
		}
		return false;
	}

	@Override
	public void onScreenOff()
	{
		this.cancelPendingTasks();
	}

	@Override
	public void onScreenOn()
	{
		this.scheduleStart(0L);
	}


	@Override
	public void prepareScan()
	{

	}

	@Override
	public void onIdleA()
	{

	}

	@Override
	public void onIdleB()
	{

	}

	@Override
	public void onRelease()
	{
		this.screenReceiver.unRegister();
	}

	@Override
	public boolean isAdapterReady()
	{
		// Ready only when BLE is on, the permission is held and no scan is already running.
		return this.isBleEnabled()
				&& BleSupportHelper.hasBlePermission(this.context)
				&& !this.isScanActive();
	}

	@Override
	public boolean performStop()
	{
		try
		{
			BluetoothAdapter adapter = this.getBluetoothAdapter();
			if( adapter != null )
			{
				adapter.stopLeScan(this.leScanCallback);
			}
		}
		catch(Exception e)
		{
		}

		return true;
	}

	@Override
	public void onScanReady()
	{

	}

	@Override
	public void registerStateReceiver()
	{
		super.registerStateReceiver();

		// Unregistering first keeps the receiver from being registered twice when this runs more
		// than once.
		this.screenReceiver.unRegister();
		this.screenReceiver.register();
	}

	@Override
	public void onStopScan()
	{
		this.screenReceiver.unRegister();
	}



	private void onLeScanResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
	{
		final UUID uuid = ScanRecordUtils.parseServiceUuid(scanRecord);
		// The time is read on the scan callback, before posting, so the event carries when the
		// advertisement arrived rather than when the executor runs.
		final long timeMillis = SystemClock.elapsedRealtime();

		// every lock service whose UUID matches gets its own delivery
		for(UuidPair ids : callback.lockServiceCodeUuids().values())
		{
			if( !ids.getServiceUuid().equals(uuid) ) continue;

			executor.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ScanEvent event = ScanEvent.create(device.getAddress(), rssi, scanRecord, timeMillis);

						setSessionListener(event);

						event.dispatch();
					}
					catch(SecurityException se)
					{
						se.getMessage();
					}

				}
			});
		}
	}

	private class LeScanListener implements BluetoothAdapter.LeScanCallback
	{
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
		{
			LegacyBleScanner.this.onLeScanResult(device, rssi, scanRecord);
		}
	}
}
