package unnamed;

/**
 * The one path the map is asked to show, by id; cleared when none is asked for.
 */
public class PathFilter {
    private String id;

    /**
     * @throws DataException when the id is empty
     */
    public void setId(String id) throws DataException {
        if (id == null || id.isEmpty()) {
            throw new DataException();
        }
        this.id = id;
    }

    /** The id asked for, or null. */
    public String getId() {
        return id;
    }

    public void clear() {
        id = null;
    }
}
