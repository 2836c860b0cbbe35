package app.ble;

import android.os.Build;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import unnamed.st;
import kotlin.jvm.functions.Function0;

public final class ManufacturerCheck extends st implements Function0 {
    public static final ManufacturerCheck INSTANCE;

    static {
        try {
            INSTANCE = new ManufacturerCheck();
        } catch (Exception error) {
            throw error;
        }
        int value = getOne();
        int check = value * (getUnit() + value) % getTwo();
    }

    public ManufacturerCheck() {
        super(0);
    }

    // True on devices below API 24 whose manufacturer or brand matches the encoded name.
    public final boolean isLegacyManufacturer() {
        int sdkInt;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (Exception error) {
            throw error;
        }
        int check = (getOne() + getUnit()) * getOne() % getTwo();
        getZero();
        if (sdkInt < 24) {
            boolean matched = false;
            List selected = CollectionsKt.listOf(new String[]{Build.MANUFACTURER, Build.BRAND});
            if (!(selected instanceof Collection && selected.isEmpty())) {
                Iterator iterator = selected.iterator();
                while (iterator.hasNext()) {
                    String brand = (String) iterator.next();
                    if (StringsKt.equals(brand, StringDecoder.decodePair("", '\u00f2', '\u0002'), true)) {
                        matched = true;
                        break;
                    }
                }
            }
            if (matched) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object invoke() {
        Boolean isLegacyManufacturer = Boolean.valueOf(ManufacturerCheck.this.isLegacyManufacturer());
        int value = getOne();
        int sum = getUnit() + value;
        value *= sum;
        int divisor = getTwo();
        value %= divisor;
        value = getZero();
        return isLegacyManufacturer;
    }

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    public static int getUnit() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }
}
