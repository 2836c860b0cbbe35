/*
 * Listens for Bluetooth adapter state-change broadcasts and passes the new state on to registered
 * listeners. The constructor registers the receiver with the application context, so broadcasts
 * start arriving as soon as an instance exists. onReceive reads the previous and current state
 * extras and logs both through stateToString. It then calls notifyListeners, which walks the
 * listener list under the instance lock, the same lock addListener takes.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

import unnamed.ErrorLogger;

public class BluetoothStateReceiver extends BroadcastReceiver {

	public interface StateListener {
		public void onBluetoothStateChanged(Integer bluetoothState);
	}

	public Context context = null;

	public ArrayList<StateListener> listeners = new ArrayList<StateListener>();

	public BluetoothStateReceiver(Context context) {
		// Storing the application context rather than the caller's context ties the registration
		// to the application's lifetime instead of the caller's.
		this.context = context.getApplicationContext();
		registerForEvent(BluetoothAdapter.ACTION_STATE_CHANGED);
	}

	public static String stateToString(Integer state) {
		// A null state yields the text "null"; otherwise 12 gives "12 (On)" and -1 gives "-1
		// (Unknown)".
		if (state != null) {
			StringBuilder buf = new StringBuilder();
			buf.append(state);
			buf.append(" (");
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				buf.append("Off");
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				buf.append("TurningOn");
				break;
			case BluetoothAdapter.STATE_ON:
				buf.append("On");
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				buf.append("TurningOff");
				break;
			default:
				buf.append("Unknown");
				break;
			}
			buf.append(")");
			return buf.toString();
		}
		return "null";
	}

	public final void registerForEvent(String actionName) {
		try {
			context.registerReceiver(this, new IntentFilter(actionName));
		} catch (Exception e) {
			ErrorLogger.logError(BluetoothStateReceiver.class, "registerForEvent", e);
		}
	}

	public synchronized void addListener(StateListener listener) {
		listeners.add(listener);
	}

	public final synchronized void notifyListeners(Integer bluetoothState) {
		try {
			// If one listener throws, the loop ends, and the listeners after it get no call for
			// that event.
			for (StateListener listener : listeners) {
				listener.onBluetoothStateChanged(bluetoothState);
			}
		} catch (Exception e) {
			ErrorLogger.logError(BluetoothStateReceiver.class, "notifyListener", e);
		}
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
			int prev = -1;
			if (intent.hasExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE)) {
				prev = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
			}
			int curr = -1;
			if (intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
				curr = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			}
			String previous = stateToString(prev);
			String current = stateToString(curr);
			TRFramework.logEvent(BluetoothStateReceiver.class, "onReceive", "Bluetooth state changed from " + previous + " to " + current);
			// A missing state extra stays -1 and reaches listeners as null rather than as a
			// number.
			notifyListeners(curr != -1 ? curr : null);
		}
	}

}
