/*
 * Holds fixed integer resource identifiers as compile-time constants.
 */
package unnamed;

/** Resource identifiers. */
public final class ResourceIds2 {

  public static final int
     dialogTheme = 2131755303,
     calendarLabel = 2131755306,
     buttonSelector = 2131755307,
     pickerLayout = 2131755308;
}
