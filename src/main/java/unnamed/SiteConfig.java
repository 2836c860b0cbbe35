package unnamed;

/**
 * The app's configuration: its code (the build flavor it was made for, from R.string.app_code)
 * and the language of the device.
 */
public class SiteConfig {
    private final String code;
    private final String language;

    public SiteConfig(String code, String language) {
        this.code = code;
        this.language = language;
    }

    public String getCode() {
        return code;
    }

    /**
     * Each flavor is built with its own app code, so the flavor is the code.
     */
    public String getFlavor() {
        return code;
    }

    public String getLanguage() {
        return language;
    }
}
