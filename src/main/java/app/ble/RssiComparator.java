package app.ble;

import android.bluetooth.le.ScanResult;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

/** Orders scan results by ascending RSSI. */
public final class RssiComparator<T> implements Comparator<ScanResult> {
  public static final app.ble.RssiComparator INSTANCE = new app.ble.RssiComparator<>();

  @Override
  public final int compare(ScanResult s1, ScanResult s2) {
    Intrinsics.checkExpressionValueIsNotNull(s1, StringCodec.decodeKeyed("", '\u00bd', 'd', '\0'));
    int firstValue = s1.getRssi();
    Intrinsics.checkExpressionValueIsNotNull(s2, StringCodec.decodeKeyed("", '\u0097', '\u00ff', '\u0003'));
    int secondValue = s2.getRssi();
    return firstValue - secondValue;
  }
}
