package app.ble;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandExecutor implements CommandRunner {
  private static final Logger log = LoggerFactory.getLogger(CommandExecutor.class);
  private final Executor executor;
  private final ScheduledExecutorService scheduler =
      Executors.newSingleThreadScheduledExecutor(new ThreadFactoryImpl());
  private CommandTask currentTask;

  public CommandExecutor(Executor executor) {
    this.executor = executor;
  }

  @Override
  public synchronized void execute(Command command) {
    Objects.requireNonNull(command);

    scheduler.execute(new CommandTask(command, executor));
  }

  @Override
  public void executeWithTimeout(Command command) {
    Objects.requireNonNull(command);

    scheduler.execute(
        new TimeoutTask(
            scheduler,
            new ConnectionCheckTask(this, command),
            TimeoutPolicy.defaultTimeout()));
  }

  @Override
  public synchronized void start(Command command) {
    Objects.requireNonNull(command);

    if (isBusy()) {
      throw new ApiException(InternalErrorCode.SDK_BUSY);
    }

    currentTask = new CommandTask(command, executor);
    scheduler.execute(currentTask);
  }

  @Override
  public synchronized boolean isBusy() {
    return currentTask != null && !currentTask.isFinished();
  }

  public class ThreadFactoryImpl implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
      return new Thread(r, StringDecoder.decode("", 'u', '\u0003'));
    }
  }
}
