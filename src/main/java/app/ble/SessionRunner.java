package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.SeosResource;
import com.assaabloy.mobilekeys.api.SeosResourceException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import kotlin.sequences.SequencesKt;

public final class SessionRunner {
   public static final boolean runSession(MobileKeys mobileKeys, SessionHost host, SeosResource resource) {
      boolean success = true;
      Intrinsics.checkParameterIsNotNull(mobileKeys, StringDecoder.decode("", 'ò', '\u0001'));
      Intrinsics.checkParameterIsNotNull(host, StringDecoder.decode("", 'E', '\u0005'));
      Intrinsics.checkParameterIsNotNull(resource, StringDecoder.decodeKeyed("", 'Ù', '<', '\u0002'));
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
               Intrinsics.checkExpressionValueIsNotNull(result, StringDecoder.decode("", 'ò', '\u0005'));
               resource.write(result);
            }
         } catch (SeosResourceException e) {
            host.endSession();
            StatusWord statusWord = StatusWord.UNKNOWN;
            Intrinsics.checkExpressionValueIsNotNull(statusWord, StringDecoder.decodeKeyed("", 'à', 'X', '\u0003'));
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
      Intrinsics.checkParameterIsNotNull(mobileKeys, StringDecoder.decodeKeyed("", '\u0082', 'z', '\u0003'));
      Intrinsics.checkParameterIsNotNull(host, StringDecoder.decode("", '¤', '\u0004'));
      return new SeosReaderSession(mobileKeys, host);
   }
}
