/*
 * Delivers queued events to subscribers on a background task run by the event bus's executor.
 * enqueue wraps each subscription and event in a PendingPost and adds it to the queue. It submits
 * this runnable only when executorRunning is false. run then drains the queue in order, calling
 * invokeSubscriber for each post, and clears the flag when the queue stays empty or the thread is
 * interrupted.
 */
package unnamed;

import java.util.logging.Level;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.PendingPostQueue;

public final class AsyncPoster
    implements Runnable, Poster
{

  public final PendingPostQueue queue;
  public final EventBus eventBus;
  /**
   * Set under the instance lock in enqueue, so a second task is not submitted while one is
   * draining.
   */
  public volatile boolean executorRunning;

  public AsyncPoster(EventBus eventbus1)
  {
    eventBus = eventbus1;
    queue = new PendingPostQueue();
  }

  /**
   * @param subscrption subscription details
   * @param event an event or subscribed object
   *
   */
  @Override
  public void enqueue(Subscription subscrption, Object event)
  {
    PendingPost pendingPost = PendingPost.obtain(subscrption, event);
    synchronized(this){
      queue.enqueue(pendingPost);
      if(!executorRunning)
      {
        executorRunning = true;
        eventBus.getExecutorService().execute(this);
        return;
      }
    }
  }

  /**
   * Runs the poster
   *
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run()
  {
    try {
      //Infinite loop
      do {
        // Waits up to 1000 ms for a post. The second poll is done under the lock, so a post that
        // enqueue adds before the flag clears is still delivered by this run.
        PendingPost pending = queue.poll(1000);
        if (pending == null) {
          synchronized (this) {
            pending = queue.poll();
            if (pending == null) {
              executorRunning = false;
              return;
            }
          }
        }
        eventBus.invokeSubscriber(pending);
      }while(true);
    } catch(InterruptedException exc) {
      eventBus.getLogger().log(Level.WARNING, (new StringBuilder("")).append(Thread.currentThread().getName()).append(" was interruppted").toString(), exc);
    }
    finally
    {
      // Clearing the flag here, including after an interruption, lets the next enqueue submit a
      // fresh task.
      executorRunning = false;
    }
  }
}
