package com.velnodex.a;

/**
 * A timer: on a daemon thread or not, runs a task after a delay, then the given number of times
 * more, a period apart.
 */
public class TaskTimer {

  private Runnable task;

  private long delay;

  private long period;

  private int repeats;

  private boolean daemon;

  public TaskTimer(Runnable task, long delay, long period, int repeats, boolean daemon) {
    this.task = task;
    this.delay = delay;
    this.period = period;
    this.repeats = repeats;
    this.daemon = daemon;
  }

  /** Starts the timer. */
  public void start() {
    Thread thread = new Thread() {

      public void run() {
        try {
          Thread.sleep(delay);
          task.run();
          // The task runs repeats + 1 times in all; with 0 repeats it runs once, after the delay.
          for (int n = 0; n < repeats; n++) {
            Thread.sleep(period);
            task.run();
          }
        } catch (InterruptedException e) {
        }
      }
    };
    // This must come before start(), which Thread requires of setDaemon.
    thread.setDaemon(daemon);
    thread.start();
  }
}
