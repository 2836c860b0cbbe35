package app.ble;

/** Start of the card runtime: an empty applet registry. */
public final class CardSystem {
    private CardSystem() {
    }

    public static void initialize() {
        ManagerHolder.getInstance().releaseSessions();
        ManagerHolder.getInstance().resetState();
    }
}
