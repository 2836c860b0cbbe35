/*
 * Empty subclass of ResourceBase that adds no members of its own.
 */
package unnamed;

public class BaseSymbolHolder extends ResourceBase {

}
