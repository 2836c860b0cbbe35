package unnamed;

import android.content.Context;

/**
 * The visit a notification or link points at (its csid and udid), and whether it is the one
 * being shown. setIds also keeps the ids for the next start of the app.
 */
public class VisitHolder {
    private static VisitHolder instance;
    private String csid;
    private String udid;
    private boolean active;

    public static synchronized VisitHolder getInstance() {
        if (instance == null) {
            instance = new VisitHolder();
        }
        return instance;
    }

    public void setIds(Context context, String csid, String udid) {
        this.csid = csid;
        this.udid = udid;
        context.getSharedPreferences("visit", Context.MODE_PRIVATE).edit()
                .putString("csid", csid).putString("udid", udid).apply();
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
