package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Lazy;

public final class SeosReaderSession implements ReaderSession {
   private final SessionHost host;
   private final Lazy lazySession$delegate;
   private final ConnectionPolicy credentials;
   public static final KProperty1[] propertyRefs = new KProperty1[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SeosReaderSession.class), StringDecoder.decode("", 'À', '\u0000'), StringDecoder.decode("", 'é', '\u0005')))};

   public SeosReaderSession(MobileKeys mobileKeys, SessionHost host) {
      Intrinsics.checkParameterIsNotNull(mobileKeys, StringDecoder.decode("", 'ë', '\u0000'));
      Intrinsics.checkParameterIsNotNull(host, StringDecoder.decode("", '\u0086', '\u0005'));
      this.host = host;
      this.lazySession$delegate = LazyKt.lazy(new SessionInitializer(mobileKeys));
      this.credentials = new ConnectionPolicy();
      Object secureEventCallback = host.openedEvent();
      if (secureEventCallback != null) {
         this.credentials.beginSession();
         host.getEventDispatcher().post(secureEventCallback);
      }

   }

   public static final SessionHost getHost(SeosReaderSession session) {
      return session.host;
   }

   private final ReaderApduSession getSession() {
      return (ReaderApduSession)this.lazySession$delegate.getValue();
   }

   @Override
   public final void close() {
      this.host.endSession();
      this.getSession().close();
      Object secureEventCallback = this.host.closedEvent();
      if (secureEventCallback != null) {
         this.host.restorePolicy(this.credentials);
         this.host.getEventDispatcher().post(secureEventCallback);
      }

   }

   @Override
   public final boolean isSessionOpen() {
      return this.getSession().isOpen();
   }

   @Override
   public final ApduResult process(ApduCommand command) {
      Intrinsics.checkParameterIsNotNull(command, StringDecoder.decode("", '\u001a', '\u0000'));
      Function1<StatusWord, Unit> storeStatus = new StatusWordCallback(this);

      ApduResult result;
      try {
         ReaderApduSession seosSession = this.getSession();
         byte[] commandBytes = command.toBytes();
         Intrinsics.checkExpressionValueIsNotNull(commandBytes, StringDecoder.decodeKeyed("", '\u000b', 'U', '\u0000'));
         ReaderApduSession.ApduResponse response = seosSession.transmitApdu(commandBytes);
         StatusWord statusWord = response.getStatus();
         if (!Intrinsics.areEqual(statusWord, StatusWord.NO_ERROR)) {
            Intrinsics.checkExpressionValueIsNotNull(statusWord, StringDecoder.decode("", '\u0086', '\u0004'));
            storeStatus.invoke(statusWord);
         }

         result = new ApduResult(response.getData());
      } catch (Exception e) {
         StatusWordException statusException = (StatusWordException) (e instanceof StatusWordException ? e : null);
         StatusWord statusWord = null;
         if (statusException != null) {
            statusWord = statusException.getStatusWord();
         }

         // The reader gets FILE_NOT_FOUND when the failure carries no status word
         byte[] byteArray = (statusWord == null ? StatusWord.FILE_NOT_FOUND : statusWord).toBytes();
         this.host.endSession();
         if (statusWord == null) {
            statusWord = StatusWord.UNKNOWN;
            Intrinsics.checkExpressionValueIsNotNull(statusWord, StringDecoder.decodeKeyed("", '\u0099', 'Ð', '\u0003'));
         }

         storeStatus.invoke(statusWord);
         result = new ApduResult(byteArray);
      }

      return result;
   }
}
