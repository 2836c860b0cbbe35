package unnamed;

import com.brivono.fs.trframework.BrokerSession;

/**
 * Hands an authenticated session to the step that runs its command; a failing step ends the
 * session with the undefined error code.
 */
public final class SessionCallbacks {
    public static void dispatch(BrokerSession.SessionAuthCallback delegate, BrokerSession session, BrokerSession.ResultCallback callback) {
        try {
            delegate.onAuthenticate(session, callback);
        } catch (Exception ex) {
            AppLogger.infoCause(SessionCallbacks.class, "dispatch", ex);
            callback.onResult(39679);
        }
    }
}
