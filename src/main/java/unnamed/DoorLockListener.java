package unnamed;

/**
 * Door search result of a lock manager's scan. onDoorFound carries the search message when no
 * usable door was found ("No door found"); onDoorLost means that message no longer holds: a door
 * can be opened.
 */
public interface DoorLockListener {
   void onDoorFound(String message);

   void onDoorLost();
}
