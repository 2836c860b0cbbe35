package app.ble;

/** Kotlin's DefaultConstructorMarker under the name the files use. */
public final class ConfigBuilderMarker {
    private ConfigBuilderMarker() {
    }
}
