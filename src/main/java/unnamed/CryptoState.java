package unnamed;

import java.util.ArrayList;

/**
 * The keys, IVs, cookies and mode of one broker session, and the command it waits on.
 */
public class CryptoState {
    /** 6 = every frame encrypted, 4 = the command byte stays clear. */
    public int mode;
    public boolean encrypted;
    public byte[] key;
    public byte[] iv;
    public byte[] rtcKey;
    public byte[] encryptedKPin;
    public byte[] pdaEncryptionKey;
    public byte[] obtainKey;
    public byte[] rtcCookie;
    public long rtcCookieTime;
    public long pinAddress;
    public String pin;
    public ArrayList<byte[]> pendingAuthCookies;
    public byte clockTicks;
    public boolean trustKeyEnabled;
    public boolean messageTimeoutSent;
    public CommandFrame command;
}
