package unnamed;

/**
 * The user's sites were loaded (or are to be refreshed only, without new data).
 */
public class SitesLoadedEvent {
    private boolean direct;
    private boolean refreshOnly;

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void setRefreshOnly(boolean refreshOnly) {
        this.refreshOnly = refreshOnly;
    }

    public boolean isRefreshOnly() {
        return refreshOnly;
    }
}
