/*
 * Lists the stages of a session; isActionable reports None, Connect, UpdateRtc and HostSession as
 * not actionable and every other step as actionable.
 */
package com.brivono.fs.trframework;

public enum SessionStep
{
    None,
    Connect,
    Authenticate,
    RequestOpen,
    UpdateRtc,
    HostSession,
    WriteRtc,
    ReadBrokerConfig,
    ReadAllVersions,
    ReadOneVersion,
    WriteBrokerConfig,
    RemoteProgram,
    VerifyAuthPermission,
    ProgramBroker,
    FlashFirmware;

    public boolean isActionable()
    {
        switch (this)
        {
            case None:
            case Connect:
            case UpdateRtc:
            case HostSession:
                return false;
            default:
                return true;
        }
    }
}
