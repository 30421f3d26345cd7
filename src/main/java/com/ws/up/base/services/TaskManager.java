package com.ws.up.base.services;

import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.Map;

// Auto scheduled or manual scheduled tasks manager
// The tasks are run by TaskScheduler (async)
public final class TaskManager implements ISaveRestore{
  /**
   * Slot i of taskRunnables runs on the timer in slot i of taskTimers. Both arrays must stay
   * MAX_TASK_TYPE long and in the same order, which the constructor checks.
   */
  private static final String TAG = "TaskManager";
  private static final int MAX_TASK_TYPE         = 8;
  private final static Runnable[] taskRunnables = {
          TaskManager::refreshCoreData,
          TaskManager::placeholderE,
          TaskManager::placeholderD,
          TaskManager::placeholderC,
          TaskManager::flushStorage,
          TaskManager::placeholderB,
          TaskManager::placeholderA,
          TaskManager::runIdle
  };
  /**
   * These gaps are static, so every TaskManager instance shares them: 3 minutes for slots 0 to 5,
   * 30 seconds for slot 6 and 1 minute for the idle slot.
   */
  private final static Util.Gap[] taskTimers = {
          new Util.Gap(3 * 60000),
          new Util.Gap(3 * 60000),
          new Util.Gap(3 * 60000),
          new Util.Gap(3 * 60000),
          new Util.Gap(3 * 60000),
          new Util.Gap(3 * 60000),
          new Util.Gap(30000),
          new Util.Gap(60000)
  };
  private CoreData coreData = null;
  private boolean[] taskEnabled = {false, false, false, false,
                                   false, false, false, false};
  /**
   * Created with the config flag as it stands when this object is built; restore reapplies the
   * flag after loading.
   */
  public DoNotDisturbDetector doNotDisturb = new DoNotDisturbDetector(SysConfig.doNotDisturbEnabled);

  // Heart beat timer and task
  private final Runnable heartbeatTask;
  private int tickCount;
  // The keep-alive Runnable
  private final Runnable keepAliveTask;
  // The scheduler Runnable
  private final Runnable runAllTask;

    public TaskManager(CoreData coreData) {
      // Fails fast if the task tables and the enabled flags fall out of step, instead of failing
      // later with an index error inside the scheduler loop.
      if (taskEnabled.length < MAX_TASK_TYPE || MAX_TASK_TYPE != taskRunnables.length
          || MAX_TASK_TYPE != taskTimers.length)
        throw new Error("taskComp.length MUST == MAX_TASK_TYPE");
      tickCount = 0;
      heartbeatTask = () -> sendHeartbeat();
      keepAliveTask = new Runnable() {
        Util.Gap timer = new Util.Gap(5 * 60000);
        @Override
        public void run() {
          if (CoreData.getInstance().isNotRunning()) {
            return;
          }
          // Feeds the watchdog with 6000 on every run. The run period is 60 s, set in
          // startBackgroundTasks.
          TaskManager.this.coreData.stateMachine.probeAll(6000l);
        }
      };
      runAllTask = () -> runScheduledTasks();
      // The lambdas above read this.coreData only when they run, so checking it after building
      // them is harmless.
      if (coreData == null) {
        throw new IllegalArgumentException("TaskManager must init with a valid CoreData");
      }
      this.coreData = coreData;
    } /* constructor */

    public static void idle() {}

  // Run the task of the given type asynchronously when its timer is due.
  private boolean scheduleTask(int taskType) {
        /* Execute runtime request asynchronously: */
        if(taskTimers[taskType].tryPass()) {
          // A due task is only queued here and runs on the async scheduler, so a slow task does
          // not hold up the timer thread.
          TaskScheduler.getAsyncScheduler().execute(taskRunnables[taskType]);
        }
        // Always returns true, so runScheduledTasks never reaches its break and visits all eight
        // slots.
        return true;
    } /* scheduleTask */

