package unnamed;

/**
 * Door search result of a lock manager's scan: a message when no usable door is found, or the
 * signal that the door list is usable again.
 */
public interface DoorLockListener {
   void onDoorFound(String message);

   void onDoorLost();
}
