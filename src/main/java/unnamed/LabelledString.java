/*
 * A BaseString subtype that adds no behavior of its own.
 */
package unnamed;

public class LabelledString extends BaseString {
  public LabelledString(String content) {
    super(content);
  }
}
