package com.brivono.fs.trframework;

/**
 * Server error codes
 */
public enum ServerErrorCode
{
    /** A step in the communication process returned an unexpected response code */
    TRServerErrorCodeUnexpectedResponse(0xa001),
    /** A call to the server was missing a header field */
    TRServerErrorCodeMissingHeaderField(0xa002),
    /** A call to the server was missing a body field */
    TRServerErrorCodeMissingBodyField(0xa003),
    /** Decryption failed */
    TRServerErrorCodeDecryptFailed(0xa004),
    /** The client challenge was not correct */
    TRServerErrorCodeClientChallengeMismatch(0xa005),
    /** The authorization id was not correct */
    TRServerErrorCodeAuthorizationIdMismatch(0xa006),
    /** An application error occurred */
    TRServerErrorCodeAppError(0xa007),
    /** A timeout occurred */
    TRServerErrorCodeTimeout(0xa008),
    /** A network error occurred */
    TRServerErrorCodeNetworkFailure(0xa009), ;

    /**
     * Codes run from 0xa001 to 0xa009 in declaration order. For example, 0xa001 is 40961 in
     * decimal.
     */
    ServerErrorCode(int code)
    {
        this.code = code;
    }

    public int code;
    /**
     * The raw code is what identifies the error, so existing values must not be renumbered.
     */
    public final int getCode()
    {
        return code;
    }
}
