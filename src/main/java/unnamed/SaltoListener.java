package unnamed;

/**
 * Opening progress of a JustIN lock: ready to open, door opened, or the SDK's error code as text.
 */
public interface SaltoListener {
   void onReady();

   void onOpenDoor();

   void onError(String errorMessage);
}
