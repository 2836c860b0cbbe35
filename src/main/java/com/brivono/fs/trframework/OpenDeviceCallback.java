/*
 * Handles the result of the broker open request that TRFramework.openDeviceInternal starts. The
 * device is first removed from the scanner's list. When RTC updates are allowed and the error is
 * one checkTransientError accepts, a remote RTC update runs and RtcUpdateOpenCallback takes over.
 * Every other outcome, success included, is reported to the caller, then an autosync check runs
 * and discovery resumes.
 */
package com.brivono.fs.trframework;

import unnamed.AppLogger;

public class OpenDeviceCallback implements BrokerSession.DeviceErrorCallback {

    public final TRFramework framework;
    public final boolean allowRtcUpdate;
    public final String reason;
    public final TRFramework.DeviceOpenCallback callback;

    public OpenDeviceCallback(TRFramework framework, boolean allowRtcUpdate, String reason, TRFramework.DeviceOpenCallback callback) {
        this.framework = framework;
        this.allowRtcUpdate = allowRtcUpdate;
        this.reason = reason;
        this.callback = callback;
    }

    @Override
    public void onDeviceError(TRDevice device, TRError error) {
        // This runs on every outcome, success included, before either branch is chosen.
        TRFramework.getDeviceManager(framework).removeDevice(device);

        // A null error is never transient, so a successful open always takes the reporting branch.
        boolean attemptRtcUpdate = allowRtcUpdate && TRFramework.isTransientError(framework, error);

        if (attemptRtcUpdate) {
            AppLogger.debug(OpenDeviceCallback.class, "requestOpen", "\n\n\n Attempting RTC Update after open \n\n\n");
            BrokerSession.remoteUpdateRtc(device, framework.buildRequestContext(), new RtcUpdateOpenCallback(this));
        } else {
            TRFramework.notifyOpenResult(framework, callback, device, error);
            TRFramework.triggerAutosync(framework, "TRSyncTriggerAfterRequestOpen");
            TRFramework.getDeviceManager(framework).resumeDiscovery();
        }
    }
}
