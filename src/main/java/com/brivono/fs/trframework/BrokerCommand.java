/*
 * Pairs each broker command with an integer code, from None at 0 to FlashFirmware at 14.
 */
package com.brivono.fs.trframework;

/**
 * Command codes that the broker recognizes
 */
public enum BrokerCommand
{
    None(0),
    ObtainKey(1),
    RemoteRtcUpdate(2),
    StartHostSession(3),
    EndHostSession(4),
    HostCommand(5),
    WriteRtc(6),
    ReadBrokerConfig(7),
    ReadAllVersions(8),
    ReadOneVersion(9),
    WriteBrokerConfig(10),
    RemoteProgram(11),
    VerifyAuthPermission(12),
    ProgramBroker(13),
    FlashFirmware(14),
    ;

    BrokerCommand(int value) { code = value; }

    public int code;

    /**
     * Scans values() in declaration order and returns the first match; a code with no match, such
     * as 15, returns null, so callers must check.
     */
    public static BrokerCommand fromCode(int code)
    {
        for (BrokerCommand v : values())
        {
            if (v.code == code)
                return v;
        }

        return null;
    }
}
