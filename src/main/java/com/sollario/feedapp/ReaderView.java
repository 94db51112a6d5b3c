/*
 * Flutter platform view that shows a TextView whose text the Dart side sets over the "ReaderView"
 * method channel; it also starts the reader SDK on construction. Setup is a chain of callbacks. It
 * fetches the "test" config and installs a default item state parsed from the defaultState.json
 * asset. It then sets the config, requests the publication for the reader's unique id and loads
 * the reader for the first edition. Every failure in that chain goes to one shared
 * ReaderLoadListener.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.FileManipUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;

public class ReaderView implements PlatformView, MethodChannel.MethodCallHandler {
    private final TextView textView;
    private Context contxt;
    /**
     * Created in the constructor with no Looper argument, so it posts to the looper of the thread
     * that builds the view.
     */
    private Handler mHandler;
    private final MethodChannel methodChannel;
    /**
     * Shared failure sink for the config, publication and edition-load callbacks; its failed
     * method posts through mHandler.
     */
    private ReaderLoadListener mReaderLoadListener;
    private ProgressBar mProgressBar;
    private ReaderEdition mEdition;
    private com.sollario.reader_sdk.ReaderManager mReaderManager;

    ReaderView(Context context, BinaryMessenger messenger, int id) {
        textView = new TextView(context);
        textView.setText("Hello");
        // Fixed channel name, so every ReaderView instance sets its handler on the same
        // "ReaderView" channel and the latest one created receives the calls.
        methodChannel = new MethodChannel(messenger, "ReaderView");
        methodChannel.setMethodCallHandler(this);

        // new Handler() throws if the current thread has no Looper, so the view must be
        // constructed on a thread that has one.
        mHandler = new Handler();
        mReaderManager = ReaderManagerInstance.getInstance();

        mReaderManager.getClassManager();

        this.contxt = context;
        // Runs after contxt is assigned because the config callback reads the asset through it.
        setupComponents();
    }



    private void setupComponents()
    {
        try {
            mReaderLoadListener = new ReaderLoadListener() {
                @Override
                public void loaded() {
                }

                @Override
                public void failed(ContentException e) {
                    mHandler.post(() -> {

                            });
                }
            };
            String configName = "test";
            mReaderManager.getContentManager().getConfig(configName, new IContentManager.IContentListener<PSConfig>() {
                @Override
                public void deliverContent(PSConfig psConfig) {
                    // Read each time a config arrives; the parse result is applied only if it is a
                    // PSConfigItemState, otherwise the existing default state is left as it was.
                    String defaultState = FileManipUtils.loadAssetTextAsString(contxt, "defaultState.json");

                    Object obj = mReaderManager.getParserManager().parse(new ConfigItemStateParser(), defaultState, null);

                    if(obj instanceof PSConfigItemState){
                        mReaderManager.getConfigManager().setDefaultConfigItemState((PSConfigItemState) obj);
                    }


                    // The config has to be set before the unique id lookup below, which reads it
                    // back from the config manager.
                    mReaderManager.getConfigManager().setConfig(psConfig);

                    IContentManager.IContentListener<ReaderPublication> numbersListener = new IContentManager.IContentListener<ReaderPublication>()
                    {
                        @Override
                        public void deliverContent(ReaderPublication readerPublication)
                        {
                            if(readerPublication != null){
                                List<ReaderEdition> editions = readerPublication.getEditions();
                                // Only the first edition is loaded; a null publication, a null or
                                // empty edition list, or a null first edition ends the chain
                                // without loading and without reporting a failure.
                                if(editions != null && editions.size() > 0){
                                    ReaderEdition edition = editions.get(0);
                                    if(edition != null){
                                        // Passes null as the second argument and routes load
                                        // failures to the shared listener.
                                        mReaderManager.loadReader(contxt,null,edition,new ReaderLoadListener(){
                                            @Override
                                            public void loaded()
                                            {


                                            }

                                            @Override
                                            public void failed(ContentException e)
                                            {
                                                mReaderLoadListener.failed(e);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void failed(ContentException e)
                        {
                            mReaderLoadListener.failed(e);
                        }
                    };

                    String id = mReaderManager.getConfigManager().getConfig().reader.getSettings().uniqueId;
                    // The id comes from the reader settings of the config installed just above;
                    // the false flag is handed to PSUtils as is.
                    ContentOptions contentOptions = PSUtils.createDefaultPublicationContentOptions(id, false);

                    mReaderManager.getContentManager().getPublication(contentOptions, numbersListener);
                }

                @Override
                public void failed(ContentException e) {
                    mReaderLoadListener.failed(e);
                }
            });

        }catch (Throwable e){e.printStackTrace();}
    }

    @Override
    public View getView() {
        // The view Flutter embeds is always this TextView; the reader loaded during setup is not
        // part of it.
        return textView;
    }

    @Override
    public void dispose() {}

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        try {
            // Only setText is handled; any other method gets notImplemented.
            switch (methodCall.method) {
                case "setText":
                    setText(methodCall, result);
                    break;
                default:
                    result.notImplemented();
            }
        }catch (Throwable tr){tr.printStackTrace();}

    }

    /**
     * A non-string argument throws ClassCastException inside the try, yet success(null) is still
     * sent because the reply sits outside it.
     */
    private void setText(MethodCall methodCall, MethodChannel.Result result) {
        try {
            Object arg = methodCall.arguments;
            String text = (String) arg;
            textView.setText(text);
        }catch (Throwable tr){tr.printStackTrace();}
        result.success(null);
    }
}
