package unnamed;

/**
 * Opening progress of a mobile-keys reader: connection ready, door opened, or an error message.
 */
public interface AssaAbloyListener {
   void onReady();

   void onOpenDoor();

   void onError(String errorMessage);
}
