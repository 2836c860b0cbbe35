package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.Intrinsics;

public final class ReaderApduSession implements SecureSession, SessionCallback, Closeable {
    private final Logger logger;
    private final MobileKeys mobileKeys;

    private ReaderSession readerSession;
    private boolean sessionOpened;

    @Override
    public void close() {
        closeSession();
    }

    public final void requestReadback() {
        mobileKeys.scheduleReadback();
    }

    public final void openSession() throws StatusWordException {
        if (sessionOpened) {
            return;
        }
        try {
            readerSession = mobileKeys.openReaderSession();
            sessionOpened = true;
        } catch (final MobileKeysException error) {
            String message = StringDecoder.decodeFirst("", '\u00b5', '\u0080', '\u0002');
            StatusWord statusWord = StatusWord.UNKNOWN;
            Intrinsics.checkExpressionValueIsNotNull(statusWord, StringDecoder.decodeFirst("", '\u00b0', '\u0012', '\u0003'));
            throw new StatusWordException(message, error, statusWord);
        } catch (final RuntimeException error) {
            String message = StringDecoder.decodeSecond("", '\u009e', '\u0002');
            StatusWord statusWord = StatusWord.UNKNOWN;
            Intrinsics.checkExpressionValueIsNotNull(statusWord, StringDecoder.decodeSecond("", '\u00e5', '\u0005'));
            throw new StatusWordException(message, error, statusWord);
        }
    }

    @Override
    public final boolean isOpen() {
        ReaderSession session = this.readerSession;

        return session != null && session.isSessionOpen();
    }

    @Override
    public byte[] transmit(byte[] apdu) {
        Intrinsics.checkParameterIsNotNull(apdu, StringDecoder.decodeFirst("", '\u00b2', 'v', '\u0003'));
        try {
            return transmitApdu(apdu).getData();
        } catch (final StatusWordException sws) {
            throw new ApduRuntimeException(sws.getMessage());
        }
    }

    @Override
    public int getMaxResponseLength() {
        return 0;
    }

    public final ApduResponse transmitApdu(final byte[] payload) throws StatusWordException {
        Intrinsics.checkParameterIsNotNull(payload, StringDecoder.decodeSecond("", 'd', '\0'));
        new StringBuilder(StringDecoder.decodeFirst("", 'O', '\u00aa', '\u0003'));
        HexUtils.toHex(payload);
        final ReaderSession activeSession = this.readerSession;

        if (activeSession == null) {
            String message = StringDecoder.decodeFirst("", 'M', '\u00a8', '\0');
            StatusWord notFound = StatusWord.FILE_NOT_FOUND;
            Intrinsics.checkExpressionValueIsNotNull(notFound, StringDecoder.decodeFirst("", 't', 'f', '\0'));
            throw new StatusWordException(message, notFound);
        }
        try {
            final ApduCommand command = ApduCommand.parse(payload);
            Intrinsics.checkExpressionValueIsNotNull(command, StringDecoder.decodeFirst("", ';', '\u0005', '\u0002'));

            ApduResult response;

            if (command.isSelectAid()) {
                final byte[] aid = command.getData();
                if (!AidSelector.isSupportedAid(aid)) {
                    HexUtils.toHex(aid);
                    final StatusWord notFound = StatusWord.FILE_NOT_FOUND;
                    final byte[] responseBytes = notFound.toBytes();
                    Intrinsics.checkExpressionValueIsNotNull(responseBytes, StringDecoder.decodeSecond("", '\u0018', '\u0005'));
                    Intrinsics.checkExpressionValueIsNotNull(notFound, StringDecoder.decodeFirst("", 'G', '\u0004', '\u0001'));
                    return new ApduResponse(responseBytes, notFound);
                }
                response = activeSession.process(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
                if (Intrinsics.areEqual(response.status(), StatusWord.NO_ERROR)) {
                    response = AidSelector.selectFallback(aid);
                }
            } else {
                response = activeSession.process(command);
            }
            new StringBuilder(StringDecoder.decodeSecond("", '\u0095', '\u0005'));
            response.toHexString();
            final byte[] responseBytes = response.toBytes();
            Intrinsics.checkExpressionValueIsNotNull(responseBytes, StringDecoder.decodeSecond("", ']', '\u0005'));
            final StatusWord status = response.status();
            Intrinsics.checkExpressionValueIsNotNull(status, StringDecoder.decodeSecond("", 'W', '\u0004'));
            return new ApduResponse(responseBytes, status);

        } catch (final RuntimeException error) {
            HexUtils.toHex(payload);
            final StatusWord result = StatusWord.WRONG_LENGTH;
            final byte[] responseBytes = result.toBytes();
            Intrinsics.checkExpressionValueIsNotNull(responseBytes, StringDecoder.decodeSecond("", 'Q', '\u0004'));
            Intrinsics.checkExpressionValueIsNotNull(result, StringDecoder.decodeSecond("", '\u00af', '\u0004'));
            return new ApduResponse(responseBytes, result);
        }
    }

    public final void closeSession() {
        final ReaderSession value = this.readerSession;
        if (value != null) {
            value.close();
        }
        mobileKeys.scheduleReadback();
    }

    public ReaderApduSession(final MobileKeys endpoint) {
        Intrinsics.checkParameterIsNotNull(endpoint, StringDecoder.decodeFirst("", 'X', ':', '\u0003'));
        this.mobileKeys = endpoint;
        Logger logger = LoggerFactory.getLogger(ReaderApduSession.class);

        if (logger == null) {
            Intrinsics.throwNpe();
        }
        this.logger = logger;
    }

    @Override
    public SecureSession copy() {
        return new ReaderApduSession(this.mobileKeys);
    }

    @Override
    public boolean canReopen() {
        return !this.isOpen() && this.sessionOpened;
    }

    @Override
    public byte[] reset() {
        try {
            openSession();
        } catch (final StatusWordException sws) {
            throw new ApduRuntimeException(sws.getMessage());
        }
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    public static final class ApduResponse {
        private final StatusWord status;

        private final byte[] data;

        public final StatusWord getStatus() {
            return this.status;
        }

        public final byte[] getData() {
            return this.data;
        }

        public ApduResponse(final byte[] responseBytes, final StatusWord resultStatus) {
            Intrinsics.checkParameterIsNotNull(responseBytes, StringDecoder.decodeFirst("", '\u00b2', '=', '\u0001'));
            Intrinsics.checkParameterIsNotNull(resultStatus, StringDecoder.decodeSecond("", '\u0085', '\u0004'));
            this.data = responseBytes;
            this.status = resultStatus;
        }
    }
}
