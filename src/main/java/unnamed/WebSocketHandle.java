/*
 * Interface for a WebSocket endpoint that names client/server roles and connection ready states,
 * sends single frames and reports its local socket address.
 */
package unnamed;

import java.net.InetSocketAddress;

import org.java_websocket.framing.Framedata;

public interface WebSocketHandle {

  public static enum Role {
    CLIENT, SERVER
  }

  public static enum ReadyState {
    NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED
  }

  public void sendFrame(
      Framedata frame);

  public InetSocketAddress getLocalSocketAddress();
}
