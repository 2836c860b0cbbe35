/*
 * Declares a check of whether a start/end range of a character sequence matches.
 */
package unnamed;

public interface CharSequenceMatcher {

	public boolean matches(CharSequence s, int start, int end);

}
