/*
 * Installs applet instances under AID handles and opens sessions on them, delegating storage and
 * lookup to the ManagerHolder singleton. Installation first binds the instance to its handle, then
 * runs the instance's install step with that handle as the active context, and restores the
 * previous context afterwards. A reset releases sessions before clearing the stored state.
 */
package app.ble;

import javacard.framework.AID;
import javacard.framework.SystemException;

public class CardApplicationManager implements CardApplication {

    public CardApplicationManager() {

        CardSystem.initialize();
    }

    public CardApplicationManager(byte debugMode) {
        // Delegating to the no-argument constructor makes CardSystem.initialize run before the
        // debug option is applied.
        this();
        RuntimeOptions.apply(debugMode);
    }


    private AID createApplet(AID handle, byte[] appletParams, short paramsOffset, byte privilegedFlag)
            throws RuntimeException {

        // The previous context is saved so that the finally block can restore it whether install
        // succeeds or throws.
        AID prevExec = ManagerHolder.getInstance().getActiveContext();

        try {

            ManagerHolder.getInstance().setActiveContext(handle);
            AppletInstance instance = ManagerHolder.getInstance().getApplet(handle);
            if (instance == null) {
                // Reason 4 is raised when no instance is bound to the handle; it is caught below
                // and rethrown wrapped, like any other failure.
                SystemException.throwIt((short) 4);
            }
            instance.install(appletParams, paramsOffset, privilegedFlag);
        } catch (Exception ex) {
            RuntimeException rtex;
            if (ex instanceof SystemException) {
                rtex = new RuntimeException(
                        "CreateApplet failed - " + "message:" + ex.getMessage() + ", cause: " + ex.getCause() +
                                " Javacard reason: " + (int) ((SystemException)ex).getReason());
            } else {
                rtex =  new RuntimeException(
                        "CreateApplet failed - " + "message:" + ex.getMessage() + ", cause: " + ex.getCause());
            }
            throw rtex;
        } finally {
            ManagerHolder.getInstance().setActiveContext(prevExec);
        }
        return handle;
    }


    private AID bindApplet(AID pkgHandle, AppletInstance applet) throws SystemException {

        // A null instance is rejected with reason 1 before anything is stored.
        if (applet == null) {
            SystemException.throwIt((short) 1);
        }
        ManagerHolder.getInstance().putApplet(pkgHandle, applet);
        return pkgHandle;
    }

    @Override
    public CardSession openSession(AID appletKey) throws SystemException {

        return ManagerHolder.sessionFor(appletKey);
    }

    @Override
    public AID installApplet(AID AppGroupKey, AppletInstance applet, byte[] appletParams, short paramOffset,
                                byte privilegedFlag) throws SystemException {

        // Binding must come first: createApplet fetches the instance by this same handle and fails
        // with reason 4 if none is bound.
        bindApplet(AppGroupKey, applet);
        return createApplet(AppGroupKey, appletParams, paramOffset, privilegedFlag);
    }

    @Override
    public void releaseAll() {

        ManagerHolder.getInstance().releaseSessions();
    }

    @Override
    public CardSession openSessionByHandle(ApduCommandParam param) throws SystemException {

        return ManagerHolder.requireSessionFor(param);
    }

    @Override
    public AppletState getAppletState(AID appKey) {

        return ManagerHolder.getInstance().getState(appKey);
    }

    @Override
    public CardSession openSessionByParam(ApduCommandParam params) {

        return ManagerHolder.lookupSessionFor(params);
    }

    @Override
    public void resetAll() {

        releaseAll();
        ManagerHolder.getInstance().resetState();
    }

    @Override
    public AID installEmpty(AID appletKey, AppletInstance applet) throws SystemException {

        // Same as installApplet with no install parameters, offset 0 and privilege flag 0.
        return installApplet(appletKey, applet, new byte[0], (short) 0, (byte) 0);
    }

    @Override
    public AID createHandle(byte[] appletParams, short paramOffset, byte privilegedFlag) {

        return ManagerHolder.newHandle(appletParams, paramOffset, privilegedFlag);
    }

    @Override
    public void setDebugMode(byte debugMode) {

        ManagerHolder.applyDebugMode(debugMode);
    }

}
