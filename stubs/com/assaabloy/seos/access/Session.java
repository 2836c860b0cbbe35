/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;

import java.util.Arrays;
import java.util.function.UnaryOperator;

/** A session with a Seos applet over an APDU channel (command bytes in, answer bytes with status word out). */
public final class Session {
    private final UnaryOperator<byte[]> channel;
    private boolean open;

    private Session(UnaryOperator<byte[]> channel) {
        this.channel = channel;
    }

    /** Opens the session: sends the selection, which must succeed. */
    public static Session open(UnaryOperator<byte[]> channel, SessionParameters parameters) throws SessionException {
        Session session = new Session(channel);
        byte[] answer = channel.apply(parameters.getSelection().command().toBytes());
        if (!StatusWord.NO_ERROR.equals(statusOf(answer))) {
            throw new SessionException("selection refused: " + statusOf(answer));
        }
        session.open = true;
        return session;
    }

    private static StatusWord statusOf(byte[] answer) {
        return new StatusWord(((answer[answer.length - 2] & 0xFF) << 8) | (answer[answer.length - 1] & 0xFF));
    }

    public CommandResult execute(Command command) throws SessionException {
        if (!open) {
            throw new SessionException("session closed");
        }
        byte[] answer = channel.apply(command.apdu().toBytes());
        StatusWord status = statusOf(answer);
        byte[] data = Arrays.copyOf(answer, answer.length - 2);
        return new CommandResult(status, StatusWord.NO_ERROR.equals(status) && data.length > 0 ? command.parse(data) : null);
    }

    public void close() {
        open = false;
    }
}
