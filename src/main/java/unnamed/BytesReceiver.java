/*
 * Callback that takes a header byte array and a body byte array separately.
 */
package unnamed;

public interface BytesReceiver {
    void receiveHeader(byte[] header);

    void receiveBody(byte[] body);
}
