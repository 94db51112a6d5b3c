package com.quadator.connatixplayersdk.external

import android.content.Context
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private const val ADVERTISING_ID_THREAD = "AdvertisingIdThread"
private const val EARLIEST_PLAYER_INIT_THREAD = "EarliestPlayerInitThread"
private const val JS_NULL = "null"
private const val TAG = "ConnatixPlayer"

/**
 * @param containerId The individual ID associated with your website.
 * @param moduleId Each video is part of a module that has its own ID and defines the way the video appears on screen.
 * @param playerId ID of the player that will be loaded into the DOM. If it does not exist, the player will be created automatically, otherwise it will be reloaded.
 * @param customization Object that contains a list of customizable player options. If given, the customization values will override, in real time, the filter values set for the player in CMS.
 * */
data class ConnatixPlayer constructor(
    val containerId: String,
    val moduleId: String,
    val playerId: String,
    val customization: Customization?
) {
    companion object {
        /**
         * Creates a ConnatixPlayer using a context.
         * @param context
         * @param connatixPlayerConfig
         * @param gaid is the producer-owned Google Advertising Id.
         * @param eventListener returns the players events.
         * */
        fun createConnatixPlayer(
            context: Context,
            connatixPlayerConfig: ConnatixPlayerConfig,
            eventListener: ConnatixPlayerListener,
            gaid: String? = null
        ): ConnatixPlayer {
            // The listener flag is set on the shared singleton before the config is validated;
            // both background jobs start once the player object exists.
            SINGLETON.apply {
                pushLogToQueue(TAG + "::" + "Creating Connatix player...")

                this.hasEventListener = true
            }

            // Validation is skipped for a null containerId, an empty moduleId or playerId, and a
            // null customization.
            return connatixPlayerConfig.apply {
                containerId?.let { validateContainerId(it) }
                moduleId.takeIf { it.isNotEmpty() }?.let { validateModuleId(it) }
                playerId.takeIf { it.isNotEmpty() }?.let { validatePlayerId(it) }
                customization?.let { validateCustomizationModel(it) }
            }.run {
                ConnatixPlayer(
                    containerId = containerId,
                    moduleId = moduleId,
                    playerId = playerId,
                    customization = customization
                )
            }.also {
                // Logs the data class toString, which lists every constructor property including
                // customization.
                pushLogToQueue("${TAG}::$it")
                it.triggerBackgroundThreads(context, gaid, eventListener)
            }
        }
    }

    private var advertisingIdReference = AtomicReference<String>()
    private var earliestPlayerInitReference = AtomicReference<String>()

    private fun triggerBackgroundThreads(context: Context, gaid: String?, eventListener: ConnatixPlayerListener) {
        // Each job gets its own scope with a SupervisorJob, so a failure in one does not cancel
        // the other.
        val advertisingIdJob = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName(ADVERTISING_ID_THREAD)).launch {
            advertisingIdReference.setValue(getGoogleAdvertisingId(context, gaid))
        }

        // Init runs after this job, which also waits for the advertising id job, and
        // invokeOnCompletion also fires on failure or cancellation.
        CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName(EARLIEST_PLAYER_INIT_THREAD)).launch {
            earliestPlayerInitReference.setValue(extractEarliestPlayerInit())
            advertisingIdJob.join()
        }.invokeOnCompletion { initializeConnatixPlayer(context, eventListener) }
    }

    private fun initializeConnatixPlayer(context: Context, eventListener: ConnatixPlayerListener) {
        // When the singleton is unhealthy, init is handed to health monitoring with this player
        // and listener instead of running now.
        if (isSingletonHealthy) {
            // The singleton calls run on the main thread. JS listeners are set before the player
            // init, and the event listener is attached last.
            GlobalScope.launch(Dispatchers.Main) {
                SINGLETON
                    .apply {
                        setJSListeners()
                        // An empty advertising id is passed as null, the same as an id that was
                        // never fetched.
                        invokePlayerInit(this@ConnatixPlayer, advertisingIdReference.getValue()
                            ?.takeIf { it.isNotEmpty() }, earliestPlayerInitReference.getValue())
                        castAppActive()
                        setPlayerEventsListener(eventListener)
                    }
            }
        } else {
            SINGLETON.startSingletonHealthMonitoring(context, this, eventListener)
        }
    }

    /**
     * INTERNAL USE ONLY :
     * 1. Fetch the JSON storage from the SharedPreference
     * 2. Insert new MapModels, if needed
     * 3. Filter out MapModels older than given TTL Time
     * 4. Store back the SharedPreference
     * @returns EARLIEST PlayerInit MapModel
     * */
    private fun extractEarliestPlayerInit(): String? {
        var earliestPlayerInit: String? = null
        SINGLETON.run {
            // With no jsonStorage, nothing is recorded and the function returns null.
            jsonStorage?.run {
                // Stale entries are dropped first, so the entry read below is the oldest one still
                // within ttlMillis.
                filterMapModelOlderThan(ttlMillis)
                val lastEntry = playerEventMaps.lastOrNull()
                // A new entry is added only when the playerId differs from the last entry's.
                // Repeated creation with the same id keeps the existing entry, and a switch closes
                // the previous entry by setting its end time.
                if (playerEventMaps.isEmpty() || lastEntry?.playerId != this@ConnatixPlayer.playerId) {
                    if (lastEntry != null) {
                        lastEntry.endMillis = System.currentTimeMillis()
                    }
                    playerEventMaps += PlayerEventMap(
                        playerId = this@ConnatixPlayer.playerId,
                        startMillis = System.currentTimeMillis(),
                    )
                }
            }
        }
        SINGLETON.run {
            jsonStorage?.run {
                // The first entry is the earliest surviving one, pretty-printed with an indent of
                // 2 spaces.
                earliestPlayerInit = playerEventMaps.firstOrNull()?.toJSONObject()?.toString(2)
            }
        }
        return earliestPlayerInit
    }
}
