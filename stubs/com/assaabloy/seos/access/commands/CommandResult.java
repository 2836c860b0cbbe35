/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.StatusWord;

/** The answer to a command: its status word and the object read from its data, if any. */
public final class CommandResult {
    private final StatusWord statusWord;
    private final Object responseData;

    public CommandResult(StatusWord statusWord, Object responseData) {
        this.statusWord = statusWord;
        this.responseData = responseData;
    }

    public StatusWord statusWord() {
        return statusWord;
    }

    public boolean isSuccess() {
        return StatusWord.NO_ERROR.equals(statusWord);
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public Object responseData() {
        return responseData;
    }
}
