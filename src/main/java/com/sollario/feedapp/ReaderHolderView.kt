/*
 * Provides a Flutter platform view that shows a button opening the Test activity and listens on a
 * "ReaderView" method channel, where only loadUrl gets an answer. setupComponents chains the
 * reader SDK's asynchronous calls. It requests the "test" config, then installs a default item
 * state from an asset along with the delivered config. Next it asks for up to 100 publications
 * using the config's unique id, and finally loads the reader on the first edition. Each step runs
 * inside the previous step's listener, and a failure at any step ends the chain without any
 * report.
 */
package com.sollario.feedapp

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser
import com.sollario.utilities.FileManipUtils
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

internal class ReaderHolderView(context: Context, messenger:BinaryMessenger, id: Int, o: Any?) :
    PlatformView, MethodChannel.MethodCallHandler {

    private val button: Button = Button(context)
    private val contxt:Context
    private val mHandler:Handler
    private val mReaderManager:ReaderManager

    companion object {
        /**
         * Shared by all instances. Each new view rebinds it to a fresh channel on the same name,
         * with itself as handler, so calls reach the most recently created view.
         */
        lateinit var channel: MethodChannel
    }

    init {
        button.text = "Text"

        contxt = context

        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the supplied context is not
                // an Activity; without it, Android throws for such a context.
                val intent = Intent(context, Test::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ContextCompat.startActivity(contxt, intent, null)
            }

        })

        channel = MethodChannel(messenger, "ReaderView")
        channel.setMethodCallHandler(this)

        mHandler = Handler()
        mReaderManager = ReaderManagerInstance.getInstance()

    }

    override fun getView(): View {
        return button
    }

    @SuppressWarnings("unchecked")
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when {
            methodCall.method == "loadUrl" -> {
                loadUrl(methodCall, result)
            }
            else -> {
                result.notImplemented();
            }
        }
    }

    override fun dispose() {}

    /**
     * The argument must be a String; otherwise the cast throws before any reply is sent.
     */
    private fun loadUrl(methodCall: MethodCall, result: MethodChannel.Result) {

        val url = methodCall.arguments as String

        result.success(null);
    }

    private fun setupComponents() {


        val contentListener = object:IContentManager.IContentListener<PSConfig> {
            override fun deliverContent(content: PSConfig) {
                // When parsing yields null, the default state is left as it was, and the delivered
                // config is still installed below.
                val jsonDefaultConfig:String? = FileManipUtils.loadAssetTextAsString(contxt, "defaultState.json")
                val defaultConfigItemState = mReaderManager.parserManager.parse(ConfigItemStateParser(),
                    jsonDefaultConfig,
                    null
                ) as PSConfigItemState?

                if (defaultConfigItemState != null)
                    mReaderManager.configManager.setDefaultConfigItemState(defaultConfigItemState)

                // Must happen before the publication request, which reads its unique id from this
                // config.
                mReaderManager.configManager.config = content

                val publicationListener = object: IContentManager.IContentListener<ReaderPublication> {
                    override fun deliverContent(content: ReaderPublication?) {
                        // The publication has been delivered; open the reader on its first edition
                        if (content!=null) {
                            val pubList = content.editions

                            // An empty or null edition list, or a null first entry, ends the chain
                            // without loading a reader.
                            if (pubList != null && pubList.size > 0) {
                                val edition = pubList[0]
                                if (edition != null) {
                                    mReaderManager.loadReader(contxt, null, edition, DeliverContentLoadListener())
                                }
                            }
                        }
                    }

                    override fun failed(ex: ContentException) {
                    }
                }
                    var configUniqueId =  mReaderManager.configManager.config.reader.settings.uniqueId
                var contentOptions = ContentOptions()
                contentOptions.uniqueId = configUniqueId
                contentOptions.downloaded = false
                contentOptions.count = 100 // this is how many to get
                mReaderManager.contentManager.getPublication(contentOptions, publicationListener)
            }

            // A failed config request is ignored, so nothing further happens and Flutter is not
            // told.
            override fun failed(ex: ContentException) {
            }

        }


        // Starts the chain; everything else runs in the listeners above once the config arrives.
        mReaderManager.contentManager.getConfig("test", contentListener)

    }
}
