package app.ble;

public class CardApplicationManager implements CardApplication {

    public CardApplicationManager() {

        CardSystem.initialize();
    }

    public CardApplicationManager(byte debugMode) {
        this();
        RuntimeOptions.apply(debugMode);
    }


    private AppletId createApplet(AppletId handle, byte[] appletParams, short paramsOffset, byte privilegedFlag)
            throws RuntimeException {

        AppletId prevExec = ManagerHolder.getInstance().getActiveContext();

        try {

            ManagerHolder.getInstance().setActiveContext(handle);
            AppletInstance instance = ManagerHolder.getInstance().getApplet(handle);
            if (instance == null) {
                CardSystemException.throwIt((short) 4);
            }
            instance.install(appletParams, paramsOffset, privilegedFlag);
        } catch (Exception ex) {
            RuntimeException rtex;
            if (ex instanceof CardSystemException) {
                rtex = new RuntimeException(
                        "CreateApplet failed - " + "message:" + ex.getMessage() + ", cause: " + ex.getCause() +
                                " Javacard reason: " + (int) ((CardSystemException)ex).getReason());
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


    private AppletId bindApplet(AppletId pkgHandle, AppletInstance applet) throws CardSystemException {

        if (applet == null) {
            CardSystemException.throwIt((short) 1);
        }
        ManagerHolder.getInstance().putApplet(pkgHandle, applet);
        return pkgHandle;
    }

    @Override
    public CardSession openSession(AppletId appletKey) throws CardSystemException {

        return ManagerHolder.sessionFor(appletKey);
    }

    @Override
    public AppletId installApplet(AppletId AppGroupKey, AppletInstance applet, byte[] appletParams, short paramOffset,
                                byte privilegedFlag) throws CardSystemException {

        bindApplet(AppGroupKey, applet);
        return createApplet(AppGroupKey, appletParams, paramOffset, privilegedFlag);
    }

    @Override
    public void releaseAll() {

        ManagerHolder.getInstance().releaseSessions();
    }

    @Override
    public CardSession openSessionByHandle(ApduCommandParam param) throws CardSystemException {

        return ManagerHolder.requireSessionFor(param);
    }

    @Override
    public AppletState getAppletState(AppletId appKey) {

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
    public AppletId installEmpty(AppletId appletKey, AppletInstance applet) throws CardSystemException {

        return installApplet(appletKey, applet, new byte[0], (short) 0, (byte) 0);
    }

    @Override
    public AppletId createHandle(byte[] appletParams, short paramOffset, byte privilegedFlag) {

        return ManagerHolder.newHandle(appletParams, paramOffset, privilegedFlag);
    }

    @Override
    public void setDebugMode(byte debugMode) {

        ManagerHolder.applyDebugMode(debugMode);
    }

}
