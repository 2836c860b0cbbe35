package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.seos.access.apdu.StatusWord;

import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link MobileKeysException} that also carries a {@link StatusWord}.
 */
public final class StatusWordException extends MobileKeysException
{
    
    private final StatusWord statusWord;
    

    public final StatusWord getStatusWord() {
        return statusWord;
    }
    
    public StatusWordException(String message, Throwable cause, StatusWord statusWord) {
        super(message, MobileKeysApiErrorCode.INTERNAL_ERROR, cause, statusWord);
        Intrinsics.checkParameterIsNotNull(message, StringDecoder.decode("", '\u00e1', '\u0003'));
        Intrinsics.checkParameterIsNotNull(statusWord, StringDecoder.decodeKeyed("", 't', '\u00da', '\u0003'));
        this.statusWord = statusWord;
    }

    public StatusWordException(String message, MobileKeysException cause, StatusWord statusWord) {
        super(message, cause.getErrorCode(), cause, statusWord);
        Intrinsics.checkParameterIsNotNull(message, StringDecoder.decodeKeyed("", '2', '\u00b8', '\u0001'));
        Intrinsics.checkParameterIsNotNull(cause, StringDecoder.decodeKeyed("", '\u0016', '\u0080', '\0'));
        Intrinsics.checkParameterIsNotNull(statusWord, StringDecoder.decode("", '6', '\u0001'));
        this.statusWord = statusWord;
    }

    public StatusWordException(String message, StatusWord statusWord)  {
        this(message, (Throwable) null, statusWord);
        Intrinsics.checkParameterIsNotNull(message, StringDecoder.decodeKeyed("", '3', 's', '\u0003'));
        Intrinsics.checkParameterIsNotNull(statusWord, StringDecoder.decodeKeyed("", '\u009e', '\u00d9', '\u0003'));
    }
}
