package unnamed;

import java.net.InetSocketAddress;

/**
 * Two operations of a socket connection: sending one frame, and reading the local address.
 */
public interface WebSocketHandle {

  public static enum Role {
    CLIENT, SERVER
  }

  public static enum ReadyState {
    NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED
  }

  public void sendFrame(
      WebSocketFrame frame);

  public InetSocketAddress getLocalSocketAddress();
}
