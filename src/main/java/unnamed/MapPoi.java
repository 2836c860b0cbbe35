/*
 * Holds one map marker's fixed data. Each public constructor ends in the private one, either by
 * parsing a "latitude,longitude" string or by passing an empty image. Only the priority can change
 * after construction.
 */
package unnamed;

/**
 * A point of interest on the map: title, position, description (address or credits), link and
 * image. A higher priority draws it above the others.
 */
public class MapPoi {
    private final String title;
    private final double latitude;
    private final double longitude;
    private final String description;
    private final String url;
    private final String image;
    /**
     * This field is not final and no constructor sets it, so it starts at 0 until setPriority
     * changes it.
     */
    private int priority;

    /**
     * location is "latitude,longitude", for example "43.6,1.44".
     */
    public MapPoi(String title, String location, String description, String url) {
        this(title, location, description, url, "");
    }

    public MapPoi(String title, String location, String description, String url, String image) {
        // Splits the text on its commas and parses the first two pieces after trimming them, so
        // "43.6, 1.44" gives latitude 43.6 and longitude 1.44. Text with no comma throws
        // ArrayIndexOutOfBoundsException, and a non-numeric piece throws NumberFormatException.
        this(title, Double.parseDouble(location.split(",")[0].trim()), Double.parseDouble(location.split(",")[1].trim()),
                description, url, image);
    }

    public MapPoi(String title, double latitude, double longitude, String description, String url) {
        this(title, latitude, longitude, description, url, "");
    }

    private MapPoi(String title, double latitude, double longitude, String description, String url, String image) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.url = url;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
