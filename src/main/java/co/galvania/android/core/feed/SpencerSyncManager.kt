package co.galvania.android.core.feed

import android.os.Handler
import android.os.Looper
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.getstream.GetStreamService
import co.galvania.android.core.module.ModuleManager
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

class SpencerSyncManager(
  private val moduleManager: ModuleManager,
  private val getStreamService: GetStreamService,
) {

  companion object {
    private const val MODULES_SYNC_TIMEOUT_SECONDS = 60L
  }

  private val executionQueue: ConcurrentLinkedDeque<Deferred<*>> = ConcurrentLinkedDeque()
  private val executionQueueFlow: Flow<Deferred<*>> = flow {
    // The deque is read when the flow is collected, not when it is built. Its iterator is weakly
    // consistent, so cancelAll can remove entries while iterating without a
    // ConcurrentModificationException.
    executionQueue.iterator().forEach { emit(it) }
  }

  /**
   * Initiate ONLY the synchronization of the enabled foundation modules.
   *
   * Any running synchronization is cancelled first. Unlike [initiateSynchronizationAsync] and
   * [initiateSynchronization], the getStream synchronization is not started here.
   */
  @Suppress("TooGenericExceptionCaught")
  suspend fun initiateOnlyFoundationSync() {
    cancelAll(reason = "New foundation modules only sync was requested")
    withContext(Dispatchers.IO) {
      // The lazy sequence is forced by toList, so every async starts before the first execute
      // awaits. Modules sync concurrently, and the results are awaited in list order.
      moduleManager.enabledModules
        .asSequence()
        .filter { it.isFoundationModule }
        .map { module ->
          async {
            ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for ${module.moduleName} has started ⏳")
            module.syncObservable?.apply {
              // Each module gets an error after 60 seconds without an emission. blockingSubscribe
              // holds this IO thread until the observable completes or fails.
              timeout(MODULES_SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                ?.blockingSubscribe(
                  { /* no-op */ },
                  { error ->
                    ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, error)
                    ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for ${module.moduleName} has failed ⛔")
                  },
                  { ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for ${module.moduleName} has finished ✔") },
                )
            }
            ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for ${module.moduleName} is done ✅")
          }
        }
        .toList()
        .forEach { execute(it) }
    }
  }

  suspend fun initiateSynchronization() {
    // Queued tasks from an earlier sync are cancelled first. The legacy and stream syncs then run
    // one after the other, not in parallel.
    cancelAll(reason = "New sync were requested")
    startLegacySync()
    startStreamsSync()
  }

  /**
   *  Initiate all modules and also streams synchronization.
   */
  @JvmOverloads
  fun initiateSynchronizationAsync(onDone: (isSuccessful: Boolean) -> Unit = {}): Deferred<Job> {
    // The async body finishes only after both launched children finish. A failure in either child
    // cancels the other. The returned Job is the streams launch.
    var syncFailed = false
    val deferredJob = GlobalScope.async(context = Dispatchers.IO) {
      launch { if (!startLegacySync()) syncFailed = true }
      launch { if (!startStreamsSync()) syncFailed = true }
    }
    deferredJob.invokeOnCompletion { error ->
      ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for all modules is done  ✅⌛")
      ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, error)
      // Runs onDone on the main thread and blocks the completing thread until it returns. The
      // value is false whenever the job failed or was cancelled, or a module or stream sync failed.
      runBlocking(Handler(Looper.getMainLooper()).asCoroutineDispatcher()) {
        onDone(error == null && !syncFailed)
      }
    }
    return deferredJob
  }

  /**
   * Start the synchronization of all enabled modules of [moduleManager].
   * Under the hood List of [kotlinx.coroutines.Deferred] will be created,
   * invoked and waited.
   */
  @Suppress("TooGenericExceptionCaught")
  private suspend fun startLegacySync() =
    withContext(Dispatchers.IO) {
      moduleManager.enabledModules
        .map { module ->
          async {
            ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for ${module.moduleName} has started ⏳")
            // A module without syncObservable only logs started and done.
            var syncError: Throwable? = null
            module.syncObservable?.apply {
              timeout(MODULES_SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                ?.blockingSubscribe(
                  { /* no-op */ },
                  { error ->
                    ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, error)
                    ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for ${module.moduleName} has failed ⛔")
                    syncError = error
                  },
                  { ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for ${module.moduleName} has finished ✔") },
                )
            }
            ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for ${module.moduleName} is done ✅")
            syncError == null
          }
        }
        .toList()
        .map { execute(it) }
        .all { it }
    }

  /**
   * Start all [kotlinx.coroutines.Deferred] synchronizations provided from [GetStreamService].
   *
   * Under the hood each [kotlinx.coroutines.Deferred] collected into a [MutableList] will be
   * added to [executionQueue] and then awaited.
   */
  @Suppress("TooGenericExceptionCaught")
  private suspend fun startStreamsSync() =
    withContext(Dispatchers.IO) {
      // blockingSubscribe calls its callbacks on this thread, so a plain list is enough here.
      val deferredJobs = mutableListOf<Deferred<Unit>>()
      var syncError: Throwable? = null
      ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for getStream has started ⏳")
      getStreamService
        .sync()
        ?.blockingSubscribe(
          { deferredJobs.add(it) },
          { exception ->
            ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, exception)
            ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for getStream has failed ⛔")
            syncError = exception
          },
          { ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for getStream has finished ✔") },
        )
      // Jobs are awaited one by one. A failing job rethrows from await and stops the remaining
      // awaits.
      deferredJobs.map { execute(it) }
      ServiceProvider[LoggingService::class.java].log(this@SpencerSyncManager, "Sync for getStream is done ✅")
      syncError == null
    }

  /**
   * Add specific [Deferred] to the [executionQueue] and await it.
   */
  private suspend fun <T> execute(task: Deferred<T>): T {
    return withContext(Dispatchers.IO) {
      synchronized(executionQueue) {
        executionQueue.add(task)
      }
      task.invokeOnCompletion {
        // Completed tasks leave the queue, so cancelAll only reaches unfinished work.
        if (executionQueue.contains(task)) {
          executionQueue.remove(task)
        }
      }
      // Rethrows the task's failure, or CancellationException if cancelAll cancelled it.
      task.await()
    }
  }

  /**
   * Stop all the available working processes with the related reason
   *
   * @param reason to be set when the operation will be canceled
   */
  private suspend fun cancelAll(reason: String) {
    withContext(Dispatchers.IO) {
      ServiceProvider[LoggingService::class.java].log(
        this,
        "Sync for all modules is going to be terminated. Reason -> $reason",
      )
      executionQueueFlow.collect { task ->
        if (isActive) {
          task?.cancel(reason)
          executionQueue.remove(task)
        }
      }
    }
  }
}
