package unnamed;

/**
 * A named log channel (the tag AppLogger's lines would carry).
 */
public final class LogChannel {
    public final String tag;

    public LogChannel(String tag) {
        this.tag = tag;
    }
}
