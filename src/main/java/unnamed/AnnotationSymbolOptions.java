package unnamed;

import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;

public class AnnotationSymbolOptions extends SymbolOptions {

    public AnnotationSymbolOptions(MapPoi poi) {
        // The point of interest is not applied to the options.
    }
}
