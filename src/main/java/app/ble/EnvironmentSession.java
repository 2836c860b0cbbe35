/*
 * Configuration object on EnvironmentBase, built from a default setup, from explicit retry and
 * timing values, or from an Environment mapped through EnvironmentMapper. Every constructor also
 * gets an slf4j logger and calls RuntimeChecks.throwNpe if none is returned.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.tsm.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.ble.ConfigBuilderMarker;
import unnamed.EnvironmentMapper;
import unnamed.RuntimeChecks;

public final class EnvironmentSession extends EnvironmentBase {
    private final Logger logger;
    public static final EnvironmentSession.Companion COMPANION = new EnvironmentSession.Companion((ConfigBuilderMarker)null);
    public static final String TAG = StringDecoder.decode("", '\u00a9', (char)4);

    public EnvironmentSession() {
        super(EnvironmentType.DEFAULT, 0, 0, 0, false, 30, (ConfigBuilderMarker)null);
        Logger created = LoggerFactory.getLogger(EnvironmentSession.class);
        if (created == null) {
            RuntimeChecks.throwNpe();
        }

        this.logger = created;
    }

    public EnvironmentSession(int retryCount, int cooldownPeriod, int maxPollingTime) {
        super(EnvironmentType.DEFAULT, retryCount, cooldownPeriod, maxPollingTime, false);
        Logger created = LoggerFactory.getLogger(EnvironmentSession.class);
        if (created == null) {
            RuntimeChecks.throwNpe();
        }

        this.logger = created;
    }

    public EnvironmentSession( Environment env) {
        super(EnvironmentMapper.toType(env), 0, 0, 0, false, 30, (ConfigBuilderMarker)null);
        // Java requires super to run first, so EnvironmentMapper.toType receives env before this
        // parameter check runs.
        RuntimeChecks.checkParameter(env, StringDecoder.decodeKeyed("", 'P', 'K', (char)0));
        Logger created = LoggerFactory.getLogger(EnvironmentSession.class);
        if (created == null) {
            RuntimeChecks.throwNpe();
        }

        this.logger = created;
        // The return values of these three calls are not stored.
        env.displayName();
        env.url();
        env.publicKey();
    }

    /**
     * Nested holder with no members; COMPANION holds an instance created with a null marker, which
     * the constructor ignores.
     */
    public static final class Companion {
        private Companion() {
        }
        public Companion(ConfigBuilderMarker it) {
            this();
        }
    }
}
