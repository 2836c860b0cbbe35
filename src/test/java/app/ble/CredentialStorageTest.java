/*
 * Covers persistence: encrypting entries with platform keystore keys, the key-state snapshot,
 * migration runs and how they report success or failure, and the one-slot report queue. Each test
 * builds its objects directly on the Robolectric application, so no state carries between tests
 * except shared preferences by name.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.assaabloy.mobilekeys.api.MigrationException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Credential storage, its migrations, and where the hidden strings stop them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CredentialStorageTest {

    /**
     * Shared Robolectric application that supplies preferences, the keystore context and the
     * migration session factory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Encoding must fail with the storage-encryption error code, and the keystore failure must sit
     * two causes deep.
     */
    @Test
    public void keystoreCipherStopsAtTheHiddenKeyStoreName() {
        KeystoreCipher cipher = new KeystoreCipher(app.getSharedPreferences("test", Context.MODE_PRIVATE));
        try {
            cipher.encode(new byte[][] {{1, 2, 3}}, "DEFAULT");
            fail();
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e.getErrorCode());
            assertTrue(e.getCause().getCause() instanceof KeyStoreException);
        }
    }

    @Test
    public void credentialStoredEncryptedAndReadBack() {
        SecureDataStore store = new KeystoreBackend(new ContextKeystore(app));
        byte[] secret = "door key 42".getBytes(StandardCharsets.UTF_8);
        // A null request resolves to the alias "ALTERNATE", and encoding under it stores that
        // alias in the record.
        String alias = store.resolveAlias(null);
        KeyRecord record = store.encode(new byte[][] {secret}, alias);
        assertEquals("ALTERNATE", record.getAlias());
        // ISO-8859-1 maps every byte to one character, so a plaintext word would show up if any of
        // it were stored in clear.
        assertFalse(new String(record.getEncryptedData(), StandardCharsets.ISO_8859_1).contains("door"));

        // Rebuilds the record from its parts as a reload from storage would, taking the backup
        // ciphertext and the primary IV.
        KeyRecord reloaded = new KeyRecord(record.cipherTextFor(KeyRecord.Kind.BACKUP), KeyRecord.Kind.BACKUP,
                record.ivFor(KeyRecord.Kind.PRIMARY), KeyRecord.Kind.PRIMARY, record.getAlias());
        // The entry comes back Base64-encoded without line breaks, not as raw bytes.
        assertArrayEquals(Base64.encode(secret, Base64.NO_WRAP), store.readEntry(reloaded));
    }

    /**
     * Loading the key-state snapshot must end in ClassNotFoundException, thrown directly rather
     * than wrapped.
     */
    @Test
    public void keyStateStopsAtTheHiddenTamperCheck() {
        KeyStateStore state = new KeyStateStore(new KeystoreBackend(new ContextKeystore(app)),
                app.getSharedPreferences("keys", Context.MODE_PRIVATE), new LoggingEventSink());
        try {
            state.loadSnapshot();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ClassNotFoundException);
        }
    }

    /**
     * With nothing stored, the default session completes in one step and reports no migration
     * events.
     */
    @Test
    public void freshInstallNeedsNoMigration() {
        List<Object> events = new ArrayList<>();
        StepResult result = new ReaderSessionFactory(app, listener(events)).createDefaultSession().execute();
        assertTrue(result instanceof CompletedStepResult);
        assertTrue(events.isEmpty());
    }

    @Test
    public void failedMigrationIsReportedWithTheOnesBefore() {
        List<Object> events = new ArrayList<>();
        // Migration keys are single-method lambdas that return a fixed status: one succeeds and
        // one fails.
        MigrationKey moved = () -> MigrationKey.Status.MIGRATED;
        MigrationKey broken = () -> MigrationKey.Status.FAILED;
        try {
            // A failed key makes the run throw MigrationException. Throwable is caught so that an
            // unexpected error also fails the type check rather than escaping.
            new MigrationReporter(Arrays.asList(moved, broken), listener(events), null).execute();
            fail();
        } catch (Throwable e) {
            assertTrue(e instanceof MigrationException);
        }
        // The failure event counts the one key that migrated before the failure and names the
        // failed key by its lambda's simple class name.
        MigrationFailedEvent failed = (MigrationFailedEvent) events.get(0);
        assertEquals(1, failed.getMigrated().size());
        assertEquals(ChecksKt.simpleNameOf(broken), failed.getFailed());
    }

    /**
     * The queue holds one record: a second offer is refused, and poll returns the first record,
     * whose config is compared through toString.
     */
    @Test
    public void reportQueueHoldsOneRecord() {
        PreferencesQueue queue = new PreferencesQueue(app);
        ReportConfig config = new EnvironmentBase(null, 0, 0, 0, false, 31, null);
        assertTrue(queue.offer(new StoredRecord("a", "b", config)));
        assertFalse(queue.offer(new StoredRecord("c", "d", config)));
        assertEquals(1, queue.size());
        assertEquals(config.toString(), queue.poll().getThirdField().toString());
    }

    /**
     * Collects both completed and failed migration events into one list, so a test can check the
     * order they arrived in.
     */
    private static MigrationListener listener(List<Object> events) {
        return new MigrationListener() {
            @Override
            public void onEvent(MigrationCompletedEvent event) {
                events.add(event);
            }

            @Override
            public void onEvent(MigrationFailedEvent event) {
                events.add(event);
            }
        };
    }
}
