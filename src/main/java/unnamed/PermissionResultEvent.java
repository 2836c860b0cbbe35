package unnamed;

/**
 * The first grant result of a permission request (PackageManager.PERMISSION_GRANTED = 0).
 */
public class PermissionResultEvent {
    private final int result;

    public PermissionResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
