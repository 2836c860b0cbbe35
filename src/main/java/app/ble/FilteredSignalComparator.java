package app.ble;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.comparisons.ComparisonsKt;


/** Orders devices by descending filtered signal. */
public final class FilteredSignalComparator<T> implements Comparator<T> {
  @Override
  public final int compare(T first, T second) {
    ScannedDevice secondDevice = (ScannedDevice) second;

    Intrinsics.checkExpressionValueIsNotNull(secondDevice, StringCodec.decode("", '\u00d5', '\u0003'));
    Integer secondRssi = secondDevice.getFilteredSignal().getRssi();
    ScannedDevice firstDevice = (ScannedDevice) first;
    Intrinsics.checkExpressionValueIsNotNull(firstDevice, StringCodec.decode("", '\u00e2', '\u0001'));
    Integer firstRssi = firstDevice.getFilteredSignal().getRssi();
    return ComparisonsKt.compareValues(secondRssi, firstRssi);
  }
}
