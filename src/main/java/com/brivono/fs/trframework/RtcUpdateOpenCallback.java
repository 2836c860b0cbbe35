/*
 * Continues an open after the remote RTC update requested by OpenDeviceCallback. A successful
 * update reopens the device with allowRtcUpdate false, so a second update cycle cannot follow. A
 * failed update is reported as the open's result, followed by an autosync check and resumed
 * discovery.
 */
package com.brivono.fs.trframework;

import unnamed.AppLogger;

public class RtcUpdateOpenCallback implements BrokerSession.DeviceErrorCallback {

    public final OpenDeviceCallback openDeviceCallback;

    public RtcUpdateOpenCallback(OpenDeviceCallback openDeviceCallback) {
        this.openDeviceCallback = openDeviceCallback;
    }

    @Override
    public void onDeviceError(TRDevice device, TRError error) {
        if (error == null) {
            AppLogger.debug(RtcUpdateOpenCallback.class, "requestOpen", "\n\n\n Attempting Open after RTC Update \n\n\n");
            // The original requestor reason and caller callback are reused, so the caller gets
            // only one result, from whichever attempt ends the chain.
            openDeviceCallback.framework.openDeviceInternal(device, openDeviceCallback.reason, false, openDeviceCallback.callback);
        } else {
            TRFramework.notifyOpenResult(openDeviceCallback.framework, openDeviceCallback.callback, device, error);
            TRFramework.triggerAutosync(openDeviceCallback.framework, "TRSyncTriggerAfterRequestOpen");
            TRFramework.getDeviceManager(openDeviceCallback.framework).resumeDiscovery();
        }
    }
}
