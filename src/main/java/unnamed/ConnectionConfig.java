package unnamed;

import android.content.Context;

import com.brivono.fs.trframework.TRDevice;

import org.json.JSONObject;

/** Configuration for a connection to a {@link TRDevice}. */
public class ConnectionConfig {
  /** The connection timeout in milliseconds. */
  public long connectTimeout = 60000;

  /** The Bluetooth timeout in milliseconds. */
  public long bleTimeout = 10000;

  public long connectTimeoutAlt = 30000;

  public long readTimeout = 30000;

  public long shortTimeout = 10000;

  /** The listener, or <code>null</code> if not set. */
  public ConnectionListener listener = null;

  /** The device to connect to, or <code>null</code> if not set. */
  public TRDevice device;

  public String deviceName;

  public com.brivono.fs.trframework.BrokerCommand connectionType = com.brivono.fs.trframework.BrokerCommand.None;

  public com.brivono.fs.trframework.SessionStep logLevel = com.brivono.fs.trframework.SessionStep.None;

  /** The connection priority, or <code>null</code> if not set. */
  public Integer priority = null;

  public long postConnectDelay = 500;

  /** The number of connection attempts. */
  public int retryCount = 5;

  /** The pause after connecting, in milliseconds. */
  public long postConnectWait = 500;

  public int maxRetries = 2;

  public final Context context;

  /**
   * Every other setting starts at its default, e.g. a 60000 ms connect timeout and 5 connection
   * attempts.
   */
  public ConnectionConfig(Context ctx) {
    this.context = ctx;
  }

  /** Returns a copy of this object. */
  public ConnectionConfig copy() {
    // The copy shares the same context, listener and device objects. Only the field values
    // themselves are duplicated.
    ConnectionConfig newconfig = new ConnectionConfig(context);
    newconfig.bleTimeout = this.bleTimeout;
    newconfig.connectTimeout = this.connectTimeout;
    newconfig.connectTimeoutAlt = this.connectTimeoutAlt;
    newconfig.readTimeout = this.readTimeout;
    newconfig.shortTimeout = this.shortTimeout;
    newconfig.listener = this.listener;
    newconfig.device = this.device;
    newconfig.deviceName = this.deviceName;
    newconfig.connectionType = this.connectionType;
    newconfig.logLevel = this.logLevel;
    newconfig.priority = this.priority;
    newconfig.postConnectDelay = this.postConnectDelay;
    newconfig.retryCount = this.retryCount;
    newconfig.postConnectWait = this.postConnectWait;
    newconfig.maxRetries = this.maxRetries;

    return newconfig;
  }

  public void clear() {}

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    // Only four settings are serialized, under abbreviated keys. connAT carries retryCount and
    // postConnSlp carries postConnectWait.
    JsonUtils2.put(json, "connTO", connectTimeout);
    JsonUtils2.put(json, "bleTO", bleTimeout);
    JsonUtils2.put(json, "connAT", retryCount);
    JsonUtils2.put(json, "postConnSlp", postConnectWait);

    return json;
  }
}
