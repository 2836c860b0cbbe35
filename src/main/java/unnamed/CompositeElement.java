package unnamed;

/** A field element built from a base part and a second part (a field over a polynomial). */
public interface CompositeElement extends BaseElement {
    ElementFactor getSecond();
}
