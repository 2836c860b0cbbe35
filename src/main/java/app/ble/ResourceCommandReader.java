package app.ble;

import com.assaabloy.mobilekeys.api.SeosResource;
import com.assaabloy.seos.access.apdu.ApduCommand;

import kotlin.jvm.functions.Function0;

/**
 * Gives the reader's next command on each call, null once the reader has closed the channel.
 */
public final class ResourceCommandReader implements Function0<ApduCommand> {

    private final SeosResource resource;

    public ResourceCommandReader(SeosResource resource) {
        this.resource = resource;
    }

    @Override
    public ApduCommand invoke() {
        return resource.read();
    }
}
