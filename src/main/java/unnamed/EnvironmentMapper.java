package unnamed;

import app.ble.EnvironmentType;

import com.assaabloy.mobilekeys.api.tsm.Environment;

/**
 * The environment type of an environment the app gave: its own (CUSTOM) unless none was given.
 */
public final class EnvironmentMapper {

    private EnvironmentMapper() {
    }

    public static EnvironmentType toType(Environment environment) {
        return environment == null ? EnvironmentType.DEFAULT : EnvironmentType.CUSTOM;
    }
}
