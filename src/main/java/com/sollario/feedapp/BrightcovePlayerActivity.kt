/*
 * Plays one Brightcove video full screen and reports viewing progress back to Flutter. The intent
 * carries the video id, account id and policy key, and initBrightCove wires listeners to the
 * view's event emitter before a catalog lookup starts playback. PROGRESS events update
 * currentProgress, which is turned into a percentage and bucketed into a 25-point milestone. Each
 * higher milestone, completion, PLAY and destruction send a map of video fields through
 * BrightcovePlugin's channel, built from the shared currentProgress and lastMilestone.
 */
package com.sollario.feedapp

import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventType
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveVideoView
import com.brightcove.player.view.BrightcovePlayer

class BrightcovePlayerActivity : BrightcovePlayer() {

    /**
     * Set only when the catalog lookup succeeds; readers either check isInitialized or catch the
     * exception thrown before then.
     */
    lateinit var currentVideo: Video
    /**
     * Last playhead position from a PROGRESS event, reported as media_offset.
     */
    private var currentProgress = 0
    /**
     * Highest milestone reported so far; it starts at 0, so landing in the 0 bucket never triggers
     * a report.
     */
    private var lastMilestone = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            initView()
            initBrightCove()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initView() {
        try {
            // Must run before setContentView, because window features cannot be requested once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE) //Removes Title Bar
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )//Makes Player Full Screen
            setContentView(R.layout.activity_brightcove_player_activity)
            volumeControlStream = AudioManager.STREAM_MUSIC // Sets the volume to be controlled by the multimedia stream.
            val activity = this
            findViewById<ImageView>(R.id.close).setOnClickListener {
                activity.finish()
            }
            // Assigns the view field inherited from BrightcovePlayer, which initBrightCove reads
            // next, so initView has to run first.
            brightcoveVideoView = findViewById<View>(R.id.brightcove_video_view) as BrightcoveVideoView
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initBrightCove() {
        try {
            // Missing extras become empty strings; thumbnail is read but not used here.
            val videoId = intent.getStringExtra("video_id") ?: ""
            val thumbnail = intent.getStringExtra("thumbnail")
            val policyKey = intent.getStringExtra("policy_key") ?: ""
            val accountId = intent.getStringExtra("account_id") ?: ""

            val eventEmitter = brightcoveVideoView.eventEmitter
            // Listeners are attached before the lookup starts playback, so they receive events
            // from the first play onward.
            initEventTriggers(eventEmitter)
            val catalog = Catalog(eventEmitter, accountId, policyKey)

            findVideoInCatalog(videoId, catalog)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun findVideoInCatalog(videoId: String, catalog: Catalog) {
        try {
            // The lookup completes asynchronously: on success the video is stored for the progress
            // math and playback starts, and on error the activity closes.
            catalog.findVideoByID(videoId, object : VideoListener() {
                override fun onVideo(video: Video) {
                    try {
                        currentVideo = video
                        brightcoveVideoView.add(video)
                        brightcoveVideoView.start()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onError(error: String) {
                    print(error)
                    finish()
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initEventTriggers(eventEmitter: EventEmitter) {
        try {
            val activity = this
            eventEmitter.on(EventType.PROGRESS) { event ->
                try {
                    // The playhead value is cast straight to Int; any other type throws, and the
                    // catch drops that event.
                    currentProgress = event.properties["playheadPosition"] as Int
                    val currentProgressPercentage = calculateProgressPercentage()
                    val milestone = calculateMilestone(currentProgressPercentage)
                    // Only a strictly higher bucket is reported, so progress events send each of
                    // 25, 50, 75 and 100 at most once.
                    if (milestone > lastMilestone) {
                        activity.onMilestoneReached(milestone, currentProgressPercentage)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            eventEmitter.on(EventType.COMPLETED) { event ->
                try {
                    // Completion reports 100 without the lastMilestone check, so 100 can be sent
                    // again after a progress event already reached it.
                    activity.onMilestoneReached(100, 100.0)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            eventEmitter.on(EventType.PLAY) { event ->
                try {
                    activity.sendBrightCoveEvent("play");
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Example: playhead 30000 with duration 120000 gives 25.0. Before the video is set, the
     * property access throws and 0.0 is returned. A zero duration yields NaN or Infinity from
     * Double division rather than an exception.
     */
    private fun calculateProgressPercentage(): Double {
        return try {
            (currentProgress.toDouble() / currentVideo.duration) * 100
        } catch (ex: Exception) {
            ex.printStackTrace()
            0.0
        }
    }

    /**
     * Buckets are half-open [min, max): 24.9 maps to 0, 25.0 to 25, 99.9 to 75, and anything from
     * 100 up maps to 100. Negative values and NaN match no branch and give -1, which never exceeds
     * lastMilestone.
     */
    private fun calculateMilestone(progressPercent: Double): Int {
        return try {
            when {
                isInRange(progressPercent, 0.0, 25.0) -> 0
                isInRange(progressPercent, 25.0, 50.0) -> 25
                isInRange(progressPercent, 50.0, 75.0) -> 50
                isInRange(progressPercent, 75.0, 100.0) -> 75
                progressPercent >= 100.0 -> 100
                else -> -1;
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            -1
        }
    }

    /**
     * Treats each map key as a lower bound and the next key as its upper bound, and the last key
     * catches everything at or above it. Any exception is printed and yields -1.
     */
    private fun calculateMilestoneFromDynamicData(progressPercent: Double): Int {
        try {
            val milestones = mileStoneToSegmentMap.keys.toList()
            for (i in milestones.indices) {
                if (i == milestones.size - 1 && progressPercent >= milestones[i]) //Check for 100
                    return milestones[i]

                if (isInRange(progressPercent, milestones[i].toDouble(), milestones[i + 1].toDouble()))
                    return milestones[i]
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return -1
    }

    companion object {
        /**
         * Keys 0 and 25 share the first segment label, so both of the lowest milestones report the
         * same segment.
         */
        val mileStoneToSegmentMap = hashMapOf(
            0 to "0-25",
            25 to "0-25",
            50 to "26-50",
            75 to "51-75",
            100 to "76-100"
        )
    }

    /**
     * A milestone that is not a key gives an empty segment.
     */
    private fun getSegment(milestone: Int): String {
        try {
            if (mileStoneToSegmentMap.containsKey(milestone))
                return mileStoneToSegmentMap[milestone] ?: ""
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return ""
    }

    private fun isInRange(value: Double, min: Double, max: Double): Boolean {
        return value >= min && value < max
    }

    private fun sendBrightCoveEvent(type: String) {
        try {
            val data = mutableMapOf<String, String>()
            // Without a found video (the catalog lookup failed) the requested id is reported.
            val video = if (::currentVideo.isInitialized) currentVideo else null
            data["media_id"] = video?.id ?: intent.getStringExtra("video_id") ?: ""
            data["media_name"] = video?.name ?: ""
            // Duration falls back to 0 when no video was found, and every value is sent as a
            // string.
            data["media_duration"] = (video?.duration ?: 0).toString()
            data["media_offset"] = currentProgress.toString()
            data["media_milestone"] = lastMilestone.toString()
            data["media_segment"] = getSegment(lastMilestone)

            // Goes out over the plugin's static channel; nothing is sent while that channel is
            // null.
            BrightcovePlugin.invokeFlutterMethod(type, data)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun onMilestoneReached(milestone: Int, progressPercent: Double) {
        try {
            // record the latest milestone
            lastMilestone = milestone
            Log.d("MILESTONE", "$lastMilestone - $progressPercent%")

            sendBrightCoveEvent("milestone")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            // Sent before super.onDestroy, so the last offset and milestone of this session are
            // reported.
            sendBrightCoveEvent("close")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        super.onDestroy()
    }
}
