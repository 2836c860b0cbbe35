/*
 * Runs a group of ViewPropertyAnimatorCompat animators as one unit. Duration, interpolator and
 * listener are collected while the set is idle and applied to every animator by start. When a
 * listener is set, one shared adapter goes on each animator. It forwards the first start callback
 * and, once end callbacks match the animator count, a single end callback. It then resets its
 * counters and marks the set idle so it can start again.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

public class ViewAnimatorSet {

    public final ArrayList<ViewPropertyAnimatorCompat> animators;
    public ViewPropertyAnimatorListener listener;
    /**
     * -1 means start keeps each animator's own duration; zero or more overrides all of them.
     */
    public long duration;
    public boolean started;
    public Interpolator interpolator;

    public final ViewPropertyAnimatorListenerAdapter animatorListener;



    /**
     * Does nothing unless started; afterwards the set accepts configuration again.
     */
    public void cancel() {
        if(!started) {
            return;
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    public void reset() {
        started = false;
    }

    public ViewAnimatorSet() {
        duration = -1;
        animatorListener = new ViewPropertyAnimatorListenerAdapter() {

            public boolean animStarted = false;
            public int endCount = 0;

            public void resetCounters() {
                endCount = 0;
                animStarted = false;
                ViewAnimatorSet.this.reset();
            }

            @Override
            public void onAnimationEnd(View view) {
                // With three animators, the third end callback fires listener.onAnimationEnd once,
                // always with a null view.
                endCount++;
                if (endCount == animators.size()) {
                    if(listener != null) {
                        listener.onAnimationEnd(null);
                    }
                    resetCounters();
                }
            }

            @Override
            public void onAnimationStart(View view) {
                if (animStarted) {
                    return;
                }
                animStarted = true;
                if (listener != null) {
                    listener.onAnimationStart(null);
                }
            }
        };
        animators = new ArrayList<>();
    }

    public ViewAnimatorSet addAnimator(ViewPropertyAnimatorCompat animator) {
        if(!started) {
            animators.add(animator);
        }
        return this;
    }

    /**
     * Unlike addAnimator, this adds even while started. The delay is animator1's duration at call
     * time; a set-wide duration applied later in start leaves it unchanged.
     */
    public ViewAnimatorSet playAfter(ViewPropertyAnimatorCompat animator1, ViewPropertyAnimatorCompat animator2) {
        animators.add(animator1);
        animator2.setStartDelay(animator1.getDuration());
        animators.add(animator2);

        return this;
    }

    public ViewAnimatorSet setDuration(long duration) {
        if(!started) {
            this.duration = duration;
        }
        return this;
    }

    public ViewAnimatorSet setInterpolator(Interpolator interpolator) {
        if(!started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public ViewAnimatorSet setListener(ViewPropertyAnimatorListener listener) {
        if(!started) {
            this.listener = listener;
        }

        return this;
    }

    /**
     * The adapter, and with it the reset after all ends, is attached only when a listener is set.
     * Without one, started stays true until cancel.
     */
    public void start() {
        if(started) {
            return;
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            if (duration >= 0) {
                animator.setDuration(duration);
            }

            if (interpolator != null){
                animator.setInterpolator(interpolator);
            }
            if (listener != null) {
                animator.setListener(animatorListener);
            }
            animator.start();
        }
        started = true;
    }
}
