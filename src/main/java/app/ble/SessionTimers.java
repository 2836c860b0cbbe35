package app.ble;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionTimers implements TickListener<ScheduledEvent<TimerEvent>> {
   private RepeatingTimer<ScheduledEvent<TimerEvent>> startTimer;
   private RepeatingTimer<ScheduledEvent<TimerEvent>> stopTimer;
   private RepeatingTimer<ScheduledEvent<TimerEvent>> timeoutTimer;
   private RepeatingTimer<ScheduledEvent<TimerEvent>> expiryTimer;
   private SessionTimers.ExpiryListener<TimerEvent> listener;
   private static final Logger log = LoggerFactory.getLogger(SessionTimers.class);

   public void init(BleScheduler scheduler, ExpiryListener<TimerEvent> listener, long startSessionTimeoutMs, long stopSessionTimeoutMs, long gattTimeoutMs, long sessionExpiryMs) {
      this.listener = listener;
      this.startTimer = new RepeatingTimer<>(scheduler, this, startSessionTimeoutMs, true);
      this.stopTimer = new RepeatingTimer<>(scheduler, this, stopSessionTimeoutMs, true);
      this.timeoutTimer = new RepeatingTimer<>(scheduler, this, gattTimeoutMs, true);
      this.expiryTimer = new RepeatingTimer<>(scheduler, this, sessionExpiryMs, true);
   }

   public synchronized void startExpiry() {
      scheduleEvent(this.expiryTimer, TimerEvent.SESSION_EXPIRY);
   }

   public synchronized void cancelExpiry() {
      removeEvent(this.expiryTimer, TimerEvent.SESSION_EXPIRY);
   }

   public void cancelAll() {
      this.cancelTimeout();
      this.cancelExpiry();
      this.cancelStart();
      this.cancelStop();
   }

   public synchronized void startStart() {
      scheduleEvent(this.startTimer, TimerEvent.START_TIMEOUT);
   }

   public synchronized void cancelStart() {
      removeEvent(this.startTimer, TimerEvent.START_TIMEOUT);
   }

   @Override
   public void onTick(ScheduledEvent<TimerEvent> tick) {
      this.listener.onExpired(tick.getEvent(), tick.getDelay());
   }

   public synchronized void startStop() {
      scheduleEvent(this.stopTimer, TimerEvent.STOP_TIMEOUT);
   }

   public synchronized void cancelStop() {
      removeEvent(this.stopTimer, TimerEvent.STOP_TIMEOUT);
   }

   public synchronized void startTimeout() {
      scheduleEvent(this.timeoutTimer, TimerEvent.GATT_TIMEOUT);
   }

   public synchronized void cancelTimeout() {
      removeEvent(this.timeoutTimer, TimerEvent.GATT_TIMEOUT);
   }

   private static void scheduleEvent(RepeatingTimer<ScheduledEvent<TimerEvent>> timer, TimerEvent event) {
      if (timer.isActive()) {
         throw new ApduRuntimeException(event.label + StringDecoder.decode("", '\u009e', '\u0003'), true);
      } else {
         ScheduledEvent<TimerEvent> item = new ScheduledEvent<>(event, timer.getInterval());
         new StringBuilder(StringDecoder.decodeKeyed("", '\u0005', '\u00fb', '\u0000'));
         String label = event.label;
         StringDecoder.decode("", '\u0097', '\u0005');
         timer.getInterval();
         timer.start(item);
      }
   }

   private static void removeEvent(RepeatingTimer<ScheduledEvent<TimerEvent>> timer, TimerEvent event) {
      if (timer.isActive()) {
         new StringBuilder(StringDecoder.decode("", '\u009c', '\u0005'));
         String label = event.label;
         StringDecoder.decodeKeyed("", 'x', '\u001f', '\u0002');
         timer.stop();
      }
   }

   public interface ExpiryListener<T> {
      void onExpired(T event, long delay);
   }
}
