package com.quadator.connatixplayersdk.internal.omsdk

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import com.quadator.connatixplayersdk.external.ObstructionPurpose
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.iab.omid.library.connatix.Omid
import com.iab.omid.library.connatix.adsession.AdSession
import com.iab.omid.library.connatix.adsession.AdSessionConfiguration
import com.iab.omid.library.connatix.adsession.AdSessionContext
import com.iab.omid.library.connatix.adsession.CreativeType
import com.iab.omid.library.connatix.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.connatix.adsession.ImpressionType
import com.iab.omid.library.connatix.adsession.Owner
import com.iab.omid.library.connatix.adsession.Partner

private const val TAG = "OMService"

/**
 * Wraps one OMID HTML ad session bound to this web view; at most one session reference is held at
 * a time.
 */
internal class OMService(val context: Context, private val webView: WebView) {

    /**
     * Reference to ad session used for OM SDK.
     * Created in [startAdSession] and released in [finishAdSession]
     */
    private var adSession: AdSession? = null

    /**
     * Client facing call to activate the [Omid] SDK.
     * This should be called once in application lifecycle.
     *
     * @throws OMServiceException If SDK is already active
     *
     */
    @Throws(OMServiceException::class)
    internal fun activate() {

        // Activation happens once per process, so a second call fails here instead of
        // reactivating.
        if (Omid.isActive()) {
            throw OMServiceException("OM SDK is already active")
        }

        Omid.activate(context)

        Logger.log(LogLevel.DEBUG, TAG, "Activated OM SDK")
    }

    /**
     * Creates an HTML ad session for the web view and starts it on the web view's thread.
     *
     * The ad session context is created in [createAdSessionContext] for a [Partner], with the
     * content url and custom reference data passed as empty strings.
     *
     * @param listener Listener callback
     * @throws OMServiceException If a new ad session cannot be created
     */
    @Throws(OMServiceException::class)
    internal fun startAdSession(listener: OMServiceListener) {

        try {

            // Partner and context are built on the calling thread, so a missing package version
            // fails synchronously inside the try.
            val adSessionContext = createAdSessionContext(createPartner())
            val adSessionConfiguration = createAdSessionConfiguration()

            // Session creation, registration and start run later on the web view's thread, so
            // exceptions thrown there are not caught by this try and the listener only fires after
            // the post runs.
            webView.post {
                // Any session stored by an earlier start is overwritten here without being
                // finished.
                adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext)

                // The web view must be registered before start so the session measures that view.
                adSession?.registerAdView(webView)
                adSession?.start()

                // The listener is called after start, so a session is always in place when it
                // runs.
                listener.onStartAdSession()

                Logger.log(LogLevel.DEBUG, TAG, "Started OMID ad session")
            }
        } catch (e: Exception) {
            // Any failure before posting, including a missing version name, is rethrown as
            // OMServiceException.
            throw OMServiceException("Unable to instantiate ad session: $e")
        }
    }

    /**
     * After the session is finished, the session must be cleaned up.
     * Once an ad session is finished, the session can no longer be started and hence a new
     * session has to be started for further start.
     *
     * @throws OMServiceException If ad session is not started
     */
    @Throws(OMServiceException::class)
    internal fun finishAdSession() {

        // Calling finish twice, or before the posted start has run, ends up here because the
        // reference is still null.
        if (adSession == null) {
            throw OMServiceException("Could not finish ad session. No OMID ad session is started")
        }

        // Clearing the reference after finish keeps the finished session from being used again; a
        // later start must create a new one.
        adSession?.finish()
        adSession = null

        Logger.log(LogLevel.DEBUG, TAG, "Finished OMID ad session")
    }

    /**
     * Client facing call to add a friendly obstruction reason.
     *
     * @param view           View that needs to be exempted from viewability measurements
     * @param purpose        one of [ObstructionPurpose]
     * @param detailedReason A human-readable string of the obstruction.
     * @throws OMServiceException If a new ad session is not started
     */
    @Throws(OMServiceException::class)
    internal fun addFriendlyObstruction(
        view: View,
        purpose: ObstructionPurpose,
        detailedReason: String?
    ) {

        // Also fails if startAdSession was called but its posted block has not run yet.
        if (adSession == null) {
            throw OMServiceException("No OMID ad session is started")
        }
        try {
            // Exceptions from the OMID call reach the caller unchanged, not wrapped in
            // OMServiceException.
            adSession?.addFriendlyObstruction(view, purpose.toFriendlyObstructionPurpose(), detailedReason)
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Client facing call to remove view from friendly obstruction
     *
     * @param view View that needs to be removed from friendly obstruction
     *
     * @throws OMServiceException If a new ad session is not started
     */
    @Throws(OMServiceException::class)
    internal fun removeFriendlyObstruction(view: View) {

        // Also fails if startAdSession was called but its posted block has not run yet.
        if (adSession == null) {
            throw OMServiceException("No OMID ad session is started")
        }
        adSession?.removeFriendlyObstruction(view)
    }

    /**
     * Helper method for creating [Partner] with partner name as "Connatix" and version name as
     * the app version.
     *
     * @return Instance of [Partner]
     * @throws OMServiceException if unable to get version name
     */
    @Throws(OMServiceException::class)
    private fun createPartner(): Partner {
        return try {
            // Flags 0 is enough because only versionName is read.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = packageInfo.versionName
            Partner.createPartner(OMServiceConstants.partnerName, versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.log(LogLevel.ERROR, TAG, "Could not get version name")
            throw OMServiceException("Could not get version name")
        }
    }

    /**
     * Helper method for creating [AdSessionConfiguration]
     *
     * @return Instance of [AdSessionConfiguration]
     */
    private fun createAdSessionConfiguration(): AdSessionConfiguration {
        // Creative type, impression type and both event owners are left to the JavaScript layer in
        // the web view; the last argument is false.
        return AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.DEFINED_BY_JAVASCRIPT,
            ImpressionType.DEFINED_BY_JAVASCRIPT,
            Owner.JAVASCRIPT, Owner.JAVASCRIPT, false
        )
    }

    /**
     * Helper method for creating [AdSessionContext]
     *
     * @return Instance of [AdSessionContext]
     */
    private fun createAdSessionContext(partner: Partner?): AdSessionContext {
        // Content url and custom reference data are left as empty strings.
        return AdSessionContext.createHtmlAdSessionContext(
            partner,
            webView,
            "",
            ""
        )
    }

    /**
     * Maps each public obstruction purpose one to one onto the OMID enum; a new ObstructionPurpose
     * value will not compile until a branch is added here.
     */
    private fun ObstructionPurpose.toFriendlyObstructionPurpose(): FriendlyObstructionPurpose {
        return when (this) {
            ObstructionPurpose.CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
            ObstructionPurpose.VIDEO_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            ObstructionPurpose.OTHER -> FriendlyObstructionPurpose.OTHER
            ObstructionPurpose.NOT_VISIBLE -> FriendlyObstructionPurpose.NOT_VISIBLE
        }
    }

    companion object {

        /**
         * Protocol-relative URLs take the scheme of the page that loads them.
         */
        const val JSServiceScriptURL =
            "//cds.connatix.com/p/plugins/connatix.omsdk.service-1.4.2.js"

        const val JSSessionClientScriptURL =
            "//cds.connatix.com/p/plugins/connatix.omsdk.session.client-1.4.2.js"

        const val JSValidationVerificationScriptURL =
            "//cds.connatix.com/p/plugins/connatix.omsdk.validation.verification-1.4.2.js"
    }
}
