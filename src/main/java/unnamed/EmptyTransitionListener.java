/*
 * Gives every Transition.TransitionListener callback an empty body, so subclasses can override
 * only the events they need.
 */
package unnamed;

import androidx.transition.Transition;

public class EmptyTransitionListener implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {

    }

    @Override
    public void onTransitionEnd(Transition transition) {

    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
