package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.SeosResource;
import com.assaabloy.mobilekeys.api.SeosResourceException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.Iterator;

import unnamed.hs;
import kotlin.io.CloseableKt;
import kotlin.sequences.SequencesKt;

public final class SessionRunner {
   public static final boolean runSession(MobileKeys mobileKeys, SessionHost host, SeosResource resource) {
      boolean success = true;
      hs.f(mobileKeys, StringDecoder.decode("", 'ò', '\u0001'));
      hs.f(host, StringDecoder.decode("", 'E', '\u0005'));
      hs.f(resource, StringDecoder.decodeKeyed("", 'Ù', '<', '\u0002'));
      ResourceScope scope = new ResourceScope();
      try {
         scope.register(resource);
         ReaderSession session = scope.register(openSession(mobileKeys, host));
         try {
            resource.open();
            // Relay every command read from the resource to the session and write the result back
            for (Iterator iterator = SequencesKt.generateSequence(new ResourceCommandReader(resource)).iterator(); iterator.hasNext();) {
               ApduCommand command = (ApduCommand) iterator.next();
               ApduResult result = session.process(command);
               hs.b(result, StringDecoder.decode("", 'ò', '\u0005'));
               resource.write(result);
            }
         } catch (SeosResourceException e) {
            host.endSession();
            StatusWord statusWord = StatusWord.UNKNOWN;
            hs.b(statusWord, StringDecoder.decodeKeyed("", 'à', 'X', '\u0003'));
            Object secureEventCallback = host.failedEvent(statusWord);
            if (secureEventCallback != null) {
               host.getEventDispatcher().post(secureEventCallback);
            }

            success = false;
         }
      } catch (Throwable e) {
         try {
            throw e;
         } finally {
            CloseableKt.closeFinally(scope, e);
         }
      }

      CloseableKt.closeFinally(scope, null);
      return success;
   }

   public static final ReaderSession openSession(MobileKeys mobileKeys, SessionHost host) {
      hs.f(mobileKeys, StringDecoder.decodeKeyed("", '\u0082', 'z', '\u0003'));
      hs.f(host, StringDecoder.decode("", '¤', '\u0004'));
      return new SeosReaderSession(mobileKeys, host);
   }
}
