/*
 * Runs one Bluetooth LE session per peripheral with a broker device: connect, find the broker
 * service, enable notifications, authenticate through a chain of commands, run one operation such
 * as ObtainKey or an RTC update, then close and disconnect. Static entry points fetch or create
 * the session in sessionsByPeripheral, lock it, install one-shot hooks and act on its
 * ConnectionState. Each command is encrypted once that is enabled, split into 18-byte packets with
 * a two-byte header, and its reply is reassembled from notifications, decrypted and checked. Only
 * one command may await a reply at a time. Per-peripheral timers guard connect, receive and packet
 * loss.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.AppLogger;
import unnamed.BrokerEvent;
import unnamed.ByteArrays;
import unnamed.CharacteristicCallback;
import unnamed.CommandFrame;
import unnamed.ConnectionConfig;
import unnamed.CookieRecord;
import unnamed.CryptoState;
import unnamed.CryptoUtils;
import unnamed.DateTimeUtils;
import unnamed.FormatUtils;
import unnamed.NotifyCallback;
import unnamed.NumberUtils;
import unnamed.OperationResult;
import unnamed.PeripheralCallback;
import unnamed.PeripheralConnector;
import unnamed.RssiCallback;
import unnamed.SessionCallbacks;
import unnamed.TimeFormatter;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal", "NullableProblems", "unused"})
public class BrokerSession {

    /**
    Toggle this to turn on or off log output
     */
    public static boolean debugEnabled = false;

    // Counts consecutive sessions that failed on the SendIdentity command
    public static long errorCounter;

    /**
    The max size of a received frame
     */
    private static final int DRB_FRAME_MAX_BYTES = 320;
    // Payload bytes per packet in both directions; the two-byte header makes a full packet 20
    // bytes. A 40-byte frame goes out as packets of 18, 18 and 4 bytes. receiveNextBytes rejects
    // any packet whose header announces more than DRB_FRAME_MAX_BYTES.
    private static final int DRB_CHUNK_MAX_BYTES = 18;

    // findBrokerService and discoverCharacteristics match the service and the five characteristics
    // by these UUIDs; a session proceeds only when all six are found.
    public static final UUID brokerServiceUuid     = UUID.fromString("1BC5D5A5-0200-9CA5-E311-770E2068DC76");
    public static final UUID dataCharUuid          = UUID.fromString("1BC5D5A5-0200-FF97-E211-CE0880D5505D");
    public static final UUID requestCharUuid       = UUID.fromString("1BC5D5A5-0200-B99F-E211-CE0840B5DB73");
    public static final UUID txBufferCharUuid      = UUID.fromString("1BC5D5A5-0200-B38B-E211-CE0800F47D87");
    public static final UUID transmitCharUuid      = UUID.fromString("1BC5D5A5-0200-9CA7-E211-CE086083B399");
    public static final UUID timeoutCharUuid       = UUID.fromString("1BC5D5A5-0200-A786-E411-0FC9E0F8F25B");

    // Holds one session per peripheral identifier. registerSession and unregisterSession lock the
    // map while changing it. notifySessionEnded removes the entry, and a missing entry makes a
    // later notifySessionEnded return early.
    public static final HashMap<String,BrokerSession> sessionsByPeripheral = new HashMap<>();

    // One-shot delegate stored by interrupt(). notifySessionEnded clears it and calls it after the
    // ended hook; interrupt() calls it at once when nothing is left to end.
    public InterruptCallback interruptDelegate;

    // The Session Summary is built from pieces of data collected during the session. When the session ends,
    // this is handed off to the database for storage for tracking.
    public BrokerEvent sessionSummary;

    // Set by findBrokerService; discoverCharacteristics reads the five characteristics from it.
    public BluetoothGattService brokerService;
    // Roles as used below: transmit takes outgoing packets, txBuffer notifies incoming packets,
    // data notifies the peripheral's 16-bit bitmask of packets received, request takes our own
    // received bitmask, and timeout takes the message timeout.
    public BluetoothGattCharacteristic dataCharacteristic;
    public BluetoothGattCharacteristic txBufferCharacteristic;
    public BluetoothGattCharacteristic requestCharacteristic;
    public BluetoothGattCharacteristic transmitCharacteristic;
    public BluetoothGattCharacteristic timeoutCharacteristic;

    // Progress of the reply being reassembled: bit i of receivedBitmask is set once packet i has
    // arrived. sendNextBytes and rejectReceivedPacket reset both values to zero, and
    // requestMissedPackets writes the bitmask to the peripheral.
    public int receivedByteCount, receivedBitmask;

    // outgoingFrame holds the encrypted frame being sent, so a resend can rebuild any packet from
    // it. rxBuffer is sized length + 1 from the first packet of a reply, and the copy never writes
    // its index 0.
    public byte[] outgoingFrame, rxBuffer;

    // Latest bitmask read from the data characteristic. The resend timer reads it when it fires,
    // so an update that arrives while the timer is pending still changes which packets get resent.
    public int txStatusCount;

    // Makes endSession and endSessionWithErrorCode run the teardown once; startSessionInternal
    // clears it for each new or restarted attempt.
    public boolean sessionEnding;

    /**
    Set when the session is interrupted; pending steps abort and end the session.
     */
    public boolean interrupted;

    // Set by the receive and connect watchdogs. resolveExitCode turns these flags into fixed exit
    // codes, and connectTimedOut takes precedence over receiveTimedOut.
    public boolean receiveTimedOut;
    public boolean connectTimedOut;
    // Set when a new (non-restart) start begins and cleared by sendObtainKeyExecute. interrupt()
    // marks the session interrupted and disconnects only while this is true, and returns its
    // value.
    public boolean sessionStarted;

    // One-shot hooks installed by the static entry points. onSessionStarted, onAuthenticated and
    // notifySessionEnded each copy the field, null it and then call the copy, so a hook that
    // installs a replacement keeps it.
    public SessionStartedCallback sessionStartedCallback;
    public SessionAuthenticatedCallback sessionAuthenticatedCallback;
    public SessionEndedCallback sessionEndedCallback;
    // Non-null while a command waits for its reply. sendBrokerCommand refuses a second command
    // with 39462 until notifyResponse clears this field.
    public BrokerResponseCallback brokerResponseCallback;

    // Holds keys, IV, the pending auth cookies and mode: 6 is the fully encrypted mode, and 4 is
    // the fallback chosen in startConnectionCommand. It also keeps the command being awaited,
    // which checkReplyStatus compares against.
    public final CryptoState cryptoState = new CryptoState();

    // Session-level state, kept apart from the peripheral's own connection state.
    // startSessionInternal forces it back to Disconnected when the peripheral reports that it is
    // disconnected.
    public ConnectionState state = ConnectionState.Disconnected;

    public boolean legacyBluetooth = false;

    public final BrokerPeripheral peripheral;

    // Set by doBrokerSession and remoteUpdateRtc. It is cleared in notifySessionEnded, or in
    // startSessionInternal when the peripheral turns out to be disconnected. While set, other
    // entry points either fail with 39464 or skip their work.
    public boolean locked;

    public BrokerSession(BrokerPeripheral peripheral) {
        this.peripheral = peripheral;

        legacyBluetooth = false;
        // legacyBluetooth is passed to PeripheralConnector.connect for devices below API level 19.
        if (Build.VERSION.SDK_INT < 19) {
            legacyBluetooth = true;
        }

        locked = false;
    }

    // Keyed by peripheral identifier, so registering replaces any session already stored for that
    // identifier. An exception is logged and not rethrown.
    public static void registerSession(BrokerSession session) {
        try {
            synchronized (sessionsByPeripheral) {
                sessionsByPeripheral.put(session.peripheral.getIdentifier(), session);
            }
        } catch (Exception e) {
            AppLogger.infoCause(BrokerSession.class, "addSession", e);
        }
    }

    public static void unregisterSession(BrokerSession session) {
        try {
            synchronized (sessionsByPeripheral) {
                sessionsByPeripheral.remove(session.peripheral.getIdentifier());
            }
        } catch (Exception e) {
            AppLogger.infoCause(BrokerSession.class, "removeSession", e);
        }
    }

    // Returns the registered session or creates and registers a new one. Repeated calls for one
    // identifier therefore share state, lock and hooks until the session ends and is unregistered;
    // after that, the next call gets a new object.
    public static BrokerSession sessionWithPeripheral(BrokerPeripheral peripheral) {
        BrokerSession session;

        logDebug("sessionWithPeripheral", "Getting session with peripheral: %s - %s", peripheral.getIdentifier(), peripheral.getName());

        session = getSessionForPeripheral(peripheral);
        if (session == null) {
            session = new BrokerSession(peripheral);
            registerSession(session);
        }
        return session;
    }

    // Returns null for a null peripheral or for an identifier with no registered session.
    public static BrokerSession getSessionForPeripheral(BrokerPeripheral peripheral) {
        if (peripheral != null) {
            if (sessionsByPeripheral.containsKey(peripheral.getIdentifier())) {
                return sessionsByPeripheral.get(peripheral.getIdentifier());
            }
        }
        return null;
    }

    // Returns a copy of the registered sessions taken at call time.
    public static ArrayList<BrokerSession> getAllSessions() {
        return new ArrayList<>(sessionsByPeripheral.values());
    }

    public void stopPeripheral() {
        peripheral.stop();
    }

    // region  OBTAIN KEY

    public static void requestAuthenticate(final SessionListener listener, final TRDevice device, final String pinCode, ConnectionConfig config) {
        // Unlike doBrokerSession, this path neither compares auth cookies nor takes the lock; it
        // only backs off when another caller holds the lock. A device without a peripheral returns
        // without telling the listener.
        if (device.getPeripheral() == null) {
            logDebug("requestAuthenticate", "Device has no peripheral.");
            return;
        }
        BrokerSession session = sessionWithPeripheral(device.getPeripheral());
        if (session.locked) {
            logDebug("requestAuthenticate", "Skipping quick authenticate because session is locked.");
            return;
        }

        // The pin code travels in config.deviceName; validateSession checks it there before
        // connecting.
        config.device = device;
        config.logLevel = SessionStep.Authenticate;
        config.deviceName = pinCode;

        // When the session starts it authenticates with the device's auth cookie. Once
        // authenticated, the listener is told that the session is ready.
        session.sessionStartedCallback = new SessionStartedCallback() {
            @Override
            public void onSessionStarted(BrokerSession callbackSession) {
                callbackSession.authenticate(pinCode, device.getAuthCookie().getData());
            }
        };
        session.sessionAuthenticatedCallback = new SessionAuthenticatedCallback() {
            @Override
            public void onSessionAuthenticated(BrokerSession callbackSession) {
                listener.onSessionReady(callbackSession);
            }
        };
        session.sessionEndedCallback = new SessionEndedCallback() {
            @Override
            public void onSessionEnded(BrokerSession callbackSession, BrokerEvent trackingEvent) {
                logDebug("requestAuthenticate", "Session has ended");
                listener.onSessionEnded(callbackSession, trackingEvent);
            }
        };

        // Connected: the listener is told at once and no authentication runs. Authenticated: the
        // listener is told, and startSession is still called; that call starts nothing unless the
        // peripheral is found to be disconnected. Otherwise startSession begins from Disconnected,
        // and a session already in progress uses the hooks just installed.
        ConnectionState sessionState = session.state;
        if (sessionState == ConnectionState.Connected) {
            listener.onSessionReady(session);
        } else {
            if (sessionState == ConnectionState.Authenticated) {
                listener.onSessionReady(session);
            }
            session.startSession(config);
        }
    }

    public static void requestConnection(final SessionListener listener, TRDevice device, ConnectionConfig config) {
        if (device.getPeripheral() == null) {
            logDebug("requestConnection", "Device has no peripheral.");
            return;
        }
        BrokerSession session = sessionWithPeripheral(device.getPeripheral());
        if (session.locked) {
            logDebug("requestConnection", "Skipping quick connect because session is locked.");
            return;
        }

        config.device = device;
        config.logLevel = SessionStep.Connect;

        // A session that is already Connected or Authenticated is reported ready at once and keeps
        // its hooks. Otherwise readiness is reported when the session reaches Connected, before
        // any authentication.
        if (session.state == ConnectionState.Connected || session.state == ConnectionState.Authenticated) {
            listener.onSessionReady(session);
        } else {
            session.sessionStartedCallback = new SessionStartedCallback() {
                @Override
                public void onSessionStarted(BrokerSession callbackSession) {
                    listener.onSessionReady(callbackSession);
                }
            };
            session.sessionEndedCallback = new SessionEndedCallback() {
                @Override
                public void onSessionEnded(BrokerSession callbackSession, BrokerEvent trackingEvent) {
                    logDebug("requestConnection", "Session has ended");
                    listener.onSessionEnded(callbackSession, trackingEvent);
                }
            };
            session.startSession(config);
        }
    }

    public static void remoteUpdateRtc(final TRDevice device, ConnectionConfig config, final DeviceErrorCallback callback) {
        // Failures before the session runs are reported through callback together with the device.
        // After that, the result comes from the ended hook, which converts the summary with
        // TRError.fromKeyboxResult.
        if (device.getPeripheral() == null) {
            notifyDeviceAction(callback, device, TRError.invalidParam("device", "Must obtain device object from scanning."));
            return;
        }
        BrokerSession session = sessionWithPeripheral(device.getPeripheral());

        session.logSessionState("remoteUpdateRtc");

        if (session.locked) {
            logDebug("remoteUpdateRtc", "Session locked by another caller, cannot proceed with requestOpen");
            notifyDeviceAction(callback, device, TRError.fromUnderlyingCode(39464));
            return;
        }

        // Taken before any hook is installed. It is released only by notifySessionEnded, or when
        // startSessionInternal finds the peripheral disconnected.
        session.locked = true;

        // This chained assignment stores the command in the config and also on the current
        // summary, if an earlier session left one.
        BrokerCommand command = config.connectionType = BrokerCommand.RemoteRtcUpdate;
        BrokerEvent summary = session.sessionSummary;
        if (summary != null) {
            summary.command = command;
        }
        config.device = device;
        config.logLevel = SessionStep.UpdateRtc;

        logDebug("remoteUpdateRtc", "Setting session started callback for %s for updateRtc", session.peripheral.getName());

        // The RTC flow is a shortened authentication (StartConnection and SendIdentity), then a
        // download and programming of the RTC cookie. The session then ends with the result.
        session.sessionStartedCallback = new SessionStartedCallback() {
            @Override
            public void onSessionStarted(BrokerSession callbackSession) {
                callbackSession.authenticateForRtcUpdate();
            }
        };
        session.sessionAuthenticatedCallback = new SessionAuthenticatedCallback() {
            @Override
            public void onSessionAuthenticated(BrokerSession callbackSession) {
                callbackSession.updateRtc();
            }
        };
        session.sessionEndedCallback = new SessionEndedCallback() {
            @Override
            public void onSessionEnded(BrokerSession sessionObject, BrokerEvent trackingEvent) {
                logDebug("remoteUpdateRtc", "Session has ended");
                device.updateFromEvent(trackingEvent);
                TRError error = TRError.fromKeyboxResult(trackingEvent);
                notifyDeviceAction(callback, device, error);
            }
        };

        // resetBrokerState writes the state code into the existing summary's config, and the next
        // line writes it into the config passed in. The two can differ until startSessionInternal
        // builds a new summary from config.
        session.resetBrokerState();
        config.priority = session.state.code;

        // Authenticated: run the RTC steps directly. Disconnected: start a session and let the
        // hooks above drive it. Connected: the connection step has already used its started hook,
        // so the new one is run now. Other states start nothing here; a session in progress picks
        // up the new hooks.
        ConnectionState sessionState = session.state;
        if (sessionState == ConnectionState.Authenticated) {
            session.updateRtc();
        } else if (sessionState == ConnectionState.Disconnected) {
            session.startSession(config);
        } else if (sessionState == ConnectionState.Connected) {
            session.sessionStartedCallback.onSessionStarted(session);
        }
    }

    /**
     * Sends the ObtainKey command.
     * @param device            Device to open.
     * @param config            Connection parameters for the session.
     * @param pinCode           Pin code used to authenticate with the device.
     * @param callback          Provides the results of the command back to the caller.
     */
    public static void requestOpen(final TRDevice device, final ConnectionConfig config, final String pinCode, final DeviceErrorCallback callback) {
        // The delegate ignores its ResultCallback because obtainKey ends the session itself with
        // the ObtainKeyExecute result.
        doBrokerSession(device, config, pinCode, BrokerCommand.ObtainKey, SessionStep.RequestOpen,
            new SessionAuthCallback() {
                @Override
                public void onAuthenticate(BrokerSession session, ResultCallback callback) {
                    session.obtainKey();
                }
            },
            new ErrorCallback() {
                @Override
                public void onError(TRError error) {
                    notifyDeviceAction(callback, device, error);
                }
            }
        );
    }

    // Shared entry point for operations that need an authenticated session. It rejects a device
    // without a peripheral, a running session that holds a different auth cookie, and a locked
    // session. Otherwise it locks the session, installs one-shot hooks that authenticate, run the
    // delegate and report the ended summary, and then acts on the current state. The delegate
    // reports completion through its ResultCallback, whose code ends the session.
    public static void doBrokerSession(final TRDevice device, final ConnectionConfig config, final String pinCode, BrokerCommand command, SessionStep step, final SessionAuthCallback delegate, final ErrorCallback callback) {

        if (device.getPeripheral() == null) {
            notifyErrorSafe(callback, TRError.invalidParam("device", "Must obtain device object from scanning."));
            return;
        }
        final BrokerSession session = sessionWithPeripheral(device.getPeripheral());
        // Arrays.equals treats two null cookies as equal and a null against a non-null cookie as
        // different. A request from a device whose cookie differs from the running session's fails
        // with 39463, and the running session is left as it is.
        if (session.state == ConnectionState.Authenticating || session.state == ConnectionState.Authenticated) {
            // we already have a session going, let's inspect what the cookie is
            byte[] sessionCookie = getAuthCookie(session.getDevice());
            byte[] newCookie = getAuthCookie(device);
            if (Arrays.equals(sessionCookie, newCookie) == false) {
                // -1 stands in when the session's device or its permission id is absent; the value
                // is only logged.
                long sessionPermissionId = session.getDevice() != null && session.getDevice().getPermissionId() != null ? session.getDevice().getPermissionId().longValue() : -1L;
                logDebug("doBrokerSession", String.format(Locale.US, "Another session is active with a different auth cookie, terminating session, \nsession auth cookie: %s,\n device auth cookie: %s,\nsession permission id: %d\n device permission id: %d",
                        FormatUtils.toHex(sessionCookie), FormatUtils.toHex(newCookie), Long.valueOf(sessionPermissionId), device.getPermissionId()));
                // this device has an auth cookie, but the session has a different one, error this session
                notifyErrorSafe(callback, TRError.fromUnderlyingCode(39463));
                return;
            }
        }

        session.logSessionState("doBrokerSession");

        if (session.locked) {
            logDebug("doBrokerSession", "Session locked by another caller, cannot proceed with session");
            session.logMetrics();
            notifyErrorSafe(callback, TRError.fromUnderlyingCode(39464));
            return;
        }

        // Set before the hooks are installed, so a later caller sees the lock and backs off;
        // notifySessionEnded releases it.
        session.locked = true;

        config.connectionType = command;
        BrokerEvent summary = session.sessionSummary;
        if (summary != null) {
            summary.command = command;
        }
        config.device = device;
        config.logLevel = step;
        config.deviceName = pinCode;

        logDebug("doBrokerSession", "Setting session started callback for %s for doBrokerSession", session.peripheral.getName());

        session.sessionStartedCallback = new SessionStartedCallback() {
            @Override
            public void onSessionStarted(BrokerSession callbackSession) {
                callbackSession.authenticate(pinCode, device.getAuthCookie().getData());
            }
        };
        // The authenticated hook goes through SessionCallbacks.dispatch, while the
        // already-authenticated branch below calls the delegate directly. Both end the session
        // with the delegate's result code.
        session.sessionAuthenticatedCallback = new SessionAuthenticatedCallback() {
            @Override
            public void onSessionAuthenticated(final BrokerSession session) {
                SessionCallbacks.dispatch(delegate, session,
                    new ResultCallback() {
                        @Override
                        public void onResult(int resultCode) {
                            session.endSessionWithErrorCode(resultCode);
                        }
                    }
                );
            }
        };
        session.sessionEndedCallback = new SessionEndedCallback() {
            @Override
            public void onSessionEnded(BrokerSession sessionObject, BrokerEvent trackingEvent) {
                logDebug("doBrokerSession", "Session has ended");
                device.updateFromEvent(trackingEvent);
                TRError error = TRError.fromKeyboxResult(trackingEvent);
                notifyErrorSafe(callback, error);
            }
        };

        session.resetBrokerState();
        config.priority = session.state.code;

        // we've handled the call state, now act on the remaining combinations

        ConnectionState sessionState = session.state;
        // already authenticated, just go straight to the authenticated callback
        if (sessionState == ConnectionState.Authenticated) {
            delegate.onAuthenticate(session, new ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    session.endSessionWithErrorCode(resultCode);
                }
            });
        }
        // we are in a disconnected state, and we are trying to do something, lets start a session
        else if (sessionState == ConnectionState.Disconnected) {
            session.startSession(config);
        }
        // already connected, but not authenticated yet
        else if (sessionState == ConnectionState.Connected)
        {
            // In state Connected, onSessionStarted has already run and cleared its hook, so the
            // newly installed hook is run here to begin authentication.
            session.sessionStartedCallback.onSessionStarted(session);
        }
    }

    public void connectPeripheral(Context context, long connectTime, RssiCallback callback) {
        // connect to this peripheral
        peripheral.connect(context, connectTime, callback);
    }

    /**
     * Called after the peripheral has been connected. Discovers the services and looks up the
     * broker service and its characteristics.
     *
     * @param connectTime   Timeout used for service discovery and the characteristic setup.
     */
    public final void serviceDiscovery(final long connectTime) {
        this.changeState(ConnectionState.ServiceDiscovery);
        sessionSummary.timing.switchToBind();
        peripheral.discoverServices(connectTime, new PeripheralCallback() {
            @Override
            public void onPeripheralEvent(UUPeripheral p, OperationResult error) {
                // Each stage that fails ends the session with its own code: a discovery error
                // gives 39466 (its result is kept on the summary), a missing service 39469, and a
                // missing characteristic 39470. An interrupt is honoured just before notification
                // setup begins.
                if (error != null) {
                    sessionSummary.serviceResult = error;
                    endSessionWithErrorCode(39466);
                } else {
                    boolean serviceExists = findBrokerService(p.getDiscoveredServices());
                    if (!serviceExists) {
                        endSessionWithErrorCode(39469);
                    } else {
                        boolean discovered = discoverCharacteristics();
                        if (!discovered) {
                            endSessionWithErrorCode(39470);
                        } else {
                            if (interrupted) {
                                logDebug("onConnected", "Session has been interrupted, aborting connection before char setup");
                                endSession();
                                return;
                            }
                            setupCharNotifications(connectTime);
                        }
                    }
                }
            }
        });
    }

    // Clears brokerService first, so a failed search leaves no service from an earlier connection.
    // The first service with a matching UUID wins, and an empty list returns false.
    public final boolean findBrokerService(List<BluetoothGattService> services) {
        this.brokerService = null;

        for (BluetoothGattService s : services) {
            if (brokerServiceUuid.equals(s.getUuid())) {
                brokerService = s;
                break;
            }
        }

        return this.brokerService != null;
    }

    // Returns true only when all five characteristics resolve to non-null values.
    public final boolean discoverCharacteristics() {

        if(this.brokerService != null) {
            transmitCharacteristic = this.brokerService.getCharacteristic(transmitCharUuid);
            requestCharacteristic = this.brokerService.getCharacteristic(requestCharUuid);
            txBufferCharacteristic = this.brokerService.getCharacteristic(txBufferCharUuid);
            dataCharacteristic = this.brokerService.getCharacteristic(dataCharUuid);
            timeoutCharacteristic = this.brokerService.getCharacteristic(timeoutCharUuid);
        }

        return    dataCharacteristic != null
                && txBufferCharacteristic != null
                && requestCharacteristic != null
                && transmitCharacteristic != null
                && timeoutCharacteristic != null;
    }

    // Enabling notifications is the last connection step. Success hands over to onSessionStarted.
    // Failure keeps the result on the summary and ends the session with 39468.
    public final void setupCharNotifications(final long readTimeout) {
        changeState(ConnectionState.CharNotificationSetup);
        sessionSummary.timing.switchToMeasure();
        subscribeCharNotify(this.peripheral, readTimeout, true, new PeripheralCallback() {
            @Override
            public void onPeripheralEvent(UUPeripheral p, OperationResult err) {
                sessionSummary.timing.stopMeasure();
                if (err != null) {
                    sessionSummary.charNotifyResult = err;
                    endSessionWithErrorCode(39468);
                } else {
                    onSessionStarted();
                }
            }
        });
    }

    // An error on the first characteristic skips the second and goes straight to callback.
    // disconnectFromBroker uses the same sequence with enable false to switch notifications off.
    public final void subscribeCharNotify(final UUPeripheral peripheral, final long timeout, final boolean enable, final PeripheralCallback callback) {
        System.currentTimeMillis();

        // First turn on or off notification for the txBufferCharacteristic, then for the dataCharacteristic.
        updateCharNotifyState(peripheral, this.txBufferCharacteristic, timeout, enable, new CharacteristicCallback() {
            @Override
            public void onCharacteristic(UUPeripheral p, BluetoothGattCharacteristic c, OperationResult i) {
                handleTxBufferCharChanged(p, c, i);
            }
        }, new PeripheralCallback() {
            @Override
            public void onPeripheralEvent(UUPeripheral p, OperationResult err) {
                if (err != null) {
                    callback.onPeripheralEvent(p, err);
                } else {
                    updateCharNotifyState(p, dataCharacteristic, timeout, enable, new CharacteristicCallback() {
                        @Override
                        public void onCharacteristic(UUPeripheral p, BluetoothGattCharacteristic c, OperationResult i) {
                            handleTxStatusCharChanged(p, c, i);
                        }
                    }, new PeripheralCallback() {
                        @Override
                        public void onPeripheralEvent(UUPeripheral p, OperationResult err) {
                            callback.onPeripheralEvent(p, err);
                        }
                    });
                }
            }
        });
    }

    // A null characteristic counts as success, so the chain continues. When the session is
    // interrupted, it is ended and callback is not called, so no later step in the chain runs.
    public final void updateCharNotifyState(final UUPeripheral peripheral, final BluetoothGattCharacteristic characteristic, final long timeout, final boolean notify, final CharacteristicCallback charCallback, final PeripheralCallback callback) {
        if (characteristic == null) {
            callback.onPeripheralEvent(peripheral, null);
        } else {

            if (interrupted) {
                logDebug("updateCharNotifyState", "Session has been interrupted, aborting connection");
                endSession();
                return;
            }
            peripheral.setNotifyState(characteristic, notify, timeout, charCallback, new CharacteristicCallback() {
                @Override
                public void onCharacteristic(UUPeripheral peripheral, BluetoothGattCharacteristic characteristic, OperationResult error) {
                    callback.onPeripheralEvent(peripheral, error);
                }
            });
        }
    }

    // Marks the end of the connection phase. Cancelling the connect watchdog here means its
    // timeout covers connect, discovery and notification setup, including any restarts in between.
    // The session is put back into the registry before the one-shot started hook runs.
    public void onSessionStarted() {
        if (interrupted) {
            logDebug("notifySessionStarted", "Session has been interrupted, aborting connection");
            endSession();
            return;
        }
        logDebug("notifySessionStarted", "Session Started for %s", this.peripheral.getName());

        cancelConnectWatchdog();

        this.changeState(ConnectionState.Connected);
        registerSession(this);
        SessionStartedCallback callback = this.sessionStartedCallback;
        this.sessionStartedCallback = null;
        notifySessionStartedCallback(callback, this);
    }

    // Runs ObtainKeyExecute on an authenticated session and then ends the session with its result,
    // so an open is the last command a session sends.
    public final void obtainKey() {
        sessionSummary.command = BrokerCommand.ObtainKey;
        sessionSummary.timing.startFrame();
        sendObtainKeyExecute(new ResultCallback() {
            @Override
            public void onResult(int code) {
                sessionSummary.timing.stopFrame();
                endSessionWithErrorCode(code);
            }
        });
    }

    // endregion OBTAIN KEY

    // region OBTAIN KEY EXECUTE
    public final CommandFrame buildObtainKeyExecuteCommand() {
        return new CommandFrame(Command.ObtainKeyExecute);
    }

    // Clears sessionStarted before sending. From here on, interrupt() only stores its delegate; it
    // no longer marks the session interrupted or disconnects.
    public final void sendObtainKeyExecute(final ResultCallback callback) {
        CommandFrame obtainKeyExecuteCommand = buildObtainKeyExecuteCommand();
        sessionStarted = false;
        sendBrokerCommand(obtainKeyExecuteCommand, new BrokerFrameCallback() {
            @Override
            public void onBrokerFrame(int resultCode, byte[] data) {
                if (resultCode != 0) {
                    notifyResult(callback, resultCode);
                    return;
                }

                int code = parseObtainKeyExecute(data);
                notifyResult(callback, code);
            }
        });
    }

    // Reads an optional time from the reply. A frame of 8 to 11 bytes yields the 32-bit value at
    // offset 2. A frame of 12 bytes or more replaces it with the RTC timestamp at offset 8.
    // Shorter frames leave 0. The 0 result still passes through resolveExitCode, so a timeout or
    // interrupt overrides success.
    public final int parseObtainKeyExecute(byte[] frame) {
        if (frame == null) {
            logDebug("parseObtainKeyExecute", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return resolveExitCode(39679);
        }

        sessionSummary.brokerReferenceTime = 0;
        if(((frame.length - 2) >= 6)) {
            sessionSummary.brokerReferenceTime = ByteUtils2.readUInt32Bytes(frame, 2);

            if(((frame.length - 8) >= 4)) {
                sessionSummary.brokerReferenceTime = ByteUtils2.readRtcTimestamp(frame, 8);
            }
        }

        logDebug("parseObtainKeyExecute", "Broker Reference Time: %s", TimeFormatter.format(sessionSummary.brokerReferenceTime));
        return resolveExitCode(0);
    }
    // endregion OBTAIN KEY EXECUTE

    // region Authorize
    public final CommandFrame run() {
        // Only the first pending auth cookie is sent
        CommandFrame command = new CommandFrame(Command.ObtainKeyAuthorize);
        // Requires authenticate() to have filled pendingAuthCookies; the RTC flow does not send
        // this command.
        command.appendPayload(cryptoState.pendingAuthCookies.get(0));

        return command;
    }


    // region Send Broker Command
    public final TRError buildContextError() {
        // Returns null when no context is available yet, which validateSession treats as no error.
        Context context = getContext();
        if (context != null) {
            return TRError.checkBluetoothSupport(context);
        }
        return null;
    }

    /**
     * Perform operations and validations for a valid session to the Keybox
     *
     * @return The error (if error), null if no errors and session is valid.
     */
    public final TRError validateSession() {
        TRError resultCode;

        //Verify PDA is activated
        if(!TRFrameworkDatabase.getInstance().isKpinConfigured()) {
            resultCode = new TRError(TRFrameworkErrorCode.TRFrameworkErrorApiNotInitialized);
            return resultCode;
        }

        //Verify Bluetooth support on device
        resultCode = buildContextError();
        if (resultCode != null) {
            return resultCode;
        }

        //Verify device has valid pin code and auth cookie for device
        TRDevice device = getDevice();

        // The pin and cookie checks apply only when the configured step is actionable and a device
        // is set. The length limit counts characters, so a 13-character pin fails.
        if (sessionSummary.config.logLevel.isActionable() && device != null) {

            if (FormatUtils.isBlank(sessionSummary.config.deviceName)) {
                resultCode = TRError.invalidParam("pinCode", "Pin code must not be null.");
                return resultCode;
            }

            if (sessionSummary.config.deviceName.length() > 12) {
                resultCode = TRError.invalidParam("pinCode", "Pin code length must not exceed twelve digits.");
                return resultCode;
            }

            if(!device.hasAuthCookie()) {
                resultCode = TRError.invalidParam("device", "No permission for this device.");
                return resultCode;
            }
        }
        return null;
    }

    // endSession calls this and disconnects whatever the result. If a command is still waiting for
    // its reply, sendBrokerCommand answers 39462 at once, and the disconnect still follows.
    public final void closeConnection(ResultCallback callback) {
        changeState(ConnectionState.ClosingConnection);
        sendBrokerCommandStatus(buildCloseConnectionCommand(), callback);
    }

    public final CommandFrame buildCloseConnectionCommand() {
        return new CommandFrame(Command.CloseConnection);
    }

    // Reduces a command to its status code; the reply payload is not passed on.
    public final void sendBrokerCommandStatus(CommandFrame command, final ResultCallback callback) {

        sendBrokerCommand(command, new BrokerFrameCallback() {
            @Override
            public void onBrokerFrame(int resultCode, byte[] frameData) {
                notifyResult(callback, resultCode);
            }
        });
    }

    // Sends one command and delivers its decrypted, checked reply. cryptoState.command is recorded
    // before sending because checkReplyStatus compares the reply with it. sendFrame installs the
    // reply handler before any packet goes out. A transport error becomes 39428 with no frame.
    public final void sendBrokerCommand(CommandFrame command, final BrokerFrameCallback callback) {

        if (command == null) {
            logDebug("sendBrokerCommand", " ******** COMMAND IS NULL!!! This is a developer error! ******** ");
            notifyBrokerFrameResponse(callback, 39679, null);
            return;
        }

        if (brokerResponseCallback != null) {
            notifyBrokerFrameResponse(callback, 39462, null);
            return;
        }

        sessionSummary.timing.startSegment();

        cryptoState.command = command;

        int commandCode = command.commandCode;
        // CloseConnection is not recorded, so after teardown the summary still holds the
        // operation's last command; updateErrorCounts compares that command with SendIdentity.
        if (commandCode != Command.CloseConnection.code) {
            sessionSummary.lastCommandCode = commandCode;
        }

        byte[] frame = prepareEncryptedFrame(command.buildFrame());
        sendFrame(frame, new BrokerResponseCallback() {
            @Override
            public void onBrokerResponse(final TRError error, byte[] frame) {
                if (error != null) {
                    sessionSummary.timing.stopLastSegment();
                    notifyBrokerFrameResponse(callback, 39428, null);
                } else {
                    parseFrame(frame, new FrameCallback() {
                        @Override
                        public void onFrame(int parseCode, byte[] parsedFrame) {
                            sessionSummary.timing.stopLastSegment();
                            notifyBrokerFrameResponse(callback, parseCode, parsedFrame);
                        }
                    });
                }
            }
        });
    }

    // Requires downloadDeviceRtcCookie to have succeeded, because the command frame is built
    // directly from the downloaded cookie bytes.
    public final CommandFrame getProgramDeviceRtcCookieCommand() {
        logDebug("prepareProgramDeviceRtcCookie", "Time in session: %d", System.currentTimeMillis() - sessionSummary.referenceTime);

        return new CommandFrame(cryptoState.rtcCookie);
    }

    // The serial number from the StartConnection reply is sent as a decimal string; for example,
    // 1234567 becomes "1234567". Any server error maps to 39461. On success the cookie's time is
    // kept for sendRtcCookie.
    public final void downloadDeviceRtcCookie(final ResultCallback callback) {
        final String serialNumber = String.format(Locale.US, "%d", Long.valueOf(sessionSummary.serialNumberValue));

        TrServerClient.getInstance().downloadRtcUpdateCookie(cryptoState.rtcKey, serialNumber, new TrServerClient.RtcCookieCallback() {
            @Override
            public void onComplete(TRError error, byte[] cookie, long cookieTime) {
                if(error == null) {
                    cryptoState.rtcCookie = cookie;
                    cryptoState.rtcCookieTime = cookieTime;
                    logDebug("downloadDeviceRtcCookie.onComplete", "RTC Update Cookie: %s", FormatUtils.toHex(cryptoState.rtcCookie));
                    notifyResult(callback, 0);
                }
                else
                {
                    notifyResult(callback, 39461);
                }
            }
        });
    }

    // A zero boot counter returns 39677, which startConnectionCommand treats as a reason to fall
    // back to mode 4 rather than as a failure. Otherwise the stored authentication cookies for
    // this serial number and boot counter yield cryptoState.pdaEncryptionKey. No stored cookies
    // give 39443, and a null derived key gives 39459.
    public final int lookupBrokerKey(long serialNumber, long bootCounter) {
        if (bootCounter == 0L) {
            return resolveExitCode(39677);
        }

        ArrayList<CookieRecord> seals = TRFrameworkDatabase.getInstance().getAuthenticationCookies(bootCounter, serialNumber);
        if (seals != null && seals.size() != 0) {
            byte[] encryptionKey = TRFrameworkDatabase.getInstance().getScrambledMac(seals);
            if (encryptionKey == null) {
                return resolveExitCode(39459);
            }

            cryptoState.pdaEncryptionKey = encryptionKey;

            return resolveExitCode(0);
        }
        // Authentication cookies not downloaded from server
        return resolveExitCode(39443);
    }

    // Started for new sessions only, not for restarts. It is cancelled in onSessionStarted or
    // notifySessionEnded. When it expires it sets connectTimedOut, which resolveExitCode then
    // reports, and interrupts the session.
    public final void startConnectWatchdog() {
        connectTimedOut = false;
        //Start Connection watchdog timer
        TimerManager.schedule(connectWatchdogName(), sessionSummary.config.connectTimeout, null, new TimerManager.TimerCallback() {
            @Override
            public void onTimer(TimerManager timer, Object userInfo) {
                connectTimedOut = true;
                interrupt(new InterruptCallback() {
                    @Override
                    public void onInterrupted(BrokerSession session) {
                        logDebug("connectWatchdogTimer.onTimer", "Interrupt has finished for a connect watchdog timeout.");
                    }
                });
            }
        });
    }

    // Each timer name embeds the peripheral identifier, so sessions for different peripherals
    // never cancel each other's timers.
    public final String connectWatchdogName() {
        return String.format(Locale.US, "NoCancel_%s_ConnectWatchdog", peripheral.getIdentifier());
    }

    public final void cancelConnectWatchdog() {
        TimerManager.cancel(connectWatchdogName());
    }

    // sendFrame starts this after each command is sent, and notifyResponse cancels it when the
    // reply is complete. Its duration is config.connectTimeoutAlt. When it expires,
    // receiveTimedOut makes resolveExitCode report a receive timeout.
    public final void startReceiveWatchdog() {
        receiveTimedOut = false;
        //Start Receive watchdog timer
        TimerManager.schedule(receiveWatchdogName(), sessionSummary.config.connectTimeoutAlt, null, new TimerManager.TimerCallback() {
            @Override
            public void onTimer(TimerManager timer, Object userInfo) {
                receiveTimedOut = true;
                interrupt(new InterruptCallback() {
                    @Override
                    public void onInterrupted(BrokerSession session) {
                        logDebug("receiveWatchdogTimer.onTimer", "Interrupt has finished for a receive watchdog timeout.");
                    }
                });
            }
        });
    }

    public final String receiveWatchdogName() {
        return String.format(Locale.US, "%s_ReceiveWatchdog", peripheral.getIdentifier());
    }

    public final void cancelReceiveWatchdog() {
        TimerManager.cancel(receiveWatchdogName());
    }

    // The delay grows with timing.depth: depth 1 waits 500 ms and depth 3 waits 1500 ms. The timer
    // then runs startSessionInternal as a restart, which keeps the current summary and config.
    public final void restartSession(final String tag) {
        changeState(ConnectionState.WaitForRestart);
        long delay = sessionSummary.timing.depth * 500L;

        logDebug("restartSession." + tag, "Kicking restart timer with delay %d", delay);
        TimerManager.schedule(restartDelayTimerName(), delay, null, new TimerManager.TimerCallback() {
            @Override
            public void onTimer(TimerManager timer, Object data) {
                logDebug("restartSession." + tag, "Restarting session");
                startSessionInternal(sessionSummary.config, true);
            }
        });
    }

    public final String restartDelayTimerName() {
        return String.format(Locale.US, "%s_RestartDelayTimer", peripheral.getIdentifier());
    }

    public final String resendThrottleName() {
        return String.format(Locale.US, "%s_ResendMissingPacketsThrottle", peripheral.getIdentifier());
    }

    // A restart needs attempts left (depth below config.retryCount), no interrupt, and an exit
    // code that maps to TRFrameworkErrorDeviceConnectionFailure. For example, with retryCount 3 a
    // session at depth 3 ends regardless of its code.
    public final boolean shouldRestartSession(String tag) {

        if (sessionSummary.timing.depth >= sessionSummary.config.retryCount) {
            logDebug("shouldRestartSession." + tag, "Max connection attempts reached, skipping session restart, state %s", state);
            return false;
        }

        if (interrupted) {
            logDebug("shouldRestartSession." + tag, "Session interrupted, restart not allowed");
            return false;
        }

        TRFrameworkErrorCode drbCode = TRError.fromDeviceCode(sessionSummary.exitCode);
        switch (drbCode) {
            case TRFrameworkErrorDeviceConnectionFailure:
                logDebug("shouldRestartSession." + tag, "Session failed to connect, allowing restart");
                return true;
            default:
                logDebug("shouldRestartSession." + tag, "Session ended with error: %X, restart not allowed", sessionSummary.exitCode);
                return false;
        }
    }

    // Cookie data 1 is required; without it the command fails with 39435 and nothing is sent. When
    // cookies are pending, the key is looked up again using the serial number and boot counter
    // from the StartConnection reply. That lookup replaces the key found from the peripheral's own
    // serial number and secondary id. The payload is the blob followed by the key.
    public final void sendSendConfigurationCommand(CommandCallback callback) {
        byte[] blob = TRFrameworkDatabase.getInstance().getCookieData(1);
        if(blob == null) {
            notifyPrepareCommand(callback, 39435, null);
            return;
        }

        // When auth cookies are pending, their authentication keys are looked up first.
        if(cryptoState.pendingAuthCookies != null)
        {
            int errorCode = lookupBrokerKey(sessionSummary.serialNumberValue, sessionSummary.bootCounter);
            if(errorCode != 0) {
                notifyPrepareCommand(callback, errorCode, null);
                return;
            }
        }

        CommandFrame command = new CommandFrame(Command.SendConfiguration);
        command.appendPayload(blob);
        command.appendPayload(cryptoState.pdaEncryptionKey);
        notifyPrepareCommand(callback, 0, command);
    }

    // In mode 4, encryption starts with the next frame sent; in mode 6 the StartConnection reply
    // has already enabled it. cryptoState.key is replaced in both modes by the key derived from
    // the address at offset 2, so all later frames and prepareKey use it.
    public final int parseSendConfigurationReply(byte[] frame) {
        if (frame == null) {
            logDebug("parseSendConfigurationReply", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return resolveExitCode(39679);
        }

        if (cryptoState.mode == 4) {
            cryptoState.encrypted = true;
        }

        // Support the PIN using a sector address
        cryptoState.pinAddress = ByteUtils2.readUInt32(1, frame, 2);
        cryptoState.key = TRFrameworkDatabase.getInstance().deriveIv(cryptoState.pinAddress);
        if (debugEnabled) {
            logDebug("parseSendConfigurationReply", "kPinAddress: 0x%x", cryptoState.pinAddress);
        }

        return resolveExitCode(0);
    }

    // Sends cookie data 0 as the only payload. Without that data the command fails with 39435 and
    // nothing is sent.
    public final void sendIdentity(CommandCallback callback) {
        byte[] blob = TRFrameworkDatabase.getInstance().getCookieData(0);
        if (blob == null) {
            notifyPrepareCommand(callback, 39435, null);
            return;
        }

        CommandFrame command = new CommandFrame(Command.SendIdentity);
        command.appendPayload(blob);
        notifyPrepareCommand(callback, 0, command);
    }

    // referenceTime moves to the cookie's time only after the peripheral accepts the cookie.
    public final void sendRtcCookie(final ResultCallback callback) {
        CommandFrame command = getProgramDeviceRtcCookieCommand();
        sendBrokerCommandStatus(command, new ResultCallback() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    sessionSummary.referenceTime = cryptoState.rtcCookieTime;
                }
                notifyResult(callback, result);
            }
        });
    }

    // A previously derived obtainKey is reused; prepareKey runs only when it is null. The payload
    // is the derived block, then four zero bytes, then the clock-tick correction from
    // calculateTicksToAdjust as one signed byte.
    public final void prepareObtainKey(CommandCallback callback) {
        if(this.cryptoState.obtainKey == null) {
            int prepareTable = prepareKey();
            if (prepareTable != 0) {
                notifyPrepareCommand(callback, prepareTable, null);
                return;
            }
        }

        CommandFrame frame = new CommandFrame(Command.ObtainKey);
        frame.appendPayload(cryptoState.obtainKey);
        frame.appendPayload(new byte[] { 0, 0, 0, 0 });
        frame.appendByte(cryptoState.clockTicks);

        notifyPrepareCommand(callback, 0, frame);
    }

    // Combines the key set by parseSendConfigurationReply, the RTC key from the StartConnection
    // reply and the pin. It therefore has to run after both replies.
    public final int prepareKey() {
        cryptoState.obtainKey = CryptoUtils.deriveIvBlock(cryptoState.key, cryptoState.rtcKey, cryptoState.pin);

        return resolveExitCode(0);
    }
    // endregion Send Broker Command

    // region Broker Messaging

    public void authenticate(String pin, byte[] auth_cookie) {
        // An invalid pin or an empty cookie ends the session with exit code 39465, and the
        // specific error is stored on the summary.
        TRError error;
        if (FormatUtils.isBlank(pin)) {
            error = TRError.invalidParam("pinCode", "Pin code must not be null.");
            sessionSummary.exitCode = 39465;
            sessionSummary.error = error;
            endSession();
            return;
        }

        if (pin.length() > 12) {
            error = TRError.invalidParam("pinCode", "Pin code length must not exceed twelve digits.");
            sessionSummary.exitCode = 39465;
            sessionSummary.error = error;
            endSession();
            return;
        }

        if (auth_cookie.length <= 0) {
            error = TRError.invalidParam("authCookie", "No permission for this device.");
            sessionSummary.exitCode = 39465;
            sessionSummary.error = error;
            endSession();
            return;
        }

        // The chain runs StartConnection, SendIdentity, SendConfiguration, ObtainKey and
        // Authorize. Each step starts only after the previous one returned 0, and the first
        // nonzero code ends the session with that code.
        changeState(ConnectionState.Authenticating);

        cryptoState.pin = pin;
        // A new list each time, holding only this cookie. Authorize sends its first entry, and
        // SendConfiguration repeats the key lookup because the list exists.
        cryptoState.pendingAuthCookies = new ArrayList<>();
        cryptoState.pendingAuthCookies.add(auth_cookie);

        sessionSummary.timing.startLayout();
        startConnection(new ResultCallback() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    endSessionWithErrorCode(code);
                    return;
                }

                sendIdentityAndDispatch(new ResultCallback() {
                    @Override
                    public void onResult(int code) {
                        if (code != 0) {
                            endSessionWithErrorCode(code);
                            return;
                        }

                        sendConfigurationFlowCommand(new ResultCallback() {
                            @Override
                            public void onResult(int code) {
                                if (code != 0) {
                                    endSessionWithErrorCode(code);
                                    return;
                                }

                                sendObtainKeyCommand(new ResultCallback() {
                                    @Override
                                    public void onResult(int code) {
                                        if (code != 0) {
                                            endSessionWithErrorCode(code);
                                            return;
                                        }

                                        sendAuthorizeCommand(new ResultCallback() {
                                            @Override
                                            public void onResult(int code) {
                                                if (code != 0) {
                                                    endSessionWithErrorCode(code);
                                                    return;
                                                }

                                                onAuthenticated();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    // Authentication without the configuration and key steps, used for the RTC update
    public final void authenticateForRtcUpdate() {
        // Reuses the pin and pending cookies already in cryptoState. The authenticated hook
        // installed by remoteUpdateRtc then runs the RTC steps.
        changeState(ConnectionState.Authenticating);
        sessionSummary.timing.startLayout();
        startConnection(new ResultCallback() {
            @Override
            public void onResult(int code) {
                if (code != 0) {
                    endSessionWithErrorCode(code);
                    return;
                }

                sendIdentityAndDispatch(new ResultCallback() {
                    @Override
                    public void onResult(int code) {
                        if (code != 0) {
                            endSessionWithErrorCode(code);
                            return;
                        }

                        onAuthenticated();
                    }
                });
            }
        });
    }

    // Each connection attempt asks for mode 6 first; startConnectionCommand may lower it to 4
    // before building the frame.
    public final void startConnection(final ResultCallback callback) {
        cryptoState.mode = 6;
        startConnectionCommand(new CommandCallback() {
            @Override
            public void onCommand(int resultCode, CommandFrame command) {
                if (resultCode != 0) {
                    notifyResult(callback, resultCode);
                    return;
                }

                sendBrokerCommand(command, new BrokerFrameCallback() {
                    @Override
                    public void onBrokerFrame(int code, byte[] frame) {
                        if (code != 0) {
                            notifyResult(callback, code);
                            return;
                        }

                        code = parseStartConnectionReply(frame);
                        notifyResult(callback, code);
                    }
                });
            }
        });
    }

    // Mode 6 needs a nonzero boot counter from the peripheral, a 16-byte KPin, an 18-byte PDA key
    // and, if present, a 16-byte encrypted KPin. Failing any of these drops to mode 4 with a null
    // key instead of failing. For example, a secondary id of 0 makes lookupBrokerKey return 39677,
    // so the command goes out in mode 4 with no payload. Any other lookup error stops before
    // sending.
    public final void startConnectionCommand(CommandCallback callback) {
        int errorCode = lookupBrokerKey(peripheral.getSerialNumber(), peripheral.getSecondaryId());
        if (errorCode == 39677) {
            logWarning("prepareStartConnectionCommand", "System code not available from advertisement, can't use fully encrypted mode");
            cryptoState.mode = 4;
            cryptoState.key = null;
        } else if (errorCode != 0) {
            notifyPrepareCommand(callback, errorCode, null);
            return;
        }

        if (cryptoState.mode == 6) {
            cryptoState.key = TRFrameworkDatabase.getInstance().decryptKpinToken();
            if (cryptoState.key.length != 16) {
                logWarning("prepareStartConnectionCommand", "KPin is not 16 bytes, can't use fully encrypted mode");
                cryptoState.mode = 4;
                cryptoState.key = null;
            }

            if(cryptoState.pdaEncryptionKey.length != 18 ) {
                logWarning("prepareStartConnectionCommand", "PDA Encryption key is not 18 bytes, can't use fully encrypted mode");
                cryptoState.mode = 4;
                cryptoState.key = null;
            }

            // prep encrypted keys
            if (cryptoState.mode == 6) {
                cryptoState.encryptedKPin = TRFrameworkDatabase.getInstance().getConfigCookieKey();
                if (cryptoState.encryptedKPin != null && cryptoState.encryptedKPin.length != 16) {
                    logWarning("prepareStartConnectionCommand", "Encrypted KPin is not 16 bytes, can't use fully encrypted mode");
                    cryptoState.mode = 4;
                    cryptoState.key = null;
                }
            }
        }

        CommandFrame command = new CommandFrame(Command.StartConnection);
        command.setMode(cryptoState.mode);

        if (cryptoState.mode == 6) {
            if(debugEnabled) {
                logDebug("prepareStartConnectionCommand", "Encrypted KPin: %s", FormatUtils.toHex(cryptoState.encryptedKPin));
            }

            command.appendPayload(cryptoState.encryptedKPin);
            command.appendPayload(cryptoState.pdaEncryptionKey);
        }

        notifyPrepareCommand(callback, 0, command);
    }

    // Reads fixed offsets: hardware version at 3, firmware at 4, serial number at 5, boot counter
    // at 9, flag words at 13 and 15, time at 17 and the 16-byte RTC key at 34. The RTC key also
    // seeds the IV used in both directions. Any RTC cookie from an earlier connection is dropped,
    // and mode 6 turns encryption on for the next frame.
    public final int parseStartConnectionReply(byte[] frame) {
        if (frame == null) {
            logDebug("parseStartConnectionReply", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return resolveExitCode(39679);
        }

        sessionSummary.rawReply = ByteArrays.copyOf(frame);
        sessionSummary.connectionFlags = cryptoState.mode;

        // byte 2 is read but not used
        ByteUtils2.readUnsignedByte(frame, 2);
        sessionSummary.hardwareVersion = (short)ByteUtils2.readUnsignedByte(frame, 3);
        sessionSummary.firmwareVersion = (short)ByteUtils2.readUnsignedByte(frame, 4);
        sessionSummary.serialNumberValue = ByteUtils2.readUInt32(1, frame, 5);
        sessionSummary.bootCounter = ByteUtils2.readUInt32(1, frame, 9);
        sessionSummary.flagsLow = ByteUtils2.readUInt16(1, frame, 13);
        sessionSummary.flagsHigh = ByteUtils2.readUInt16(1, frame, 15);
        sessionSummary.referenceTime = ByteUtils2.readUInt32Bytes(frame, 17);

        sessionSummary.extraBytes = ByteArrays.copyOfRange(frame, 23, 11);

        logDebug("parseStartConnectionReply", "SerialNumber: %d, FWVersion: %d", sessionSummary.serialNumberValue, sessionSummary.firmwareVersion);
        // Firmware version 4 and above carries the RTC time in the extra bytes.
        if (sessionSummary.firmwareVersion >= 4) {
            long rtcTime = ByteUtils2.readRtcTimestamp(sessionSummary.extraBytes, 7);
            logDebug("parseStartConnectionReply", "\n\nOLD TIME: %s\n\nNEW TIME: %s\n\n", TimeFormatter.format(sessionSummary.referenceTime), TimeFormatter.format(rtcTime));
            sessionSummary.referenceTime = rtcTime;
        }

        cryptoState.rtcKey = ByteArrays.copyOfRange(frame, 34, 16);
        cryptoState.iv = ByteArrays.copyOf(cryptoState.rtcKey);
        sessionSummary.connectedAtMillis = System.currentTimeMillis();

        // Clear out the cookie, a new one is downloaded when needed
        cryptoState.rtcCookie= null;
        cryptoState.rtcCookieTime = 0L;

        // Uses the reference time after the firmware-4 override, if it applied.
        calculateTicksToAdjust(sessionSummary.referenceTime);

        if (cryptoState.mode == 6) {
            cryptoState.encrypted = true;
        }

        return resolveExitCode(0);
    }

    // Turns the difference between phone time and peripheral time into 1/16-minute ticks, clamped
    // to ±127. Each time is truncated to whole ticks before subtracting. Treating both values as
    // milliseconds: 120000 ms apart gives 32 ticks and adjustedTicks 120.0. Ten minutes apart
    // gives 160 ticks, clamped to 127, so adjustedTicks is 476.25. With trustKeyEnabled false,
    // adjustedTicks is 0 and clockTicks keeps its earlier value.
    public final void calculateTicksToAdjust(long currentDate) {
        sessionSummary.adjustedTicks = 0.0;
        if(cryptoState.trustKeyEnabled) {
            long doc_date = sessionSummary.connectedAtMillis;

            // convert to seconds and get the difference in time
            double secondsDiff = ( doc_date - currentDate) / 1000.0f;

            // minutes diff
            double minutesDiff = secondsDiff / 60.0;

            // convert each time to minutes separately, ticks are 16 per minute
            long ticksDiff = (long)(doc_date / 1000.0f / 60.0f * 16.0f) - (long)(currentDate / 1000.0f/ 60.0f * 16.0f);

            int clock_ticks = (int)ticksDiff;

            // dont go over 127, the ticks are sent as a signed byte
            if (clock_ticks > 127 )
                clock_ticks = 127;
            // dont go less than -127
            else if (clock_ticks < -127 )
                clock_ticks = -127;

            sessionSummary.adjustedTicks = clock_ticks * 60.0F / 16.0F;
            cryptoState.clockTicks = (byte) clock_ticks;

            logDebug("calculateTicksToAdjust", "utcPhone: %s, utcBox: %s, secondsDiff %f, minutesDiff: %f, ticksDiff: %d",
                    DateTimeUtils.utcMillisToIso(doc_date), DateTimeUtils.utcMillisToIso(currentDate), secondsDiff, minutesDiff, ticksDiff);
        }

        logDebug("calculateTicksToAdjust", "TrustKeyTime: %d, ClockTicksToAdjust: %d, self.sessionSummary.adjustedTicks %f",
                cryptoState.trustKeyEnabled ? 1 : 0,
                cryptoState.clockTicks,
                sessionSummary.adjustedTicks);
    }

    // Handles updates from the data characteristic; values shorter than two bytes are ignored.
    // Every valid update refreshes txStatusCount, but only an update that finds no resend timer
    // schedules one, after config.postConnectDelay. For example, with three packets and bitmask
    // binary 101, only packet 1 is resent.
    public final void handleTxStatusCharChanged(UUPeripheral peripheral, BluetoothGattCharacteristic characteristic, OperationResult error) {
        // The status is the bitmask of packets successfully transferred to the peripheral
        byte[] statusValue = characteristic.getValue();
        if (statusValue == null || statusValue.length < 2) {
            logDebug("handleTxStatusCharChanged", "Ignoring status indication with unexpected length");
            return;
        }
        txStatusCount = ByteUtils2.readUInt16(0, statusValue, 0);
        sessionSummary.timing.txStatusEvents += 1;

        // Missing packets are resent after a delay; further indications are ignored while that is pending.
        String timerName = resendThrottleName();
        if (TimerManager.getTimer(timerName) == null) {
            logDebug("handleTxStatusCharChanged", "Kicking packet resend timer");
            TimerManager.schedule(timerName, sessionSummary.config.postConnectDelay, null, new TimerManager.TimerCallback() {
                @Override
                public void onTimer(TimerManager timer, Object userInfo) {
                    logDebug("handleTxStatusCharChanged", "Resending missing packets after delay");
                    sendNextBytes(true, txStatusCount);
                }
            });
        } else {
            logDebug("handleTxStatusCharChanged", "Waiting for broker re-send, ignoring indication from broker for more packets.");
        }
    }

    // An error discards the partial reply, and rejectReceivedPacket reports an empty received
    // bitmask to the peripheral. Values from characteristics other than txBuffer are ignored.
    public final void handleTxBufferCharChanged(UUPeripheral peripheral, BluetoothGattCharacteristic characteristic, OperationResult error) {
        logDebug("handleTxBufferCharChanged", "peripheral: %s, error: %s, state: %s", FormatUtils.describe(peripheral), FormatUtils.describe(error), state);
        if (error != null) {
            logDebug("handleTxBufferCharChanged", "Errors for read/update value for characteristic %s = %s", FormatUtils.describe(characteristic.getUuid()), FormatUtils.describe(error));
            rejectReceivedPacket();
        } else {
            byte[] data = characteristic.getValue() ;
            logDebug("handleTxBufferCharDataChanged", "Characteristic %s contains data %s", FormatUtils.describe(characteristic.getUuid()), FormatUtils.toHex(data));

            if (txBufferCharUuid.equals(characteristic.getUuid())) {
                receiveNextBytes(data);
            }
        }
    }

    // A preparation error is passed on and the command is not sent.
    public final void sendIdentityAndDispatch(final ResultCallback callback) {
        sendIdentity(new CommandCallback() {
            @Override
            public void onCommand(int resultCode, CommandFrame command) {
                if (resultCode != 0) {
                    notifyResult(callback, resultCode);
                    return;
                }

                sendBrokerCommandStatus( command, callback);
            }
        });
    }

    // A reply with a nonzero status skips parsing, so only a clean reply changes the encryption
    // state.
    public final void sendConfigurationFlowCommand(final ResultCallback callback) {
        sendSendConfigurationCommand(new CommandCallback() {
            @Override
            public void onCommand(int resultCode, CommandFrame command) {
                if (resultCode != 0) {
                    notifyResult(callback, resultCode);
                    return;
                }

                sendBrokerCommand(command, new BrokerFrameCallback() {
                    @Override
                    public void onBrokerFrame(int code, byte[] frame) {
                        if (code != 0) {
                            notifyResult(callback, code);
                            return;
                        }

                        int parseCode = parseSendConfigurationReply(frame);
                        notifyResult(callback, parseCode);
                    }
                });
            }
        });
    }

    public final void sendObtainKeyCommand(final ResultCallback callback) {
        prepareObtainKey(new CommandCallback() {
            @Override
            public void onCommand(int resultCode, CommandFrame command) {
                if (resultCode != 0) {
                    notifyResult(callback, resultCode);
                    return;
                }

                sendBrokerCommandStatus( command, callback);
            }
        });
    }

    public final void sendAuthorizeCommand(ResultCallback callback) {
        sendBrokerCommandStatus(run(), callback);
    }

    // Ends the layout timing that authenticate or authenticateForRtcUpdate started.
    public final void onAuthenticated() {
        this.changeState(ConnectionState.Authenticated);

        sessionSummary.timing.stopLayout();

        // The authenticated callback is used once and then cleared.
        SessionAuthenticatedCallback callback = this.sessionAuthenticatedCallback;
        this.sessionAuthenticatedCallback = null;
        notifySessionAuthenticated(callback, this);
    }

    // A failed download ends the session before anything is sent. After programming, the session
    // ends with whatever code came back, including 0.
    public final void updateRtc() {
        downloadDeviceRtcCookie(new ResultCallback() {
            @Override
            public void onResult(int result) {
                if (result != 0) {
                    endSessionWithErrorCode(result);
                    return;
                }

                sendRtcCookie(new ResultCallback() {
                    @Override
                    public void onResult(int code) {
                        endSessionWithErrorCode(code);
                    }
                });
            }
        });
    }

    // endregion

    // region Broker Path Logic

    public final void sendNextBytes(boolean resend, int packetBitmask) {
        // totalPackets ends up as the index of the last packet, not a count. A 40-byte frame gives
        // 40 / 18 = 2 with a remainder, so packets 0 to 2 carry 18, 18 and 4 bytes. A 36-byte
        // frame divides evenly, so the index drops to 1 and two 18-byte packets go out.
        int totalPackets = outgoingFrame.length / DRB_CHUNK_MAX_BYTES;
        if (outgoingFrame.length % DRB_CHUNK_MAX_BYTES == 0) {
            totalPackets -= 1;
        }

        if (resend) {
            //We are receiving an updated packets bitmask from box and resending the packet missed
            logDebug("sendNextBytes", "Re-sending over packets due to packets lost. Packets received by box: %d (%s)", packetBitmask, NumberUtils.toBinary(packetBitmask));
        }
        ArrayList<byte[]> chunks = new ArrayList<>();
        for (int i = 0; i <= totalPackets; i++) {
            // On a resend, only packets whose bit is clear in the peripheral's bitmask are
            // rebuilt; bit i stands for packet i.
            if (!resend || ((packetBitmask & (1 << i)) == 0)) {
                // Byte 0 holds the low 8 bits of the frame length. Byte 1 holds the next 4 length
                // bits in its low nibble and the packet index in its high nibble. A 300-byte frame
                // gives 44, and for packet 2 the second byte is 0x21.
                int byte1 = outgoingFrame.length & 255;
                int byte2 = (int)((outgoingFrame.length >> 8) & 0xF) | (i << 4);
                int index = i * DRB_CHUNK_MAX_BYTES;
                int length;
                if (outgoingFrame.length > (i + 1) * DRB_CHUNK_MAX_BYTES) {
                    length = DRB_CHUNK_MAX_BYTES;
                } else {
                    length = outgoingFrame.length - index;
                }

                // First byte holds the low length bits, the second the high length bits and the packet index
                byte[] chunk = new byte[length+2];
                ByteUtils2.writeUInt8(chunk, 0, byte1);
                ByteUtils2.writeUInt8(chunk, 1, byte2);
                ByteUtils2.copyBytes(outgoingFrame, index, chunk, 2, length); // copy to offset 2

                logDebug("sendNextBytes", "Sending next bytes: %s", FormatUtils.toHex(chunk));
                chunks.add(chunk);

                if (resend) {
                    sessionSummary.timing.packetsResent += 1;
                } else {
                    sessionSummary.timing.packetsSent += 1;
                }
            }
        }

        // Sending a frame starts a fresh receive for its reply. The missing-packet timer is armed
        // now, so requestMissedPackets runs even if no reply packet ever arrives.
        receivedByteCount = 0;
        receivedBitmask = 0;
        kickMissingPacketTimer();

        transmitPackets(chunks);
    }

    // Reassembles one reply from packets that can arrive in any order. Every malformed or
    // out-of-range packet discards all progress through rejectReceivedPacket; a duplicate packet
    // is only counted as rejected.
    public final void receiveNextBytes(byte[] data) {
        if (data == null || data.length < 2) {
            logDebug("receiveNextBytes", "Rejecting packet because it is shorter than the packet header");
            sessionSummary.timing.rejectedPackets += 1;
            rejectReceivedPacket();
            return;
        }

        int dataLen = data.length;

        // The first two bytes hold the frame length and the packet index
        int size = data[0] & 0xFF;
        // The header mirrors sendNextBytes. Bytes 40 and 0x10 decode to a 40-byte frame and packet
        // index 1.
        int len0F = (data[1] & 0xF) << 8;
        int length = size + len0F;
        int offset = ((data[1] & 0xF0) >> 4) & 0xFF;

        if (length > DRB_FRAME_MAX_BYTES) {
            logDebug("receiveNextBytes", "\n\n\n\n ************ ERROR ERROR ****** Rejecting packet because the command length over the defined max frame length. Got %d, max is %d \n\n\n\n", length, DRB_FRAME_MAX_BYTES);
            sessionSummary.timing.rejectedPackets += 1;
            rejectReceivedPacket();
            return;
        }

        // Calculate max number of packets that can be received based on total length
        int totalPackets = length / DRB_CHUNK_MAX_BYTES;
        if (length % DRB_CHUNK_MAX_BYTES != 0) {
            totalPackets += 1;
        }

        if (offset >= totalPackets) {
            logDebug("receiveNextBytes", "Rejecting packet because the packet index %d is beyond the expected packet count %d", offset, totalPackets);
            sessionSummary.timing.rejectedPackets += 1;
            rejectReceivedPacket();
            return;
        }

        //Bitmask used to check that we have all the packets
        int expectedPacketsBitMask = (int) (Math.pow(2.0, totalPackets) - 1.0);

        // Tested before the bit is set, so a duplicate packet counts as rejected but is still
        // copied over the same bytes.
        boolean hasReceivedThisPacket = ((((expectedPacketsBitMask & receivedBitmask) >> offset) & 1) == 1);

        int currentBitmask = receivedBitmask;
        receivedBitmask = (1 << offset) | currentBitmask;

        if (hasReceivedThisPacket) {
            sessionSummary.timing.rejectedPackets += 1;
        }

        logDebug("receiveNextBytes", "\nReceivedPacketsBitMask: %d (%s)\n           PrevBitmask: %d (%s)\n ExpectedPacketBitmask: %d (%s)\n    TotalBytesExpected: %d, TotalPacketsExpected: %d, hasReceivedThisPacket: %d",
                receivedBitmask, NumberUtils.toBinary(receivedBitmask),
                currentBitmask, NumberUtils.toBinary(currentBitmask),
                expectedPacketsBitMask, NumberUtils.toBinary(expectedPacketsBitMask),
                length, totalPackets,
                hasReceivedThisPacket ? 1 : 0);

        // The buffer is sized from the first packet of a new reply, at length + 1 bytes.
        if (receivedByteCount == 0 || rxBuffer == null) {
            rxBuffer = new byte[length + 1];
        }

        // Packet i lands at 18 * i + 1, and decryptFrame skips the leading byte. For a 40-byte
        // frame the buffer has 41 bytes, so packet 2 starts at 37 and its 4 payload bytes end
        // exactly at 41; a 5-byte payload would be rejected.
        int startingByteIndex = (DRB_CHUNK_MAX_BYTES * offset) + 1;
        if ((startingByteIndex + dataLen - 2) > rxBuffer.length) {
            logDebug("receiveNextBytes", "\n\n\n\n ************ ERROR ERROR ****** Rejecting packet because the range is out of bounds of the destination buffer. Range: %d to %d, rxBufferLength: %d\n\n\n\n", startingByteIndex, dataLen-2, rxBuffer.length);
            rejectReceivedPacket();
            return;
        }

        byte[] trimmed = ByteArrays.copyOfRange(data, 2, dataLen-2);
        ByteUtils2.copyBytes(trimmed, 0, rxBuffer, startingByteIndex, dataLen-2);

        // Duplicates are counted here too. Only whether the count is zero matters, because zero
        // marks the next packet as the start of a new reply.
        receivedByteCount += dataLen - 2;

        // Since we received a packet, we can just reset the timer
        cancelMissingPacketTimer();

        //We received all the bytes -- call the delegate to process the response
        if (receivedBitmask == expectedPacketsBitMask) {
            // Completion is judged by the bitmask, not the byte count. The buffer goes to the
            // waiting command handler through notifyResponse.
            notifyResponse(null, rxBuffer);
        } else {
            kickMissingPacketTimer();
        }
    }

    // Drops all progress on the current reply, so the request that follows reports an empty
    // bitmask.
    public final void rejectReceivedPacket() {
        logDebug("rejectReceivedPacket", "\n\n\n\n ************ ERROR ERROR ****** Rejecting received packet ************ \n\n\n\n");
        receivedByteCount = 0;
        receivedBitmask = 0;
        cancelMissingPacketTimer();
        requestMissedPackets();
    }

    // Writes the received bitmask as a 16-bit value to the request characteristic. The 10-second
    // timer is re-armed only if the write succeeds, so requests repeat until the reply completes
    // or the timer is cancelled when the session ends.
    public final void requestMissedPackets() {
        logDebug("requestMissedPackets", "Request missed packets. Packets received so far: %d (%s), State: %s", receivedBitmask, NumberUtils.toBinary(receivedBitmask), state);
        sessionSummary.timing.missingRequests += 1;

        byte[] data = new byte[2];
        ByteUtils2.writeUInt16(0, data, 0, receivedBitmask);
        logDebug("requestMissedPackets", "Set status byte to %d (%s)", receivedBitmask, FormatUtils.toHex(data));

        peripheral.writeValueWithoutResponse(requestCharacteristic, data, sessionSummary.config.readTimeout, new CharacteristicCallback() {
            @Override
            public void onCharacteristic(UUPeripheral p, BluetoothGattCharacteristic c, OperationResult err) {
                logDebug("requestMissedPackets", "Write value without response finished, error: %s", FormatUtils.describe(err));

                if (err == null) {
                    kickMissingPacketTimer();
                }
            }
        });
    }

    public final void cancelMissingPacketTimer() {
        logDebug("cancelMissingPacketTimer", "Cancelling missing packet timer");
        TimerManager.cancel(missingPacketTimerName());
    }

    public final void kickMissingPacketTimer() {
        logDebug("kickMissingPacketTimer", "Kicking missing packet timer");
        TimerManager.schedule(missingPacketTimerName(), 10000L, null, new TimerManager.TimerCallback() {
            @Override
            public void onTimer(TimerManager timer, Object userInfo) {
                requestMissedPackets();
            }
        });
    }

    public final String missingPacketTimerName() {
        return String.format(Locale.US, "%s_MissingPacketTimer", peripheral.getIdentifier());
    }

    // The reply handler is stored before writing begins, so an early reply finds it. The receive
    // watchdog starts once sending has been set in motion.
    public final void sendFrame(final byte[] frame, BrokerResponseCallback callback) {
        brokerResponseCallback = callback;
        sendMessageFrames(frame);
        startReceiveWatchdog();
    }

    // Cancels any missing-packet timer left from the previous exchange. A needed message timeout
    // write always comes before the first packet.
    public final void sendMessageFrames(byte[] frame) {
        cancelMissingPacketTimer();
        outgoingFrame = ByteArrays.copyOf(frame);

        setMessageTimeout(new VoidCallback() {
            @Override
            public void run() {
                sendNextBytes(false, 0);
            }
        });
    }

    // The database timeout is written as a 16-bit value only when it is positive and
    // messageTimeoutSent is false. The packets go out once the write completes, whether or not it
    // succeeded, and messageTimeoutSent is set in either case.
    public final void setMessageTimeout(final VoidCallback callback) {

        if (interrupted) {
            logDebug("setMessageTimeout", "Session has been interrupted, aborting connection");
            endSession();
            return;
        }

        int messageTimeout = TRFrameworkDatabase.getInstance().getBtleMessageTimeout();
        if (messageTimeout > 0 && cryptoState.messageTimeoutSent != true) {

            // The timeout is written once per session as a 16-bit value
            byte[] data = new byte[2];
            ByteUtils2.writeUInt16(0, data, 0, messageTimeout);

            String hex = NumberUtils.toHex(data);
            AppLogger.debug(BrokerSession.class, "setMessageTimeout", "Sending Message Timeout: " + messageTimeout + ", data: " + hex);

            peripheral.writeValue(timeoutCharacteristic, data, sessionSummary.config.connectTimeoutAlt, new CharacteristicCallback() {
                @Override
                public void onCharacteristic(UUPeripheral p, BluetoothGattCharacteristic c, OperationResult err) {
                    cryptoState.messageTimeoutSent = true;
                    notifyVoid(callback);
                }
            });
        } else {
            notifyVoid(callback);
        }
    }

    // Writes packets one at a time and checks for an interrupt before each one. Each packet is
    // removed from the list once its write succeeds, and the method recurses for the rest. A write
    // error stops the sequence and leaves the remaining packets in the list unsent.
    public final void transmitPackets(final ArrayList<byte[]> packets) {

        if (interrupted) {
            logDebug("transmitPackets", "Session has been interrupted, aborting send.");
            endSession();
            return;
        }

        if (packets.size() > 0) {
            peripheral.writeValueWithoutResponse(transmitCharacteristic, packets.get(0), sessionSummary.config.readTimeout, new CharacteristicCallback() {
                @Override
                public void onCharacteristic(UUPeripheral peripheral, BluetoothGattCharacteristic characteristic, OperationResult error) {
                    // take the first packet off the array and send the rest
                    if (error == null) {
                        packets.remove(0);
                        transmitPackets(packets);
                    }
                }
            });
        }
    }

    // The flush outcome is not inspected. callback runs once the flush reports completion, or at
    // once when flush is false.
    public final void flushPeripheral(boolean flush, final VoidCallback callback) {
        if (flush) {
            peripheral.flush(new NotifyCallback() {
                @Override
                public void onComplete(UUPeripheral p, boolean success) {
                    notifyVoid(callback);
                }
            });
        } else {
            notifyVoid(callback);
        }
    }

    // Decryption and the status check run in place, and callback is called before this method
    // returns.
    public final void parseFrame(byte[] frame, FrameCallback callback) {
        frame = decryptFrame(frame);
        int parseCode = checkReplyStatus(frame);
        notifyFrame(callback, parseCode, frame);
    }

    // Accepts a reply that echoes either the command code or its alternate response code. Only the
    // alternate code has its status checked: a nonzero status s becomes 36864 + s, so status 5
    // gives 36869, without going through resolveExitCode. Under the main command code the status
    // byte is not checked. A null frame, meaning decryption failed, gives 39441.
    public final int checkReplyStatus(byte[] frame) {
        // A null frame means the reply could not be decrypted
        if (frame == null) {
            return resolveExitCode(39441);
        }

        if (frame.length < 2) {
            return resolveExitCode(39426);
        }

        // Check correct command returned (Note the Send Identity command returns a different command in the reply)
        int receivedCommand = ByteUtils2.readUnsignedByte(frame, 0);
        if (receivedCommand != cryptoState.command.commandCode && receivedCommand != cryptoState.command.altResponseCode) {
            return resolveExitCode(39427);
        }

        // Get the result
        int status = ByteUtils2.readUnsignedByte(frame, 1);

        // Check for error from the broker
        if (receivedCommand == cryptoState.command.altResponseCode && status != 0) {
            return status + 36864;
        }

        return resolveExitCode(0);
    }

    // Skips the leading byte, which receiveNextBytes never writes, and decrypts the rest only once
    // cryptoState.encrypted is set.
    public final byte[] decryptFrame(byte[] frame) {
        byte[] data = null;
        if (frame != null) {
            data = ByteArrays.copyOfRange(frame, 1, frame.length-1);
            if (data != null) {
                if (debugEnabled) {
                    logDebug("decryptFrame", "RX: %s", FormatUtils.toHex(frame));
                }

                if (cryptoState.encrypted) {
                    data = decryptPayload(data, true);
                }
            }
        }
        return data;
    }

    // Frames go out in clear until encrypted is set: after the StartConnection reply in mode 6, or
    // after the SendConfiguration reply in mode 4.
    public final byte[] prepareEncryptedFrame(byte[] data) {
        if (!cryptoState.encrypted) {
            if (debugEnabled) {
                logDebug("prepareEncryptedFrame", "Non-encrypted TX: %s", FormatUtils.toHex(data));
            }
            return data;
        }
        if (debugEnabled) {
            logDebug("prepareEncryptedFrame", "Pre-encrypted TX: %s", FormatUtils.toHex(data));
        }
        return encryptFrame(data, true);
    }

    // Mode 6 transforms the whole frame. Other modes keep byte 0 in clear and return a frame of
    // one byte or less unchanged. The cipher key is the first 16 bytes of cryptoState.key XORed
    // with a fixed 16-byte mask, used with cryptoState.iv. cryptoState.key must therefore hold at
    // least 16 bytes. decryptPayload also sends mode-4 input here.
    public final byte[] encryptFrame(byte[] data, boolean keepFirst) {
        if (cryptoState.mode == 6) {
            keepFirst = false;
        }

        if (keepFirst && data.length <= 1) {
            return data;
        }

        byte[] doc = new byte[data.length];

        if (keepFirst) {
            doc[0] = data[0];
        }

        byte[] key = new byte[cryptoState.key.length];
        ByteUtils2.copyBytes(cryptoState.key, 0, key, 0, key.length );

        byte[] endKey1 = NumberUtils.toBytes("Enc Key1Enc Key2");

        for (int i = 0; i < 16; i++) {
            key[i] ^= endKey1[i];
        }

        byte[] frame = new byte[16];
        ByteUtils2.copyBytes(key, 0, frame, 0, 16);

        byte[] encfrm;
        int index2;

        if (keepFirst) {
            index2 = 1;
            encfrm = new byte[data.length - 1];
            ByteUtils2.copyBytes(data, index2, encfrm, 0, encfrm.length);
        } else {
            index2 = 0;
            encfrm = new byte[data.length];
            ByteUtils2.copyBytes(data, 0, encfrm, 0, encfrm.length);
        }

        String ivBefore = NumberUtils.toHex(cryptoState.iv);
        byte[] decfrm = CryptoUtils.ofbDecrypt(frame, cryptoState.iv, encfrm, encfrm.length);

        if (debugEnabled) {
            logDebug("encryptFrame", "ivBefore: %s, ivAfter: %s, plain: %s, encrypted: %s",
                    ivBefore,
                    NumberUtils.toHex(cryptoState.iv), NumberUtils.toHex(encfrm), NumberUtils.toHex(decfrm));
        }

        ByteUtils2.copyBytes(decfrm, 0, doc, index2, decfrm.length);

        return doc;
    }

    // Mode-4 input goes to encryptFrame with byte 0 kept in clear. In other modes the whole
    // payload is transformed with the same masked key and IV, and payloads of one byte or less
    // come back as they are.
    public final byte[] decryptPayload(byte[] data, boolean isEncrypted) {
        if (data == null) {
            return null;
        }

        if (cryptoState.mode == 4) {
            return encryptFrame(data, isEncrypted);
        }

        if (data.length <= 1) {
            return data;
        }

        byte[] doc = new byte[data.length];

        byte[] clearKey = new byte[cryptoState.key.length];
        ByteUtils2.copyBytes(cryptoState.key, 0, clearKey, 0, clearKey.length);
        byte[] endKey1 = NumberUtils.toBytes("Enc Key1Enc Key2");

        for (int i = 0; i < 16; i++) {
            clearKey[i] ^= endKey1[i];
        }

        byte[] key = new byte[16];
        ByteUtils2.copyBytes(clearKey, 0, key, 0, 16);

        byte[] encfrm = new byte[data.length];
        ByteUtils2.copyBytes(data, 0, encfrm, 0, encfrm.length);
        String ivBefore = NumberUtils.toHex(cryptoState.iv);
        byte[] frame = CryptoUtils.ofbEncrypt(key, cryptoState.iv, encfrm, encfrm.length);
        if (debugEnabled) {
            logDebug("decryptFrame", "ivBefore: %s, ivAfter: %s, encrypted: %s, decrypted: %s",
                    ivBefore,
                    NumberUtils.toHex(cryptoState.iv), NumberUtils.toHex(encfrm), NumberUtils.toHex(frame));
        }

        ByteUtils2.copyBytes(frame, 0, doc, 0, frame.length);

        return doc;
    }

    // endregion Broker Path Logic

    // region Session Operations

    public void startSession(ConnectionConfig config) {
        this.startSessionInternal(config, false);
    }


    // Acts only from Disconnected and just logs in any other state. A new attempt builds a fresh
    // summary, clears interrupted, validates, resets the peripheral and starts the connect
    // watchdog. A restart keeps the summary and the watchdog. Both then connect through
    // PeripheralConnector with a BrokerConnectCallback that carries postConnectWait and
    // bleTimeout.
    public final void startSessionInternal(ConnectionConfig config, boolean isRestart) {

        if (isRestart) {
            // The state is set to Disconnected inside the log call's argument list, which Java
            // evaluates even when debug output is off.
            logDebug("doStartSession", "This is restart, forcing session state to disconnected.", state = ConnectionState.Disconnected);
        }

        UUPeripheral.ConnectionState peripheralState = getPeripheralState();
        if (peripheralState == UUPeripheral.ConnectionState.Disconnected && this.state != ConnectionState.Disconnected) {
            // The peripheral is disconnected, so the session state is forced back to Disconnected
            this.state = ConnectionState.Disconnected;
            // The lock is released as well, so a later caller can take it.
            locked = false;
            logDebug("doStartSession", "Session State is not idle (%s), but actual device state is disconnected, forcing session state to Disconnected", this.state);
        }

        if(this.state != ConnectionState.Disconnected) {
            logDebug("doStartSession", "Session State is not idle, can't start now, state: %s", this.state);
        }

        else {

            if (isRestart == false) {
                sessionSummary = new BrokerEvent();
                sessionSummary.config = config;
                sessionSummary.command = config.connectionType;
                sessionSummary.peripheralAddress = this.peripheral.getAddress();
                sessionSummary.peripheralId = this.peripheral.getDeviceId();
                sessionSummary.peripheral = this.peripheral;

                TRDevice device = getDevice();
                if (device != null) {
                    sessionSummary.permissionId = device.getPermissionId();
                }

                sessionSummary.initialize();

                this.interrupted = false;
                this.sessionStarted = true;

                // validate things before starting the connection
                TRError error = validateSession();
                // A validation failure ends the session with 39465 before any connect attempt, and
                // endSession reports it through the ended hook.
                if (error != null) {
                    logWarning("doStartSession", "Start Session Error: " + FormatUtils.describe(error));
                    sessionSummary.exitCode = 39465;
                    sessionSummary.error = error;
                    endSession();
                    return;
                }

                this.peripheral.reset();
                startConnectWatchdog();
            } else {
                sessionSummary.resetForRestart();
            }
            this.changeState(ConnectionState.Connecting);

            this.sessionEnding = false;

            // bleTimeout serves as the connect timeout and reaches service discovery through
            // BrokerConnectCallback; shortTimeout is passed as the read timeout.
            final long connectTime = sessionSummary.config.bleTimeout;
            final long readTimeout = sessionSummary.config.shortTimeout;

            sessionSummary.timing.enterNesting();

            final long postConnectSleepMs = sessionSummary.config.postConnectWait;
            PeripheralConnector.connect(config.context, peripheral, legacyBluetooth, connectTime, readTimeout, new BrokerConnectCallback(this, postConnectSleepMs, connectTime));
        }
    }

    // Only the first code counts. Once the session is ending, later codes are logged and dropped.
    public final void endSessionWithErrorCode(int errorCode) {
        logSessionState("endSessionWithErrorCode");

        if (sessionEnding) {
            logDebug("endSessionWithErrorCode", "Session is already ending, nothing to do, incoming errorCode: %X", errorCode);
        } else {
            sessionSummary.exitCode = errorCode;
            endSession();
        }
    }

    // With a live command channel, a CloseConnection is tried first and the disconnect follows
    // whatever its result. Otherwise the session disconnects directly.
    public void endSession() {

        this.logSessionState("endSession");

        if (sessionEnding) {
            logDebug("endSession", "Session is already ending, nothing to do, existing errorCode: %X", sessionSummary.exitCode);
            return;
        }

        sessionEnding = true;
        logDebug("endSession", "Session is ending now");

        if (canSendCommands()) {
            // We have a connection, close it and then disconnect.
            logDebug("endSession", "closing connection to broker");
            closeConnection(new ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    disconnectFromBroker("endSession.closeConnection.onComplete");
                }
            });
        } else {
            disconnectFromBroker("endSession");
        }
    }

    // Needs both a command-capable session state and a peripheral that reports connected. A
    // missing context counts as not connected.
    public final boolean canSendCommands() {
        switch (this.state) {
            case Connected:
            case Authenticating:
            case Authenticated:
                return isPeripheralConnected();
            default:
                return false;
        }
    }

    // Returns null when no context is available, which callers treat as not connected.
    public final UUPeripheral.ConnectionState getPeripheralState() {

        UUPeripheral.ConnectionState result = null;

        Context context = getContext();

        if (context != null) {
            result = peripheral.getConnectionState(context);
        }

        return result;
    }

    public final boolean isPeripheralConnected() {
        UUPeripheral.ConnectionState state = getPeripheralState();
        return state != null && state == UUPeripheral.ConnectionState.Connected;
    }

    // While still connected, notifications are switched off first, and the restart-or-end decision
    // is left to BrokerConnectCallback.onPeripheralUpdated. Otherwise that decision is made here
    // at once.
    public final void disconnectFromBroker(String tag) {

        logSessionState("disconnectFromBroker");

        if (getPeripheralState() == UUPeripheral.ConnectionState.Connected) {

            sessionSummary.timing.startDraw();

            changeState(ConnectionState.CharNotificationTeardown);
            subscribeCharNotify(peripheral, sessionSummary.config.bleTimeout, false, new PeripheralCallback() {
                @Override
                public void onPeripheralEvent(UUPeripheral peripheral, OperationResult error) {
                    sessionSummary.teardownResult = error;
                    sessionSummary.timing.startDraw();

                    changeState(ConnectionState.Disconnecting);
                    PeripheralConnector.disconnect(peripheral);
                }
            });
        }
        else
        {
            PeripheralConnector.disconnect(peripheral);

            if (shouldRestartSession(tag)) {
                restartSession(tag);
            } else {
                notifySessionEnded(tag);
            }
        }
    }

    // Returns early when no session is registered for the peripheral, and unregisters this session
    // itself, which keeps a second call from repeating the work. The exit code is adjusted for
    // timeouts and interrupts, then for the SendIdentity failure count. The summary is logged to
    // the database before the lock is released and the ended hook and interrupt delegate are
    // called, in that order.
    public final void notifySessionEnded(String tag) {
        if (getSessionForPeripheral(peripheral) == null) {
            logDebug("notifySessionEnded." + tag, "Session has already ended, nothing to do.");
            return;
        }

        cancelMissingPacketTimer();
        cancelConnectWatchdog();

        int oldErrorCode = sessionSummary.exitCode;
        sessionSummary.exitCode = resolveExitCode(oldErrorCode);

        logDebug("notifySessionEnded." + tag, "Session summary exit code changed from %X to %X", oldErrorCode, sessionSummary.exitCode);

        oldErrorCode = sessionSummary.exitCode;
        updateErrorCounts();
        logDebug("notifySessionEnded." + tag, "Session summary exit code changed from %X to %X after checking error code counts", oldErrorCode, sessionSummary.exitCode);

        sessionSummary.finalizeSummary();

        logDebug("notifySessionEnded." + tag, "Session Ended for %s, currentState: %s, exitCode: 0x%X, disconnectError: %s",
                peripheral.getName(), state, sessionSummary.exitCode, FormatUtils.describe(sessionSummary.disconnectResult));

        // A summary that carries an end frame is recorded as EndHostSession with no broker
        // reference time.
        if (FormatUtils.hasValue(sessionSummary.endFrame)) {
            sessionSummary.command = BrokerCommand.EndHostSession;
            sessionSummary.brokerReferenceTime = 0L;
        }

        sessionSummary.release();

        TRFrameworkDatabase.getInstance().logTrackingEvent(sessionSummary);
        unregisterSession(this);

        SessionEndedCallback callback = this.sessionEndedCallback;
        this.sessionEndedCallback = null;
        this.locked = false;

        this.peripheral.reset();

        notifySessionEndedCallback(callback, this, sessionSummary);

        InterruptCallback callback1 = this.interruptDelegate;
        this.interruptDelegate = null;
        notifyInterrupted(callback1, this);
    }

    // Overrides any code, 0 included, in a fixed order: connect timeout 39457, then receive
    // timeout 39442, then interrupt 39678. For example, an interrupt during a successful parse
    // still yields 39678.
    public final int resolveExitCode(int errorCode) {
        if (connectTimedOut) {
            errorCode = 39457;
        } else if (receiveTimedOut) {
            errorCode = 39442;
        } else if (interrupted) {
            errorCode = 39678;
        }

        return errorCode;
    }

    // Keeps an existing nonzero code. Otherwise the state at disconnect decides. A drop while
    // Connected, Authenticating or Authenticated gives 39447. From Disconnected through
    // CharNotificationSetup, a timeout result gives 39457 and anything else 39471. Other states,
    // such as ClosingConnection or Disconnecting, leave 0.
    public final int errorFromDisconnect(BrokerEvent summary) {
        int exitCode = summary.exitCode;
        if (exitCode != 0) {
            logDebug("errorFromDisconnect", "Error code already set to 0x%X upon disconnect", exitCode);
            return exitCode;
        }

        switch (state) {
            case Connected:
            case Authenticating:
            case Authenticated:
                exitCode = 39447;
                break;
            case Disconnected:
            case Connecting:
            case ServiceDiscovery:
            case CharNotificationSetup:
                {
                    OperationResult result = summary.disconnectResult;
                    if (result != null && result.getStatus() == ErrorCode.Timeout) {
                        exitCode = 39457;
                        break;
                    }
                    exitCode = 39471;
                    break;
                }
            default:
                break;
        }
        return exitCode;
    }

    // errorCounter is static, so the count spans sessions. With maxRetries 3, the third
    // consecutive session that ends with 39427 after SendIdentity reports 39472 instead. A
    // successful session resets the count, and other failures leave it unchanged.
    public final void updateErrorCounts() {
        if (sessionSummary.exitCode == 0) {
            errorCounter = 0L;
        } else if (sessionSummary.exitCode == 39427 && sessionSummary.lastCommandCode == Command.SendIdentity.code) {
            errorCounter += 1L;
            if (errorCounter >= sessionSummary.config.maxRetries) {
                sessionSummary.exitCode = 39472;
            }
        }
    }

    // Stores callback as the interrupt delegate. The session is marked interrupted and
    // disconnected only while sessionStarted is true; pending steps then see the flag and end the
    // session, and notifySessionEnded calls the delegate.
    public boolean interrupt(final InterruptCallback callback) {

        logDebug("interrupt", " **** INTERRUPTING SESSION **** ");
        this.logSessionState("interrupt");

        this.interruptDelegate = callback;

        // Invalidate the session
        if (this.sessionStarted) {
            this.interrupted = true;
            PeripheralConnector.disconnect(peripheral);
        }

        // Nothing will end the session later in this state, so notify right away.
        if (this.state == ConnectionState.Disconnected && this.sessionStartedCallback == null && this.sessionEndedCallback == null) {
            // The delegate is cleared before the call so that a later notifySessionEnded does not
            // call it a second time.
            this.interruptDelegate = null;

            logDebug("interrupt", "State is disconnected and no session end delegate, immediately notify interrupted.");
            notifyInterrupted(callback, this);
        }

        return sessionStarted;
    }

    // Returns null when the device or its cookie is missing.
    public static byte[] getAuthCookie(TRDevice device) {
        if (device != null) {
            CookieRecord cookie = device.getAuthCookie();
            if (cookie != null) {
                return cookie.getData();
            }
        }
        return null;
    }

    // Setting the state it already holds changes nothing and logs nothing.
    public final void changeState(ConnectionState newState) {

        ConnectionState oldState = this.state;
        if (oldState != newState) {
            this.state = newState;
            logDebug("changeState", "Broker session state changed from %s to %s", oldState, newState);
        }
    }

    // The watchdog is stopped and brokerResponseCallback cleared before the handler runs. The
    // handler can therefore send the next command without hitting the one-outstanding-command
    // check in sendBrokerCommand.
    public final void notifyResponse(TRError okay, byte[] data) {
        cancelReceiveWatchdog();

        BrokerResponseCallback callback = brokerResponseCallback;
        brokerResponseCallback = null;

        notifyBrokerResponse(callback, okay, data);
    }

    // Returns null until startSessionInternal has created a summary with a config.
    public TRDevice getDevice() {
        TRDevice device = null;
        if (sessionSummary != null && sessionSummary.config != null) {
            device = sessionSummary.config.device;
        }
        return device;
    }

    public final Context getContext() {
        Context context = null;
        if (sessionSummary != null && sessionSummary.config != null && sessionSummary.config.context != null) {
            context = sessionSummary.config.context;
        }
        return context;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * A place to reset broker state between connections.
     */
    public void resetBrokerState() {

        // Restarts the summary's timing and records the current state code. sessionSummary.config
        // must be set whenever a summary exists.
        if (sessionSummary != null && sessionSummary.timing != null) {
            sessionSummary.timing.startSession();
        }

        if (sessionSummary != null) {
            sessionSummary.config.priority = state.code;
        }
    }

    // endregion Session Operations

    public final void logMetrics() {
        try {
            if (sessionSummary != null && sessionSummary.timing != null) {
                sessionSummary.timing.noOp();
            }
        } catch (Exception e)
        {
            logSafeNotifyError("logMetrics", e);
        }
    }

    // region Callbacks Utilities

    public static void notifyInterrupted(InterruptCallback callback, BrokerSession session) {
        // Each notify helper below skips a null callback and catches any exception the callback
        // throws, logging it only when debugEnabled is on. A throwing callback therefore never
        // unwinds into the session steps.
        if (callback != null) {
            try {
                callback.onInterrupted(session);
            } catch (Exception e) {
                logSafeNotifyError("safeNotify.interruptCompleteDelegate", e);
            }
        }
    }

    public static void notifyResult(ResultCallback callback, int result) {
        if (callback != null) {
            try {
                callback.onResult(result);
            } catch (Exception e) {
                logSafeNotifyError("safeNotify.brokerErrorDelegate", e);
            }
        }
    }

    public static void notifyVoid(VoidCallback callback) {
        if (callback != null) {
            try {
                callback.run();
            } catch (Exception e) {
                logSafeNotifyError("safeNotify.voidDelegate", e);
            }
        }
    }

    public static void notifyFrame(FrameCallback callback, int resultCode, byte[] frame) {
        if (callback != null) {
            try {
                callback.onFrame(resultCode, frame);
            } catch (Exception e) {
                logSafeNotifyError("safeNotify.parseFrameDelegate", e);
            }
        }
    }

    public static void notifyPrepareCommand(CommandCallback callback, int resultCode, CommandFrame command) {
        if (callback != null) {
            try {
                callback.onCommand(resultCode, command);
            } catch (Exception e) {
                logSafeNotifyError("safeNotify.prepareCommandDelegate", e);
            }
        }
    }

    public static void notifyBrokerFrameResponse(BrokerFrameCallback callback, int resultCode, byte[] frame) {
        if (callback != null) {
            try {
                callback.onBrokerFrame(resultCode, frame);
            } catch (Exception e) {
                logSafeNotifyError("safeNotify.brokerFrameResponseDelegate", e);
            }
        }
    }

    // Unlike the simpler helpers, a missing callback here is logged as a warning, because the
    // completed reply then reaches no handler.
    public static void notifyBrokerResponse(BrokerResponseCallback callback, TRError error, byte[] frame) {
        try {
            if (callback != null) {
                callback.onBrokerResponse(error, frame);
            } else {
                logDebug("safeNotify.brokerResponseDelegate", " **** WARNING **** Broker response and no delegate set! Nobody will know!!! ");
            }
        } catch (Exception e) {
            logSafeNotifyError("safeNotify.brokerResponseDelegate", e);
        }
    }

    public static void notifySessionAuthenticated(SessionAuthenticatedCallback callback, BrokerSession session) {
        try {
            if (callback != null && session != null) {
                callback.onSessionAuthenticated(session);
            } else {
                logDebug("safeNotify.sessionAuthenticatedDelegate",  " **** WARNING **** Session Authenticated and no delegate set! Nobody will know!!! ");
            }
        } catch (Exception e) {
            logSafeNotifyError("safeNotify.sessionStartDelegate", e);
        }
    }

    public static void notifySessionStartedCallback(SessionStartedCallback callback, BrokerSession session) {
        try {
            if (callback != null && session != null) {
                callback.onSessionStarted(session);
            } else {
                logDebug("safeNotify.sessionStartDelegate",  " **** WARNING **** Session Started and no delegate set! Nobody will know!!! ");
            }
        } catch (Exception e) {
            logSafeNotifyError("safeNotify.sessionStartDelegate", e);
        }
    }

    public static void notifySessionEndedCallback(SessionEndedCallback callback, BrokerSession session, BrokerEvent summary) {
        try {
            if (callback != null && session != null) {
                logDebug("safeNotify.sessionEndedDelegate", "Notifying session end, delegate: " + callback.getClass().getName());
                callback.onSessionEnded(session, summary);
            } else {
                if (callback == null) {
                    logDebug("safeNotify.sessionEndedDelegate",  " **** WARNING **** Session Ended and no delegate set! Nobody will know!!! ");
                }
                if (session == null) {
                    logDebug("safeNotify.sessionEndedDelegate",   " **** WARNING **** Session Ended and session is null! How did this happen? ");
                }
            }
        } catch (Exception e) {
            logSafeNotifyError("safeNotify.sessionEndedDelegate", e);
        }
    }

    public static void notifyErrorSafe(ErrorCallback callback, TRError error) {
        if (callback != null) {
            try {
                callback.onError(error);
            } catch (Exception e) {
                logSafeNotifyError("safeNotify.errorDelegate", e);
            }
        }
    }

    public static void notifyDeviceAction(DeviceErrorCallback callback, TRDevice device, TRError error) {
        if (callback != null) {
            try {
                callback.onDeviceError(device, error);
            } catch (Exception e) {
                logSafeNotifyError("safeNotify.deviceActionDelegate", e);
            }
        }
    }

    public static void logSafeNotifyError(String tag, Exception e) {
        if (debugEnabled) {
            AppLogger.infoCause(BrokerSession.class, tag, e);
        }
    }

    // endregion Callbacks Utilities
    // region Logging Utilities
    public static void logWarning(String tag, String message, Object... args) {
        // Goes to TRFramework.logEvent whether or not debugEnabled is on.
        TRFramework.logEvent(BrokerSession.class, tag, message, args);
    }

    // The first parameter is the log tag and the second the format string. Formatting uses
    // Locale.US and happens only when debugEnabled is on.
    public static void logDebug(String s, String tag, Object... args) {
        if (debugEnabled) {
            if (args != null)  {
                AppLogger.debug(BrokerSession.class, s, String.format(Locale.US, tag, args));
            } else {
                AppLogger.debug(BrokerSession.class, s, tag);
            }
        }
    }

    // Does nothing unless debugEnabled is on. It reads the peripheral's live connection state and
    // prints the exit and last-command codes in hex.
    public final void logSessionState(String tag) {

        if (debugEnabled) {
            boolean isInterrupted = interrupted;
            String interruptText = isInterrupted ? "Y" : "N";
            String sessionEndingText = sessionEnding ? "Y" : "N";

            String exitCodeText = "null";
            String errorCodeText = "null";
            if (sessionSummary != null) {
                exitCodeText = String.format(Locale.US, "%X", Integer.valueOf(sessionSummary.exitCode));
                errorCodeText = String.format(Locale.US, "%X", Integer.valueOf(sessionSummary.lastCommandCode));
            }

            String callbackName = "null";
            if (brokerResponseCallback != null) {
                callbackName = brokerResponseCallback.getClass().getName();
            }

            String peripheralState = "null";
            UUPeripheral.ConnectionState pState = getPeripheralState();
            if (pState != null) {
                peripheralState = pState.toString();
            }

            String isLockedText = "N";
            if (this.locked) {
                isLockedText = "Y";
            }

            logDebug("logSessionState." + tag, "State: %s, ConnectionState: %s, IsLocked: %s, ExitCode: %s, LastCommand: %s, brokerResponseDelegate: %s, isInterrupted: %s, sessionEnding: %s",
                state, peripheralState, isLockedText, exitCodeText, errorCodeText, callbackName, interruptText, sessionEndingText );
        }
    }

    // endregion Logging Utilities

    // region Callback Interfaces

    public interface VoidCallback {
        void run();
    }

    public interface SessionAuthCallback {
        /**
         * Runs the operation on an authenticated session and reports an exit code through
         * callback; doBrokerSession ends the session with that code.
         */
        void onAuthenticate(BrokerSession session, ResultCallback callback);
    }

    public interface FrameCallback {
        void onFrame(int resultCode, byte[] frameData);
    }

    public interface CommandCallback {
        /**
         * frame is null whenever resultCode is nonzero.
         */
        void onCommand(int resultCode, CommandFrame frame);
    }

    public interface BrokerFrameCallback {
        /**
         * frameData is the decrypted reply without its leading buffer byte, or null when no reply
         * was obtained.
         */
        void onBrokerFrame(int resultCode, byte[] frameData);
    }

    public interface ResultCallback {
        /**
         * 0 means success. Any other value is an exit code, which the command chains pass to
         * endSessionWithErrorCode.
         */
        void onResult(int errorCode);
    }

    public interface InterruptCallback {
        void onInterrupted(BrokerSession session);
    }

    public interface ErrorCallback {
        void onError(TRError error);
    }

    public interface DeviceErrorCallback {
        void onDeviceError(TRDevice device, TRError error);
    }

    public interface BrokerResponseCallback {
        /**
         * result is the raw reassembled buffer, leading byte included, before decryption.
         */
        void onBrokerResponse(TRError error, byte[] result);
    }

    public interface SessionEndedCallback {
        /**
         * trackingEvent is the finished summary, already logged to the database.
         */
        void onSessionEnded(BrokerSession session, BrokerEvent trackingEvent);
    }

    public interface SessionAuthenticatedCallback {
        void onSessionAuthenticated(BrokerSession session);
    }

    public interface SessionStartedCallback {
        void onSessionStarted(BrokerSession session);
    }

    // endregion  Callback Interfaces
}
