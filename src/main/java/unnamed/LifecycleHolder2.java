/*
 * Adds access to an AndroidX Lifecycle on top of LifecycleHolder, and is marked deprecated.
 */
package unnamed;

@Deprecated
public interface LifecycleHolder2 extends LifecycleHolder
{
    androidx.lifecycle.Lifecycle getLifecycle();
}
