/*
 * Tracks Java Card applets in three maps keyed by the hex of the AID's bytes, so different AID
 * objects with equal bytes share an entry. getState reports INSTALLED for a registered AID, LOADED
 * for one that is only bound, and NONE otherwise. Sessions come only from registered applets: find
 * creates one CardSession per AID on first lookup and caches it until releaseSessions. resetState
 * clears bound, registered and the active context but leaves cached sessions. Every instance
 * method is synchronized on the single shared instance.
 */
package app.ble;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.HashMap;
import java.util.Map;

import javacard.framework.AID;
import javacard.framework.SystemException;

/** The card runtime's registry: applets bound and registered per AID, their open sessions and the active context. */
public final class ManagerHolder {
    private static final ManagerHolder INSTANCE = new ManagerHolder();
    private final Map<String, AppletInstance> bound = new HashMap<>();
    private final Map<String, Applet> registered = new HashMap<>();
    private final Map<String, CardSession> sessions = new HashMap<>();
    private AID activeContext;

    public static ManagerHolder getInstance() {
        return INSTANCE;
    }

    private static String keyOf(AID aid) {
        // 16 bytes is the largest AID length; getBytes returns the count written, and copyOf trims
        // the buffer to that count before hex encoding.
        byte[] bytes = new byte[16];
        return HexUtils.toHex(java.util.Arrays.copyOf(bytes, aid.getBytes(bytes, (short) 0)));
    }

    public synchronized AID getActiveContext() {
        return activeContext;
    }

    public synchronized void setActiveContext(AID aid) {
        activeContext = aid;
    }

    public synchronized AppletInstance getApplet(AID aid) {
        return bound.get(keyOf(aid));
    }

    public synchronized void putApplet(AID aid, AppletInstance applet) {
        bound.put(keyOf(aid), applet);
    }

    /** An applet's register during its install. */
    public synchronized void register(AID aid, Applet applet) {
        registered.put(keyOf(aid), applet);
    }

    public synchronized AppletState getState(AID aid) {
        String key = keyOf(aid);
        return registered.containsKey(key) ? AppletState.INSTALLED
                : bound.containsKey(key) ? AppletState.LOADED : AppletState.NONE;
    }

    public synchronized void releaseSessions() {
        sessions.clear();
    }

    public synchronized void resetState() {
        bound.clear();
        registered.clear();
        activeContext = null;
    }

    /** The session with the applet registered under aid; SystemException ILLEGAL_AID when there is none. */
    public static CardSession sessionFor(AID aid) {
        // find returns null both for an unregistered AID and for none at all, and throwIt then
        // ends the call.
        CardSession session = INSTANCE.find(aid);
        if (session == null) {
            SystemException.throwIt(SystemException.ILLEGAL_AID);
        }
        return session;
    }

    public static CardSession requireSessionFor(ApduCommandParam select) {
        return sessionFor(select.getAid());
    }

    /** The session with the applet the SELECT names, null when there is none. */
    public static CardSession lookupSessionFor(ApduCommandParam select) {
        return INSTANCE.find(select.getAid());
    }

    private synchronized CardSession find(AID aid) {
        String key = keyOf(aid);
        Applet applet = registered.get(key);
        if (applet == null) {
            return null;
        }
        CardSession session = sessions.get(key);
        // The session is created lazily, so repeated lookups for one AID get the same session
        // until releaseSessions clears the cache.
        if (session == null) {
            session = new CardSession(applet);
            sessions.put(key, session);
        }
        return session;
    }

    public static AID newHandle(byte[] params, short offset, byte length) {
        return new AID(params, offset, length);
    }

    public static void applyDebugMode(byte debugMode) {
        RuntimeOptions.apply(debugMode);
    }
}
