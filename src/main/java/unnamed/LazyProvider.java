/*
 * Builds its value on the first getValue call under a lock, then reuses it.
 */
package unnamed;

public abstract class LazyProvider {
	public ProviderValue value;
	
	public synchronized ProviderValue getValue() {
		if (value == null) {
			value = createValue();
		}
		
		return value;
	}
	
	public abstract ProviderValue createValue();
}