  // Mark the update info valid if needed and report whether it is.
  private boolean isCoreReady() {
      // The update flag is forced valid, so this call always returns true and the scheduler is
      // never blocked by it.
      if(!coreData.sysConfig.isUpdateValid()){
        coreData.sysConfig.setUpdateValid(true);
      }
      return coreData.sysConfig.isUpdateValid();
  }

     /**
     * Decide if or which tasks should run at current CoreData state, and activate TaskScheduler if necessary.
     */
    private void runScheduledTasks() {
      if(!isCoreReady()) return;
        for(int iType = 0; MAX_TASK_TYPE > iType; ++iType) {
          if(scheduleTask(iType)) continue;
            /* Stop at the first task that could not be scheduled: */
            break;
        }
    } /* runScheduledTasks */

  // Heartbeat timer task-runner
  private void sendHeartbeat() {
    // Every third beat, starting with the first (tick 0, 3, 6, ...), passes 6000 as the second
    // argument; the others pass 0.
    coreData.networkManager.sendHeartbeat(3000, (tickCount++ % 3 == 0) ? 6000 : 0);
  } /* handler */

    //region TaskRunnables implementation
    private static void runIdle() { TaskManager.idle(); }
    private static void placeholderA() { }
    private static void placeholderB() { }
    private static void flushStorage() { CoreData.getInstance().networkRegistry.trySync(); }
    private static void placeholderC() { }
    private static void placeholderD() { }
    private static void placeholderE() { }
    private static void refreshCoreData() {
      CoreData.releaseServices();
    }
    //endregion TaskRunnables implementation

    //region Persistence
    @Override
    public void save(Map<String, Object> state) {
      ISRUtil.put(doNotDisturb, "doNotDisturb", state);
    }

    @Override
    public Object restore(Map<String, Object> state) {
      doNotDisturb = ISRUtil.restore(doNotDisturb, "doNotDisturb", state);
      // The saved enabled flag is overridden by the current config flag, so the config setting
      // takes precedence.
      doNotDisturb.setEnabled(SysConfig.doNotDisturbEnabled);
      return this;
    }
    //endregion Persistence

    //region Heart Beat Manager
    /**
     * Start Heartbeat in a timer.
     */
    public void startHeartbeat() {
      // Cancelling first keeps a repeated start from leaving two heartbeat timers running.
      TaskScheduler.getTimerScheduler().cancel(heartbeatTask);
      // Period is 12 s or 30 s. The first beat comes after 2 s once more than 15 s have passed
      // since CoreData.startTime; otherwise it waits 15 s.
      TaskScheduler.getTimerScheduler().schedule(heartbeatTask,
              SysConfig.useShortHeartbeat ? 12000 : 30000,
              Math.abs(System.currentTimeMillis() - CoreData.startTime) > 15000 ?
                      2000 :
                      15000
      );
    }
    public void stopHeartbeat() {
      TaskScheduler.getTimerScheduler().cancel(heartbeatTask);
    } /* end stopHeartbeat */

    /**
     * Start the keep-alive and the scheduler tasks
     */
    public void startBackgroundTasks() {
      // 1
      TaskScheduler.getTimerScheduler().cancel(keepAliveTask);
      // A keep-alive every 118 s, the first after a minute.
      TaskScheduler.getTimerScheduler().schedule(keepAliveTask, 118000, 60000);
      // 2
      TaskScheduler.getTimerScheduler().cancel(runAllTask);
      // A scheduler pass every 30 s, the first after 7 s. Each task still runs only when its own
      // gap has elapsed.
      TaskScheduler.getTimerScheduler().schedule(runAllTask, 30000, 7000);
    }
    public void stopBackgroundTasks() {
      TaskScheduler.getTimerScheduler().cancel(keepAliveTask);
      TaskScheduler.getTimerScheduler().cancel(runAllTask);
    } /* end stopBackgroundTasks */
    //endregion Heart Beat Manager
} /* class TaskManager */
