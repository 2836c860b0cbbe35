package unnamed;

import java.util.ArrayList;

/**
 * The paths of the site's map were loaded; pathId is the one asked for, or null.
 */
public class PathsLoadedEvent {
    private final ArrayList<MapPath> paths;
    private final String pathId;

    public PathsLoadedEvent(ArrayList<MapPath> paths, String pathId) {
        this.paths = paths;
        this.pathId = pathId;
    }

    public ArrayList<MapPath> getPaths() {
        return paths;
    }

    public String getPathId() {
        return pathId;
    }
}
