package unnamed;

/** Measures the widgets of a layout. */
public interface Measurer {
}
