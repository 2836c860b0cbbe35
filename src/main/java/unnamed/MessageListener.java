/*
 * Callback with one method per text message and one for completion.
 */
package unnamed;

public interface MessageListener {
   void onMessage(String message);

   void onFinished();
}
