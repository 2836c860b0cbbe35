package app.ble;

/**
 * Options of an SDK session set up by ReaderSessionFactory.createSession.
 */
public final class SessionOptions {
}
