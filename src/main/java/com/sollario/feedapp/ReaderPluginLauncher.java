/*
 * Bridges a Flutter "Reader" method channel to the reader SDK. onMethodCall routes each call name
 * to a handler that drives ReaderManager's config, content, bookmark, edition, TTS and styling
 * managers, and answers through the channel Result. setApiKey starts the SDK, loads fonts,
 * registers the reader activity and fragment classes and loads the config. It also creates
 * mHandler, which most later replies are posted through, so it has to run before the other calls.
 * loadedition applies per-call settings to the config manager and to public static fields, then
 * chains placeholder loading, findEdition and loadReader to open an edition or article reader.
 * Download progress goes out on a separate channel per edition, and sendEvent pushes events on the
 * shared static channel.
 */
package com.sollario.feedapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.fragments.FlutterEditionReader;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.feedapp.model.toolbar.TabAction;
import com.sollario.feedapp.model.toolbar.ToolbarHeader;
import com.sollario.feedapp.model.toolbar.ToolbarTheme;
import com.sollario.feedapp.utils.Utils;
import com.sollario.psreadersdk.activity.archive.PSArchiveActivity;
import com.sollario.psreadersdk.activity.bookmarks.PSBookmarksContainerActivity;
import com.sollario.psreadersdk.activity.bookmarks.PSDownloadsContainerActivity;
import com.sollario.psreadersdk.activity.pagebrowser.PSPageBrowserActivity;
import com.sollario.psreadersdk.activity.search.PSSearchActivity;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.IEditionManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.listener.FontLoadListener;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.misc.IClassManager;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.PSAdvert;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.styling.PSStylingManager;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.feedapp.fragments.FlutterPopupsEditionReader;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.utilities.Listeners;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered as a Flutter plugin: the engine calls onAttachedToEngine, which makes this instance
 * the handler of the "Reader" channel. Replies that come from SDK callbacks are posted through
 * mHandler or PSThreadManager instead of being sent on the callback's thread, because Flutter
 * expects Result calls on the main thread.
 */
public class ReaderPluginLauncher implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "Reader";
    private static final String TAG = "PS_" + "ReaderPluginLauncher";

    /**
     * Static, so sendEvent can reach the channel without an instance; it is set in init and set
     * back to null on detach.
     */
    public static MethodChannel channel;
    /**
     * Kept so download code can build the per-edition progress channels, named "Channel" followed
     * by the edition GUID.
     */
    private static BinaryMessenger mMessenger;

    /**
     * Reader appearance and advert settings captured from the latest loadedition call. Because
     * they are static they keep their values between calls, and some change only when their
     * argument is sent: toolbarTheme only when toolbarTheme is given, refreshOnInterval only when
     * an advert is given.
     */
    public static PSAdvert advert;
    public static int refreshOnInterval;
    public static PSRadiusStyle headerRadius;
    public static PSRadiusStyle footerRadius;
    public static ToolbarHeader readerHeader;
    public static ToolbarHeader articlePopOverHeader;
    public static ToolbarTheme toolbarTheme;

    /**
     * hasFixNavBars, isFlatDesign, hideNavbarOnPinchToZoom,
     * isDisableHideNavbarOnScrollArticleScreen and isEnableSectionAdTargeting are reassigned on
     * every load and become false when their argument is missing, so these initialisers only hold
     * until the first load. shouldShowDownloadOnReadDialogue, shouldAlwaysDownloadOnRead and
     * disableNativeShare change only when their argument is sent. urlmask is overwritten on each
     * load, with an empty string when absent.
     */
    public static String urlmask;
    public static boolean isEnableSectionAdTargeting = false;
    public static boolean isDisableHideNavbarOnScrollArticleScreen;
    public static boolean hideNavbarOnPinchToZoom = false;
    protected static boolean isFlatDesign = false;
    public static boolean hasFixNavBars = true;
    public static boolean shouldShowDownloadOnReadDialogue = false;
    public static boolean shouldAlwaysDownloadOnRead = false;
    public static boolean disableNativeShare = true;

    /**
     * iconFolder changes only when a non-empty iconfolder argument arrives,
     * showCloseAdButtonInReader only when its argument is sent, and fitWidth only when fitWidth is
     * sent.
     */
    public static String iconFolder = null;
    public static boolean showCloseAdButtonInReader = false;
    public static boolean fitWidth = true;

    /**
     * Application context from the plugin binding. It is used for preferences, assets, the screen
     * orientation and as the context readers are launched from.
     */
    protected Context ctx;
    /**
     * Taken from ReaderManagerInstance in init and read again after a successful startup in
     * setApiKey.
     */
    protected ReaderManager mReaderManager;
    protected ReaderEdition mLoadedEdition;
    /**
     * Working state of one bookmarks request: the bookmarked pages, the stack of edition GUIDs
     * still to fetch, and the editions fetched so far. handleGetBookmarks fills these fields and
     * handleBookmarkRequest consumes them; they are instance state, so a new bookmarks call
     * replaces them.
     */
    protected ArrayList<ReaderEdition> mBookmarkEditions;
    protected List<? extends BaseReaderPage> mBookmarkedPages;
    protected Stack<String> mEditionsToGet;
    /**
     * Set by the init call; loadEditionReader forwards reader load failures to it when it is set.
     */
    protected ReaderLoadListener mReaderLoadListener;
    /**
     * Created in setApiKey on the thread that runs onMethodCall, which Flutter makes the main
     * thread, so posts through it land there. Handlers that post through it need setApiKey to have
     * run first.
     */
    protected Handler mHandler;

    private List<ReaderEdition> editionList;
    private boolean mConfigLoaded;

    /**
     * Flutter creates the plugin with no arguments; all setup waits for onAttachedToEngine.
     */
    public ReaderPluginLauncher() {
    }

    /**
     * Pushes a method call to the Dart side on the shared channel. The invoke is handed to
     * PSThreadManager's UI-thread queue, so callers on any thread can use it. Any throwable,
     * including one raised when channel is null after detach, is printed instead of propagated.
     */
    public static void sendEvent(final String eventName, final Object arguments) {
        PSThreadManager.getInstance().submitOnUiThread(() -> {
            try {
                channel.invokeMethod(eventName, arguments);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Creates the "Reader" channel on the binding's messenger and stores the messenger statically
     * for the per-edition progress channels.
     */
    private void init(BinaryMessenger messenger, Context contxt) {
        mMessenger = messenger;
        ctx = contxt;

        channel = new MethodChannel(messenger, CHANNEL_NAME);

        // The manager obtained here predates SDK startup; setApiKey replaces it once startup
        // succeeds.
        mReaderManager = ReaderManagerInstance.getInstance();

        channel.setMethodCallHandler(this);
    }

    /**
     * Dispatches on the method name. Most cases reply later from SDK callbacks, so the reply has
     * usually not been sent when this returns. A throwable raised synchronously in a case becomes
     * result.error with the fixed code "IOException encountered", whatever its type, and the
     * method name as the message; throwables inside the handlers are mostly caught there and only
     * printed.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "setApiKey":
                    // The key is passed to SDK startup and, once startup succeeds, also written to
                    // shared preferences.
                    String api = (String) call.argument("api");
                    // mHandler is bound here and nowhere else, so this call must come first for
                    // later handlers that reply through it.
                    mHandler = new Handler();
                    // Startup is asynchronous. Dart only gets result.success(true) once the config
                    // loads. It gets false if startup fails, and no reply at all if the config fails.
                    ReaderManagerInstance.init(new FlutterReaderManager((Application) ctx.getApplicationContext()), api, new ReaderManager.StartupListener() {
                        @Override
                        public void startupVerdict(boolean success) {
                            if (success) {
                                try {
                                    // Read again because init ran before the SDK was initialised
                                    // with this API key.
                                    mReaderManager = ReaderManagerInstance.getInstance();
                                    // Fonts load one after the other: the secondary font is
                                    // requested from the primary font's success or failure
                                    // callback, or alone when no primary font is given. Font
                                    // loading does not hold back the class setup and config load
                                    // below, so Dart can get its reply before the fonts finish.
                                    String primaryFont = (String) call.argument("primaryFont");
                                    String secondaryFont = (String) call.argument("secondaryFont");
                                    if (!TextUtils.isEmpty(primaryFont)) {
                                        getFont(primaryFont, PSStylingManager.FONT_NAME.PRIMARY, new FontLoadListener() {
                                            @Override
                                            public void fontLoaded(Typeface typeface) {
                                                if (!TextUtils.isEmpty(secondaryFont)) {
                                                    getFont(secondaryFont, PSStylingManager.FONT_NAME.SECONDARY, new FontLoadListener() {
                                                        @Override
                                                        public void fontLoaded(Typeface typeface) {

                                                        }

                                                        @Override
                                                        public void failed(ContentException error) {
                                                            error.printStackTrace();
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void failed(ContentException error) {
                                                error.printStackTrace();
                                                if (!TextUtils.isEmpty(secondaryFont)) {
                                                    getFont(secondaryFont, PSStylingManager.FONT_NAME.SECONDARY, new FontLoadListener() {
                                                        @Override
                                                        public void fontLoaded(Typeface typeface) {
                                                            Log.w("Jordan", "Loaded type: " + secondaryFont);
                                                        }

                                                        @Override
                                                        public void failed(ContentException error) {

                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else if (!TextUtils.isEmpty(secondaryFont)) {
                                        getFont(secondaryFont, PSStylingManager.FONT_NAME.SECONDARY, new FontLoadListener() {
                                            @Override
                                            public void fontLoaded(Typeface typeface) {
                                                Log.w("Jordan", "Loaded type: " + secondaryFont);
                                            }

                                            @Override
                                            public void failed(ContentException error) {
                                                error.printStackTrace();
                                            }
                                        });
                                    }
                                    // Stores the API key under pref_key in the private
                                    // flutter_prefs file.
                                    SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("flutter_prefs", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("pref_key", api);
                                    editor.apply();

                                    // Registers the Flutter-hosted reader containers and
                                    // fragments, plus the SDK's own archive, search, downloads,
                                    // bookmarks and page browser activities, with the class
                                    // manager. loadArticleReader later reads the popup activity
                                    // and popup fragment back from it.
                                    IClassManager manager = mReaderManager.getClassManager();

                                    // getReaderTarget supplies the container view id the reader
                                    // fragment is placed in.
                                    manager.setReaderClasses(FlutterReaderContainerActivity.class, FlutterEditionReader.class, getReaderTarget());
                                    manager.setArchiveClass(PSArchiveActivity.class);
                                    manager.setSearchClass(PSSearchActivity.class);
                                    manager.setDownloadsClass(PSDownloadsContainerActivity.class);
                                    manager.setBookmarksClass(PSBookmarksContainerActivity.class);
                                    manager.setSavedPopupsClass(FlutterPopupsReaderContainerActivity.class);
                                    manager.setPageBrowserClass(PSPageBrowserActivity.class);
                                    manager.setPopupActivityClass(FlutterPopupsReaderContainerActivity.class);
                                    manager.setPopupsClass(FlutterPopupsEditionReader.class);
                                    // URL masking is switched on here; the mask itself is set on
                                    // each load from the urlmask argument.
                                    if (mReaderManager.getSharingManager() != null) {
                                        mReaderManager.getSharingManager().enableUrlMasking(true);
                                    }

                                    // There is no edition yet and TTS is passed as false, so
                                    // loadConfig disables any toggleTTSDialog button among the
                                    // article header's right-hand items before storing the config.
                                    loadConfig(null, false, call, new IContentManager.IContentListener<PSConfig>() {
                                        @Override
                                        public void deliverContent(final PSConfig psConfig) {
                                            if (psConfig != null) {
                                                mConfigLoaded = true;
                                                PSThreadManager.getInstance().submitOnUiThread(() -> {
                                                    if (result != null) {
                                                        result.success(true);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void failed(ContentException e) {
                                            Log.e(TAG, "failed to load reader config");
                                        }
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            } else {
                                PSThreadManager.getInstance().submitOnUiThread(() -> {
                                    if (result != null) {
                                        result.success(false);
                                    }
                                });
                            }
                        }
                    });
                    break;
                case "init":
                    // The init call only installs a listener whose callbacks do nothing visible,
                    // and replies with an empty list; the reply goes through mHandler, so
                    // setApiKey must have run.
                    mReaderLoadListener = new ReaderLoadListener() {
                        @Override
                        public void failed(ContentException e) {
                            mHandler.post(() -> {

                            });
                        }

                        @Override
                        public void loaded() {

                        }
                    };

                    mHandler.post(() -> {
                        if (result != null) {
                            try {
                                result.success(new ArrayList<>());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                // Each remaining case delegates to a handler that owns the reply and catches its
                // own errors.
                case "bookmarks":
                    handleGetBookmarks(result);
                    break;
                case "deletebookmark":
                    handleDeleteBookmark(call, result);
                    break;
                case "downloads":
                    handleGetDownloads(call, result);
                    break;
                case "downloadedition":
                    handleDownloadEdition(result, call);
                    break;
                case "deletedownloadedition":
                    handleDeleteEdition(result, call);
                    break;
                case "loadedition":
                    handleLoadEdition(result, call);
                    break;
                case "deleteSaveTTS":
                    handleDeleteSaveTts(call, result);
                    break;
                case "cancelEditionDownload":
                    handleCancelEditionDownload(result, call);
                    break;
                case "getDownloading":
                    handleGetDownloading(call, result);
                    break;
            }
        } catch (Throwable e) {
            result.error("IOException encountered", call.method, e);
        }
    }

    /**
     * Loads a Flutter-bundled font into the styling manager's primary or secondary slot. The work
     * proceeds only when not on the main looper; called on the main thread, it resubmits itself
     * through PSThreadManager.submit and returns, so the asset listing and the font load run on
     * the next pass, and the listener is called from there.
     */
    private void getFont(final String fontName, final PSStylingManager.FONT_NAME type, final FontLoadListener listener) {
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Flutter's loader maps the app asset path assets/fonts to the key under which it
                // is packaged in the APK assets. For example, fontName "Brand.ttf" gives a
                // fontPath of that key followed by "/Brand.ttf".
                String lookupKeyForAsset = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset("assets/fonts");
                String[] list = mReaderManager.getApplicationContext().getAssets().list(lookupKeyForAsset);
                if (list != null && list.length > 0) {
                    List<String> findFonts = Arrays.asList(list);
                    String fontPath = lookupKeyForAsset + "/" + fontName;
                    // The name must match a listed file exactly, extension included; otherwise
                    // failed() gets a ContentException wrapping a "Font not found" message with
                    // the path.
                    if (findFonts.contains(fontName)) {
                        mReaderManager.getStylingManager().loadFont(type.getFontName(), fontPath, new FontLoadListener() {
                            @Override
                            public void fontLoaded(Typeface typeface) {
                                if (listener != null) {
                                    listener.fontLoaded(typeface);
                                }
                            }

                            @Override
                            public void failed(ContentException error) {
                                if (listener != null) {
                                    listener.failed(error);
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            ContentException error = new ContentException(ContentException.Reason.EXCEPTION);
                            error.setInternalException(new Exception("Font not found: " + fontPath));
                            listener.failed(error);
                        }
                    }
                } else {
                    // An empty fonts folder is reported through failed() as well, with a "No fonts
                    // available" message.
                    ContentException error = new ContentException(ContentException.Reason.EXCEPTION);
                    error.setInternalException(new Exception("No fonts available in assets"));
                    listener.failed(error);
                }
            } else {
                PSThreadManager.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        getFont(fontName, type, listener);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes saved text-to-speech audio for the guid argument. It replies true when the TTS
     * manager delivers and false when it fails, both posted through mHandler. A null or empty guid
     * sends no request to the TTS manager.
     */
    protected void handleDeleteSaveTts(final MethodCall call, final MethodChannel.Result result) {
        try {
            String guid = (String) call.argument("guid");
            if (guid != null && !guid.isEmpty()) {
                IContentManager.IContentListener listener = new IContentManager.IContentListener<IContent>() {

                    @Override
                    public void deliverContent(IContent deliveredContent) {
                        try {
                            mHandler.post(() -> {
                                if (result != null) {
                                    try {
                                        result.success(true);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(ContentException e) {
                        try {
                            mHandler.post(() -> {
                                if (result != null) {
                                    try {
                                        result.success(false);
                                    } catch (Throwable e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            });
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                    }
                };

                mReaderManager.getTTSManager().removeTTSAudio(guid, listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies any language argument first, then asks the content manager for the stored edition
     * list and replies with the maps from convertPageCollectionToJson. A failure replies with an
     * empty list instead of an error.
     */
    @SuppressWarnings("unchecked")
    protected void handleGetDownloads(MethodCall call, final MethodChannel.Result result) {
        try {
            setLanguageTranslations(call);

            IContentManager.IContentListListener listener = new IContentManager.IContentListListener<List<PageCollection>>() {
                @Override
                public void deliverContent(final List<PageCollection> list) {
                    try {
                        // The conversion runs on the callback's thread and only the reply is
                        // posted. If the conversion throws internally, it returns null and Dart
                        // receives null.
                        final List<Object> json = convertPageCollectionToJson(list);
                        mHandler.post(() -> {
                            if (result != null) {
                                try {
                                    result.success(json);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(ContentException e) {
                    try {
                        mHandler.post(() -> {
                            if (result != null) {
                                try {
                                    result.success(new ArrayList<Object>(0));
                                } catch (Throwable e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    } catch (Throwable v) {
                        v.printStackTrace();
                    }
                }
            };

            mReaderManager.getContentManager().getEditionListFromDb(true, listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one map per collection with the keys Dart reads: editionguid, date, name, pubGUID,
     * isencrypted (always an empty string) and url, plus pubname and lastmodified for
     * ReaderEdition items only. Any throwable, such as a null list or a failing endpoint call,
     * makes it return null instead of a partial list.
     */
    protected List<Object> convertPageCollectionToJson(List<PageCollection> list) {
        try {
            List<Object> array = new ArrayList<>(list.size());
            for (PageCollection e : list) {
                Map<String, Object> editMap = new HashMap<>();
                editMap.put("editionguid", e.getEditionGuid());
                editMap.put("date", e.getDate());
                editMap.put("name", e.getName());
                editMap.put("pubGUID", e.getPublicationId());
                if (e instanceof ReaderEdition) {
                    ReaderEdition edition = (ReaderEdition) e;
                    editMap.put("pubname", edition.getPublicationName());
                    editMap.put("lastmodified", edition.getLastModifiedString());
                }
                editMap.put("isencrypted", "");
                // The url comes from the endpoint manager, given the edition GUID, the strings "1"
                // and "0", and the collection's last-modified value.
                editMap.put("url", (mReaderManager.getEndpointManager().getImageByPnumEndpoint(e.getEditionGuid(), "1", "0",
                        e.getLastModified()).toString()));
                array.add(editMap);
            }
            return array;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports the editions the edition manager is currently downloading. The GUIDs are the keys of
     * its downloads map. When there are any, they are looked up in the database and returned as
     * the same maps handleGetDownloads sends. Dart must accept two shapes: on a database failure,
     * or when there is no content manager, the reply is the plain list of GUID strings, and with
     * no downloads or no edition manager it is an empty list.
     */
    @SuppressWarnings("unchecked")
    protected void handleGetDownloading(MethodCall call, final MethodChannel.Result result) {
        try {
            final ArrayList<String> downloadingEditions = new ArrayList<>();
            IEditionManager manager = ReaderManagerInstance.getInstance().getEditionManager();
            if (manager != null) {
                ConcurrentHashMap<String, DownloadEntry> downloads = manager.getDownloads();
                if (downloads != null && downloads.size() > 0) {
                    Iterator it = downloads.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        // Each entry's state is logged, but every key is listed whatever its
                        // state.
                        Log.w("Jordan", "[" + pair.getKey() + "] - " + ((DownloadEntry) pair.getValue()).getState());
                        downloadingEditions.add((String) pair.getKey());
                    }
                    downloadingEditions.trimToSize();
                }
                if (downloadingEditions != null && downloadingEditions.size() > 0) {
                    IContentManager manager1 = ReaderManagerInstance.getInstance().getContentManager();
                    if (manager1 != null) {
                        manager1.getEditionListFromDb(downloadingEditions, new IContentManager.IContentListListener<List<PageCollection>>() {
                            @Override
                            public void deliverContent(List<PageCollection> dbConsumerItems) {
                                try {
                                    final List<Object> json = convertPageCollectionToJson(dbConsumerItems);
                                    mHandler.post(() -> {
                                        if (result != null) {
                                            try {
                                                result.success(json);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(ContentException e) {
                                mHandler.post(() -> {
                                    if (result != null) {
                                        result.success(downloadingEditions);
                                    }
                                });
                            }
                        });
                    } else {
                        if (result != null) {
                            result.success(downloadingEditions);
                        }
                    }
                } else {
                    if (result != null) {
                        result.success(downloadingEditions);
                    }
                }
            } else {
                if (result != null) {
                    result.success(downloadingEditions);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes either one page bookmark or, with clearAll, every ReaderPage bookmark. It first
     * resolves the edition named by editionguid, then loads all bookmarks and filters them. Dart
     * gets true on every path that replies, including lookup and removal failures, so the reply
     * only signals that the request finished.
     */
    @SuppressWarnings("unchecked")
    protected void handleDeleteBookmark(MethodCall call, final MethodChannel.Result result) {
        try {
            String editionGuid = convertParamToString("editionguid", call);
            final String bookmarkedPageId = convertParamToString("pageId", call);
            // The page number goes from int to string here and back to int in the callback. A
            // missing or non-numeric page becomes 0, and "page": "7" and "page": 7 both match page
            // 7.
            final String bookmarkedPageNum = Integer.toString(convertParamToInt("page", call));
            final Boolean clearAll = convertParamToBool("clearAll", call);

            mReaderManager.getContentManager().getEdition(editionGuid, new IContentManager.IContentListener<PageCollection>() {
                @Override
                public void deliverContent(final PageCollection pageCollection) {
                    if (pageCollection != null) {
                        try {
                            mReaderManager.getBookmarkManager().getAllBookmarks(new IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {
                                @Override
                                public void deliverContent(List<? extends BaseReaderPage> pages) {
                                    try {
                                        int pageNum = Integer.parseInt(bookmarkedPageNum);
                                        List<IContent> pagesToDelete = new ArrayList<>();
                                        for (BaseReaderPage page : pages) {
                                            if (page instanceof ReaderPage) {
                                                // A page matches only when its page number, page id
                                                // and edition GUID all agree, but clearAll
                                                // short-circuits those tests, so it takes the
                                                // ReaderPage bookmarks of every edition, not only
                                                // the requested one. Example: with bookmarks
                                                // (edition A, page 3, id p3) and (edition B, page 5,
                                                // id p5), clearAll false with editionguid A, page 3
                                                // and pageId p3 deletes only the first; clearAll
                                                // true deletes both.
                                                if (clearAll || (page.getPageNum() == pageNum &&
                                                        page.getPageId().equals(bookmarkedPageId) &&
                                                        page.getEditionGuid().equals(pageCollection.getEditionGuid()))) {
                                                    pagesToDelete.add(page);
                                                }
                                            }
                                        }
                                        if (pagesToDelete.size() > 0) {
                                            // Removal starts with a null listener, so the reply
                                            // below does not wait for it to finish.
                                            mReaderManager.getBookmarkManager().removeBookmarks(pagesToDelete, pageCollection, true, null);
                                        }
                                        mHandler.post(() -> {
                                            if (result != null) {
                                                try {
                                                    result.success(true);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                    if (result != null) {
                                                        result.success(true);
                                                    }
                                                }
                                            }
                                        });
                                    } catch (Throwable b) {
                                        b.printStackTrace();
                                        if (result != null) {
                                            result.success(true);
                                        }
                                    }
                                }

                                @Override
                                public void failed(ContentException e) {
                                    mHandler.post(() -> {
                                        if (result != null) {
                                            try {
                                                result.success(true);
                                            } catch (Throwable e1) {
                                                e1.printStackTrace();
                                                if (result != null) {
                                                    result.success(true);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (Throwable e) {
                            e.printStackTrace();
                            if (result != null) {
                                result.success(true);
                            }
                        }
                    }
                }

                @Override
                public void failed(ContentException e) {
                    mHandler.post(() -> {
                        if (result != null) {
                            try {
                                result.success(true);
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the bookmarks listing. It collects the distinct edition GUIDs of all bookmarked pages
     * into mEditionsToGet, then lets handleBookmarkRequest fetch those editions one at a time and
     * build the reply. With no bookmarks, or when the bookmark manager fails, Dart gets an empty
     * list. These two replies check mHandler for null, so before setApiKey they are not sent.
     */
    @SuppressWarnings("unchecked")
    protected void handleGetBookmarks(final MethodChannel.Result result) {
        try {
            mReaderManager.getBookmarkManager().getAllBookmarks(new IContentManager.IContentListListener<List<? extends BaseReaderPage>>() {
                @Override
                public void failed(ContentException exception) {
                    try {
                        if (mHandler != null) {
                            mHandler.post(() -> {
                                try {
                                    result.success(new ArrayList<>());
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliverContent(final List<? extends BaseReaderPage> myPages) {
                    try {
                        mBookmarkedPages = myPages;
                        mEditionsToGet = new Stack<>();
                        for (BaseReaderPage p : myPages) {
                            String id = p.getEditionGuid();
                            // contains keeps each GUID once. For example, pages from editions A, A
                            // and B push A then B, so only two edition lookups run, and pop takes
                            // B first.
                            if (!mEditionsToGet.contains(id)) {
                                mEditionsToGet.add(id);
                            }
                        }
                        if (mEditionsToGet.size() > 0) {
                            mBookmarkEditions = new ArrayList<>(mEditionsToGet.size());
                            handleBookmarkRequest(result);
                        } else {
                            if (mHandler != null) {
                                mHandler.post(() -> {
                                    try {
                                        result.success(new ArrayList<>());
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    } catch (Throwable e) {
                        mBookmarkEditions = new ArrayList<>(mEditionsToGet.size());
                        handleBookmarkRequest(result);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels an edition download identified by url and editionGuid. It replies at once: true once
     * cancelDownload has been called, and false when the reader manager, either argument or the
     * edition manager is missing.
     */
    private void handleCancelEditionDownload(final MethodChannel.Result result, MethodCall call) {
        try {
            if (mReaderManager != null && call.argument("url") != null && call.argument("editionGuid") != null) {
                String mUrl = convertParamToString("url", call);
                String guid = convertParamToString("editionGuid", call);
                IEditionManager manager = mReaderManager.getEditionManager();
                if (manager != null) {
                    manager.cancelDownload(mUrl, guid);
                    result.success(true);
                } else {
                    result.success(false);
                }
            } else {
                result.success(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a ReaderEdition from the editionJson map only to get its id for the edition manager's
     * remove call. The delivered and failed callbacks both reply true, posted through mHandler.
     */
    private void handleDeleteEdition(final MethodChannel.Result result, MethodCall call) {
        try {
            Object rgs = call.argument("editionJson");
            if (rgs instanceof HashMap) {
                final ReaderEdition edition = generateEdition((HashMap) rgs);
                if (edition != null) {
                    mReaderManager.getEditionManager().remove(edition.getId(), new IContentManager.IContentListener<PageCollection>() {
                        @Override
                        public void deliverContent(PageCollection PageCollection) {
                            mHandler.post(() -> {
                                if (result != null) {
                                    try {
                                        result.success(true);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                        @Override
                        public void failed(ContentException e) {
                            mHandler.post(() -> {
                                if (result != null) {
                                    try {
                                        result.success(true);
                                    } catch (Throwable e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an edition download in the background and replies true at once, before any download
     * work has happened; progress reaches Dart only on the per-edition channel. Two argument forms
     * are accepted: an editionJson map turned into a ReaderEdition, or plain pubguid and
     * editionguid values. In both forms the publication config is fetched and its resources cached
     * before downloadEdition runs, and a config failure goes straight to the download.
     */
    private void handleDownloadEdition(final MethodChannel.Result result, MethodCall call) {
        setLanguageTranslations(call);

        try {
            Object rgs = call.argument("editionJson");
            Object publicationguid = call.argument("pubguid");
            Object editionguid = call.argument("editionguid");

            if (rgs != null) {
                if (rgs instanceof HashMap) {
                    final ReaderEdition edition = generateEdition((HashMap) rgs);
                    if (edition != null) {

                        // Only the map form sends this first event. sendEditionDownloadProgress
                        // turns QUEUED into 0 percent with isIndeterminate true while the config
                        // and its resources load.
                        sendEditionDownloadProgress(edition.getEditionGuid(), 0, PSEditionManager.PSDownloadState.QUEUED);
                        loadConfigForEditionDownload(edition.getPublicationId(), new IContentManager.IContentListener<PSConfig>() {
                            @Override
                            public void deliverContent(PSConfig psConfig) {
                                downloadConfigResources(psConfig, edition.getEditionGuid(), edition.getPublicationId());
                            }

                            @Override
                            public void failed(ContentException e) {
                                downloadEdition(edition.getEditionGuid(), edition.getPublicationId());
                            }
                        });
                    }
                }
            } else {
                // This form is used only when editionJson is absent, and needs both GUIDs; their
                // toString values are used, so numbers are accepted too.
                if (publicationguid != null && editionguid != null) {

                    loadConfigForEditionDownload(publicationguid.toString(), new IContentManager.IContentListener<PSConfig>() {
                        @Override
                        public void deliverContent(PSConfig psConfig) {
                            downloadConfigResources(psConfig, editionguid.toString(), publicationguid.toString());
                        }

                        @Override
                        public void failed(ContentException e) {
                            downloadEdition(editionguid.toString(), publicationguid.toString());
                        }
                    });
                }
            }

            if (result != null) {
                result.success(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps Dart edition fields onto a ReaderEdition. The input keys differ from the output keys of
     * convertPageCollectionToJson: publication is read for the name (sent back as pubname) and
     * publicationGuid for the id (sent back as pubGUID). It returns null when the map is null,
     * when editionguid is null or empty, or when any value has the wrong type, since that cast
     * failure is caught.
     */
    protected ReaderEdition generateEdition(HashMap map) {
        if (map != null) {
            try {
                final String editionGuid = (String) map.get("editionguid");
                if (!TextUtils.isEmpty(editionGuid)) {
                    final ReaderEdition edition = new ReaderEdition();
                    edition.setEditionGuid(editionGuid);
                    edition.setPublicationName((String) map.get("publication"));
                    edition.setLastModifiedString((String) map.get("lastmodified"));
                    edition.setDate((String) map.get("date"));
                    edition.setName((String) map.get("name"));
                    edition.setUrl((String) map.get("url"));
                    edition.setZipUrl((String) map.get("andZipUrl"));
                    String isEncryptedString = (String) map.get("isencrypted");
                    // isencrypted is parsed only when non-empty: "true" in any letter case gives
                    // true, any other text gives false, and an empty string leaves the edition's
                    // default.
                    if (!TextUtils.isEmpty(isEncryptedString)) {
                        edition.setIsEncrypted(Boolean.parseBoolean(isEncryptedString));
                    }
                    String pageCount = (String) map.get("pages");
                    // Only digit strings count: "24" sets 24 pages, while "24.0" or "-1" are
                    // skipped and the default count stays.
                    if (!TextUtils.isEmpty(pageCount) && TextUtils.isDigitsOnly(pageCount)) {
                        edition.setPageCount(Integer.parseInt(pageCount));
                    }

                    edition.setPublicationId((String) map.get("publicationGuid"));

                    return edition;
                }
            } catch (Throwable v) {
                v.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Caches the config's resources, then downloads the edition whether caching completed or
     * failed, so a resource failure does not stop the download.
     */
    private void downloadConfigResources(PSConfig config, final String editionGuid, final String pubGuid) {
        try {
            mReaderManager.getContentManager().cacheConfigResources(config, new Listeners.CompleteFailedListener() {
                @Override
                public void complete() {
                    downloadEdition(editionGuid, pubGuid);
                }

                @Override
                public void failed() {
                    downloadEdition(editionGuid, pubGuid);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the edition through the edition manager and forwards its progress to Dart on the
     * channel "Channel" plus the GUID, using the method "progress" plus the GUID. For example,
     * GUID abc gives channel Channelabc and method progressabc. If a download for this GUID is
     * already running, the listener is attached to it instead of starting a second fetch.
     */
    private void downloadEdition(final String editionGuid, final String pubGuid) {
        try {
            IContentManager.IContentProgressListener listener = new IContentManager.IContentProgressListener() {

                @Override
                public void progressUpdate(String guid, int percent, PSEditionManager.PSDownloadState state) {
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        try {
                            // A 100 from progressUpdate is dropped; the final 100 is sent only
                            // from deliverContent with state SUCCESS, so Dart sees completion
                            // once.
                            if (percent != 100) {
                                sendEditionDownloadProgress(editionGuid, percent, state);
                            }
                            Log.d(TAG, (double) (percent) + "%");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void deliverContent(IContent deliveredContent) {
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        try {
                            Log.w(TAG, "Download complete: " + editionGuid);
                            sendEditionDownloadProgress(editionGuid, 100, PSEditionManager.PSDownloadState.SUCCESS);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void failed(ContentException e) {
                    try {
                        // The failure map is built here from the static messenger and has percent
                        // and editionguid but no isIndeterminate key.
                        MethodChannel methodChannel = new MethodChannel(mMessenger, "Channel" + editionGuid);
                        // The ALREADY_DOWNLOADED reason is reported as 100.0, the same as a
                        // finished download, and any other reason as -1.0. The test compares the
                        // enum constant's name, so it depends on that exact spelling.
                        if (e.getError().name().equals("ALREADY_DOWNLOADED")) {
                            PSThreadManager.getInstance().submitOnUiThread(() -> {
                                try {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("percent", 100.0);
                                    map.put("editionguid", editionGuid);
                                    methodChannel.invokeMethod("progress" + editionGuid, map);
                                } catch (Throwable e1) {
                                    e1.printStackTrace();
                                }
                            });
                        } else {
                            PSThreadManager.getInstance().submitOnUiThread(() -> {
                                try {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("percent", -1.0);
                                    map.put("editionguid", editionGuid);
                                    methodChannel.invokeMethod("progress" + editionGuid, map);
                                } catch (Throwable e1) {
                                    e1.printStackTrace();
                                }
                            });
                        }
                        Log.d(TAG, "Failed");
                        e.printStackTrace();
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
            };

            if (!mReaderManager.getEditionManager().isInProgress(editionGuid)) {
                mReaderManager.getEditionManager().get(editionGuid, pubGuid, listener);
            } else {
                mReaderManager.getEditionManager().addDownloadListener(editionGuid, listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one progress map with percent, isIndeterminate and editionguid. QUEUED forces percent
     * to 0 and isIndeterminate to true whatever percent was passed: (guid, 40, QUEUED) sends 0.0
     * and true. Other states pass the percent through as a double with isIndeterminate false.
     */
    private void sendEditionDownloadProgress(final String editionGuid, final double percent, final PSEditionManager.PSDownloadState state) {
        try {
            Map<String, Object> map = new HashMap<>();
            double downloadProgress = percent;
            boolean isIndeterminate = false;
            if (state == PSEditionManager.PSDownloadState.QUEUED) {
                isIndeterminate = true;
                downloadProgress = 0;
            }
            map.put("percent", downloadProgress);
            map.put("isIndeterminate", isIndeterminate);
            map.put("editionguid", editionGuid);
            new MethodChannel(mMessenger, "Channel" + editionGuid).invokeMethod("progress" + editionGuid, map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles loadedition in two halves. First it pushes every display, advert, metering, sharing
     * and toolbar option from the call into the config manager and the static fields; most helpers
     * catch their own errors, so one bad option does not stop the load. Then it hands off to
     * setPageBrowserPlaceHolderImage, which continues through findEdition and loadReader. The
     * reply is sent at the end of that chain, or by failLoadEdition if anything here throws.
     */
    private void handleLoadEdition(final MethodChannel.Result result, MethodCall call) {
        try {
            UserMetering.setMyMeteringBoolean(false);
            String editionguid = (String) call.argument("editionguid");
            convertParamToBool("ttsEnabled", call);
            IConfigManager configManager = mReaderManager.getConfigManager();
            applyFixNavBars(call, configManager);
            applyAdvert(call, configManager);
            //Define advert
            if (call.argument("advert") != null) {
                // Runs after applyAdvert, which has already parsed and applied the same advert
                // string; this block also sets refreshOnInterval, which defaults to 15 when that
                // argument is absent.
                String jsonAdvert = (String) call.argument("advert");
                if (!TextUtils.isEmpty(jsonAdvert)) {
                    PSAdvert advert = new Gson().fromJson(jsonAdvert, PSAdvert.class);
                    ReaderPluginLauncher.advert = advert;
                    if (advert != null) {
                        configManager.setAdvert(advert);
                        refreshOnInterval = call.argument("refreshOnInterval") != null ? (int) call.argument("refreshOnInterval") : 15;
                    }
                }
            }
            //Disable native share
            if (call.argument("disableNativeShare") != null) {
                boolean nativeShareDisabled = (boolean) call.argument("disableNativeShare");
                configManager.disableNativeShare(nativeShareDisabled);
                disableNativeShare = nativeShareDisabled;
            }
            //Show/Hide Close Ad button
            if (call.argument("showCloseAdButtonInReader") != null) {
                showCloseAdButtonInReader = (boolean) call.argument("showCloseAdButtonInReader");
            }

            //Enable section ad targeting
            isEnableSectionAdTargeting = convertParamToBool("isEnableSectionAdTargeting", call);

            setTextToSpeechLocale(call, configManager);
            // These helpers share one try, so a throwable that escapes one of them skips the ones
            // after it. Most catch internally, but applyFitToWidth does not.
            try {
                applyHeaderCornerRadius(call, configManager);

                applyFooterCornerRadius(call, configManager);

                applyIsFlatDesign(call, configManager);

                applyFitToWidth(call, configManager);

                showPageBrowserOnLaunch(call, configManager);

                showPageBrowserSectionInLandscape(call, configManager);

                //should show download on read dialogue
                if (call.argument("shouldShowDownloadOnReadDialogue") != null) {
                    // These two flags change only when their argument is sent, so a later load
                    // without them keeps the earlier values.
                    shouldShowDownloadOnReadDialogue = convertParamToBool("shouldShowDownloadOnReadDialogue", call);
                }
                if (call.argument("shouldAlwaysDownloadOnRead") != null) {
                    shouldAlwaysDownloadOnRead = convertParamToBool("shouldAlwaysDownloadOnRead", call);
                }

                applyArticleHtmlSelector(call, configManager);

            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Screenshots stay allowed unless allowScreenshots is sent as false.
            boolean allowScreenshots = true;
            try {
                if (call.argument("allowScreenshots") != null) {
                    allowScreenshots = (boolean) call.argument("allowScreenshots");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (configManager != null) {
                configManager.setAllowScreenshots(allowScreenshots);
            }

            String strReaderHeader = (String) call.argument("readerHeader");
            String strPopOverHeader = (String) call.argument("articlePopOverHeader");

            Gson gson = new Gson();
            // A readerHeader JSON replaces the static header; without it the SDK's default reader
            // header for this context is used. The pop-over header below follows the same rule.
            if (strReaderHeader != null) {
                readerHeader = gson.fromJson(strReaderHeader, ToolbarHeader.class);

                // On tablets a DoublePage action is appended when the header has none. Its icon
                // colour comes from the last action in the list, because copy holds the last
                // element after the loop. Example: actions Share and Search with no DoublePage
                // become Share, Search, DoublePage.
                if (Utils.isTablet(ctx)) {
                    boolean insertDoublePageButton = true;
                    TabAction copy = null;

                    for (int index = 0; index < readerHeader.getActions().size(); index++) {
                        copy = readerHeader.getActions().get(index);
                        if (copy.getType().equalsIgnoreCase("DoublePage")) {
                            insertDoublePageButton = false;
                        }
                    }

                    if (insertDoublePageButton) {
                        TabAction action = new TabAction();
                        action.setType("DoublePage");
                        action.setValue("DoublePage");
                        action.setTabname("DoublePage");
                        if (copy != null && copy.getIconColor() != null) {
                            action.setIconColor(copy.getIconColor());
                        }
                        List<TabAction> array = readerHeader.getActions();
                        array.add(action);
                        readerHeader.setActions(array);
                    }
                }

                //In portrait, turn the first double page button into a fit width button
                if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // This runs after the tablet step, so on a tablet in portrait the DoublePage
                    // appended in the example above becomes FitWidth. On a phone in portrait only
                    // a DoublePage sent from Dart is converted. The orientation is read once, at
                    // load time.
                    for (int index = 0; index < readerHeader.getActions().size(); index++) {
                        TabAction copy = readerHeader.getActions().get(index);
                        if (copy.getType().equalsIgnoreCase("DoublePage")) {
                            copy.setType("FitWidth");
                            copy.setValue("FitWidth");
                            copy.setTabname("FitWidth");
                            if (copy != null && copy.getIconColor() != null) {
                                copy.setIconColor(copy.getIconColor());
                            }
                            break;
                        }
                    }
                }
            } else {
                readerHeader = new ToolbarHeader().getDefaultReaderHeader(ctx);
            }
            if (strPopOverHeader != null) {
                articlePopOverHeader = gson.fromJson(strPopOverHeader, ToolbarHeader.class);
            } else {
                articlePopOverHeader = new ToolbarHeader().getDefaultPopOverHeader(ctx);
            }

            // toolbarTheme is replaced only when sent; setPageBrowserColor then uses whichever
            // theme is current.
            String strToolbarTheme = (String) call.argument("toolbarTheme");
            if (strToolbarTheme != null) {
                toolbarTheme = gson.fromJson(strToolbarTheme, ToolbarTheme.class);
            }

            setPageBrowserColor(configManager);

            setPersistPDFPageZoomState(call, configManager);

            setLanguageTranslations(call);

            // Metering state lives in UserMetering statics. When hasMetering is true, the metering
            // string, maxPages (0 if missing) and meteringEnabled are read; otherwise those values
            // are left as they were.
            UserMetering.hasMetering = convertParamToBool("hasMetering", call);
            if (UserMetering.hasMetering) {
                Log.d(TAG, "METERING INCLUDED");
                UserMetering.setHashMap((String) call.argument("metering"));
                UserMetering.maxPageCount = convertParamToInt("maxPages", call);
                UserMetering.meteringEnabled = convertParamToBool("meteringEnabled", call);
            } else {
                Log.d(TAG, "NO METERING");
            }

            // urlmask is overwritten every time, with an empty string when absent, but the sharing
            // manager only receives non-empty masks.
            urlmask = convertParamToString("urlmask", call);
            if (!TextUtils.isEmpty(urlmask) && mReaderManager.getSharingManager() != null) {
                mReaderManager.getSharingManager().setUrlMask(urlmask);
            }
            // The article reader is chosen when launcharticleview is true or pageType is "article"
            // in any letter case.
            boolean launchArticle = convertParamToBool("launcharticleview", call);
            if (!launchArticle && "article".equalsIgnoreCase(convertParamToString("pageType", call))) {
                launchArticle = true;
            }

            if (call.argument("iconfolder") != null && !"".equals(call.argument("iconfolder"))) {
                iconFolder = (String) call.argument("iconfolder");
            }

            setExternalQueryParam(call, configManager);

            setPageBrowserPlaceHolderImage(editionguid, result, call, launchArticle);
        } catch (Throwable v) {
            v.printStackTrace();
            failLoadEdition(result);
        }
    }

    /**
     * Parses externalQueryParam as a JSON object with Gson and passes it to the config manager
     * when it has entries; for example {"src":"app"} gives one parameter. Invalid JSON is caught
     * and ignored. Gson turns JSON numbers into Double, so the values are not always strings
     * despite the declared type.
     */
    private void setExternalQueryParam(MethodCall call, IConfigManager configManager) {
        try {
            String externalQueryParam = (String) call.argument("externalQueryParam");
            if (externalQueryParam != null) {
                HashMap<String, String> params = new Gson().fromJson(externalQueryParam, HashMap.class);
                if (params != null && params.size() > 0) {
                    configManager.setExternalQueryParametersToURL(params);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the page browser placeholder, then continues the load with findEdition. With a
     * non-empty placeholderImageUrl, the same URL is used as placeholder, error and fallback
     * image, and the fallback drawable and then the placeholder are loaded before findEdition; a
     * fallback failure still continues. With an empty URL it goes straight to findEdition.
     */
    protected void setPageBrowserPlaceHolderImage(final String editioguid, final MethodChannel.Result result, final MethodCall call, final boolean lanucharticle) {
        try {
            IConfigManager configManager = mReaderManager.getConfigManager();
            String placeholderImage = (String) call.argument("placeholderImageUrl");
            // Cast directly to boolean, so pageBrowersShowPlaceholderImage must be present for the
            // load to continue past this line.
            boolean pagebrowsershowplaceholderimage = (boolean) call.argument("pageBrowersShowPlaceholderImage");
            configManager.showPageBrowserPlaceholderImage(pagebrowsershowplaceholderimage);
            configManager.setPageBrowserPlaceholderImage(placeholderImage);
            if (!TextUtils.isEmpty(placeholderImage)) {
                final IImageManager imageManager = mReaderManager.getImageManager();
                imageManager.setPlaceHolderUrl(placeholderImage);
                imageManager.setErrorUrl(placeholderImage);
                imageManager.setFallbackUrl(placeholderImage);
                imageManager.loadFallbackDrawable(new IContentManager.IContentListener<ByteContent>() {
                    @Override
                    public void deliverContent(ByteContent psContent) {
                        imageManager.loadPlaceHolder(new com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<Drawable>(){
                            @Override
                            public void result(Drawable drawable) {
                                findEdition(editioguid, result, call, lanucharticle);
                            }
                        });
                    }

                    @Override
                    public void failed(ContentException v) {
                        findEdition(editioguid, result, call, lanucharticle);
                    }
                });
            } else findEdition(editioguid, result, call, lanucharticle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the toolbar theme's bottom bar colour as the page browser background. The colour is
     * stored without a hash, so "1A2B3C" becomes "#1A2B3C". An unparseable value is caught and the
     * background is left unchanged.
     */
    protected void setPageBrowserColor(IConfigManager configManager) {
        if (toolbarTheme != null) {
            try {
                configManager.setPageBrowserBackgroundColor(Color.parseColor("#" + toolbarTheme.getBottombarColor()));
            } catch (Throwable b) {
                b.printStackTrace();
            }
        }
    }

    /**
     * A missing isPreserveZoomStateForEditionPages argument passes false to the config manager.
     */
    protected void setPersistPDFPageZoomState(MethodCall call, IConfigManager configManager) {
        try {
            configManager.persistPDFPageZoomState(convertParamToBool("isPreserveZoomStateForEditionPages", call));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The language argument is a JSON string. It goes to the config manager as raw text and is
     * also parsed into PSLanguageTranslations, on which setInstance is called. Nothing changes
     * when the argument is null or empty, or when there is no config manager.
     */
    protected void setLanguageTranslations(MethodCall call) {
        try {
            IConfigManager configManager = mReaderManager.getConfigManager();
            String str = (String) call.argument("language");
            if (str != null && !TextUtils.isEmpty(str)) {
                if (configManager != null) {
                    configManager.setReaderTranslations(str);
                    PSLanguageTranslations translations = new Gson().fromJson(str, PSLanguageTranslations.class);
                    if (translations != null) {
                        translations.setInstance();
                    }
                }
            }
        } catch (Throwable b) {
            b.printStackTrace();
        }
    }

    /**
     * Only a String argument is applied; any other type, or no argument, leaves the parser
     * selectors as they were.
     */
    protected void applyArticleHtmlSelector(MethodCall call, IConfigManager configManager) {
        try {
            Object object = call.argument("readerArticleParserSelector");
            if (object instanceof String) {
                configManager.setHtmlDataParserSelectors((String) object);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Common reply for edition-load failures: it posts success(true) through mHandler, the same
     * value the success paths send.
     */
    private void failLoadEdition(final MethodChannel.Result result) {
        try {
            mHandler.post(() -> {
                if (result != null) {
                    try {
                        result.success(true);
                    } catch (Throwable v) {
                        v.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses which reader to open. With lauchArticle it loads the edition in popup form and opens
     * the article reader. Otherwise a non-empty pageId is looked up in the database, and that
     * page's type picks the edition reader (normal) or the article reader (popup). Without a
     * pageId the edition reader opens at pageNum. Failures reply through failLoadEdition.
     */
    private void loadReader(final String pageNum, final String pageId, final ReaderEdition editionObj,
                            final String pageType, final boolean lauchArticle, final MethodChannel.Result result) {
        try {
            IContentManager.IContentListener listener = new IContentManager.IContentListener<PageCollection>() {
                @Override
                public void deliverContent(PageCollection pageCollection) {
                    if (pageCollection instanceof ReaderEdition) {
                        ReaderEdition edition = (ReaderEdition) pageCollection;
                        loadArticleReader(pageNum, pageId, edition, result);
                    }
                }

                @Override
                public void failed(ContentException e) {
                    e.printStackTrace();
                    failLoadEdition(result);
                }
            };
            if (lauchArticle) {
                mReaderManager.getContentManager().getEdition(editionObj.getId(), "popup", listener);
            } else {
                //First check if its normal or popup
                if (pageId != null && !TextUtils.isEmpty(pageId)) {
                    ContentOptions options = new ContentOptions();
                    options.pageId = pageId;
                    options.pageType = pageType;
                    mReaderManager.getContentManager().getPageFromDb(options, new IContentManager.IContentListener<BaseReaderPage>() {
                        @Override
                        public void deliverContent(BaseReaderPage page) {
                            try {
                                // The stored page's own type decides here; the pageType passed in
                                // is only given to the lookup options.
                                if ("normal".equalsIgnoreCase(page.getPageType())) {
                                    loadEditionReader(pageNum, page.getPageId(), editionObj, result);
                                } else if ("popup".equalsIgnoreCase(page.getPageType())) {
                                    loadArticleReader(pageNum, page.getPageId(), editionObj, result);
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                                failLoadEdition(result);
                            }
                        }

                        @Override
                        public void failed(ContentException e) {
                            Log.e(TAG, "failed: " + e);
                            failLoadEdition(result);
                        }
                    });
                } else {
                    loadEditionReader(pageNum, pageId, editionObj, result);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            failLoadEdition(result);
        }
    }

    /**
     * Resolves the edition GUID through the content manager, then reads page, pageId and pageType
     * from the call and hands them to loadReader. pageType "article" in any letter case becomes
     * "popup", and anything else or a missing value becomes "normal". The page argument is read
     * with toString, so it may arrive as a number or a string.
     */
    private void findEdition(final String editionGuid, final MethodChannel.Result result, final MethodCall call, final boolean launchArticle) {
        try {
            IContentManager.IContentListener listener = new IContentManager.IContentListener<PageCollection>() {
                @Override
                public void deliverContent(PageCollection pageCollection) {
                    String pageId = (String) call.argument("pageId");
                    String pageNum = call.argument("page").toString();
                    String pageType = (call.argument("pageType") != null && call.argument("pageType").toString().equalsIgnoreCase("article")) ? "popup" : "normal";
                    if (pageCollection instanceof ReaderEdition) {
                        ReaderEdition editionObj = (ReaderEdition) pageCollection;
                        loadReader(pageNum, pageId, editionObj, pageType, launchArticle, result);
                    }
                }

                @Override
                public void failed(ContentException e) {
                    e.printStackTrace();
                    failLoadEdition(result);
                }
            };

            mReaderManager.getContentManager().getEdition(editionGuid, listener);
        } catch (Throwable e) {
            e.printStackTrace();
            failLoadEdition(result);
        }
    }

    /**
     * Loads the reader config. On success it sets the TTS header button state before storing the
     * config. On failure it tells the caller first, then retries from a bundled asset or the SDK
     * default, passing the caller's listener.
     */
    private void loadConfig(final ReaderEdition edition, final boolean ttsButtonEnabled,
                            final MethodCall call, final IContentManager.IContentListener<PSConfig> configListener) {
        try {
            IContentManager.IContentListener<PSConfig> listener = new IContentManager.IContentListener<PSConfig>() {
                @Override
                public void deliverContent(PSConfig psConfig) {
                    IConfigManager configManager = mReaderManager.getConfigManager();
                    if (psConfig != null) {
                        //Apply the TTS button state to the article header
                        try {
                            // Walks the article header's right-hand items and sets the DEFAULT
                            // state's enabled flag on each item whose action is named
                            // toggleTTSDialog, so at startup, where ttsButtonEnabled is false,
                            // that button is disabled. Items without a default state or action are
                            // skipped.
                            if (psConfig.articles != null && psConfig.articles.header != null && psConfig.articles.header.getItems() != null && psConfig.articles.header.getItems().right != null) {
                                List<IConfigItem> rightItems = psConfig.articles.header.getItems().right;
                                int size = rightItems.size();
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        IConfigItem item = rightItems.get(i);
                                        if (item.getState(PSConfigItemState.ITEM_STATE.DEFAULT) != null && item.getState(PSConfigItemState.ITEM_STATE.DEFAULT).action != null) {
                                            if (item.getState(PSConfigItemState.ITEM_STATE.DEFAULT).action.name != null && (item.getState(PSConfigItemState.ITEM_STATE.DEFAULT).action.name.equals("toggleTTSDialog"))) {
                                                item.getState(PSConfigItemState.ITEM_STATE.DEFAULT).enabled = ttsButtonEnabled;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Throwable v) {
                            v.printStackTrace();
                        }
                    }
                    // setConfig is reached even for a null config, and it runs before the caller's
                    // listener sees the config.
                    configManager.setConfig(psConfig);
                    if (configListener != null) {
                        configListener.deliverContent(psConfig);
                    }
                }

                @Override
                public void failed(ContentException e) {
                    if (configListener != null) {
                        configListener.failed(e);
                    }
                    // The fallback delivers straight to the caller's listener, so a config loaded
                    // from the asset or the SDK default skips the TTS adjustment and the setConfig
                    // call above.
                    attemptLoadAssetConfig(edition, null, configListener);
                }
            };

            Uri uri = mReaderManager.getEndpointManager().getConfigEndpoint(edition);
            mReaderManager.getContentManager().getConfig(uri, listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the advert JSON from the call, stores it in the static advert and hands it to the
     * config manager. A missing or empty argument leaves the previous advert in place, because
     * convertParamToString returns an empty string.
     */
    protected void applyAdvert(MethodCall call, IConfigManager configManager) {
        try {
            String jsonAdvert = convertParamToString("advert", call);
            if (!TextUtils.isEmpty(jsonAdvert)) {
                PSAdvert advert = new Gson().fromJson(jsonAdvert, PSAdvert.class);
                ReaderPluginLauncher.advert = advert;
                if (advert != null) {
                    configManager.setAdvert(advert);
                }
            }
        } catch (Throwable v) {
            v.printStackTrace();
        }
    }

    /**
     * Sets nav bar behaviour from three flags, each false when missing. fixnavbars true turns
     * magazine and overlay mode off and passes -999 as the auto-hide value; false turns both modes
     * on and passes 5000. So a load without fixnavbars gets the magazine setup. Hiding on
     * pinch-to-zoom follows hideToolbarOnEditionPinchToZoom directly, and hiding on scroll in the
     * article screen is the inverse of isDisableAndroidHideNavbarOnScrollArticleScreen.
     */
    protected void applyFixNavBars(MethodCall call, IConfigManager configManager) {
        try {
            hasFixNavBars = convertParamToBool("fixnavbars", call);
            if (hasFixNavBars) {
                configManager.setReaderMagazineMode(false);
                configManager.setReaderNavbarOverlayMode(false);
                configManager.setReaderAutoHideNavBars(-999);
            } else {
                configManager.setReaderMagazineMode(true);
                configManager.setReaderNavbarOverlayMode(true);
                configManager.setReaderAutoHideNavBars(5000);
            }

            hideNavbarOnPinchToZoom = convertParamToBool("hideToolbarOnEditionPinchToZoom", call);
            if (hideNavbarOnPinchToZoom) {
                configManager.setReaderAutoHideNavBarsOnPinchToZoom(true);
            } else {
                //Otherwise set to false
                configManager.setReaderAutoHideNavBarsOnPinchToZoom(false);
                hideNavbarOnPinchToZoom = false;
            }

            isDisableHideNavbarOnScrollArticleScreen = convertParamToBool("isDisableAndroidHideNavbarOnScrollArticleScreen", call);
            if (isDisableHideNavbarOnScrollArticleScreen) {
                configManager.setReaderAutoHideNavBarOnScrollArticleScreen(false);
            } else {
                configManager.setReaderAutoHideNavBarOnScrollArticleScreen(true);
            }
        } catch (Throwable b) {
            b.printStackTrace();
        }
    }

    /**
     * Only a non-empty ttsLocale string is applied; otherwise the config manager keeps its locale.
     */
    protected void setTextToSpeechLocale(MethodCall call, IConfigManager configManager) {
        try {
            if (call.argument("ttsLocale") != null && !TextUtils.isEmpty((String) call.argument("ttsLocale"))) {
                configManager.setTTSLocale((String) call.argument("ttsLocale"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads four corner values from a map, where Dart numbers arrive as Double, and truncates each
     * with intValue, so 12.9 becomes 12. The same radius goes to both the reader and the article
     * headers. A map missing any of the four keys throws on intValue, which is caught, so neither
     * config manager setter runs.
     */
    protected void applyHeaderCornerRadius(MethodCall call, IConfigManager configManager) {
        try {
            if (call.argument("headerCornerRadius") != null) {
                HashMap<String, Double> cornerMap = (HashMap) call.argument("headerCornerRadius");
                if (cornerMap != null && cornerMap.size() > 0) {
                    headerRadius = new PSRadiusStyle();
                    headerRadius.topLeft = cornerMap.get("topLeft").intValue();
                    headerRadius.topRight = cornerMap.get("topRight").intValue();
                    headerRadius.bottomLeft = cornerMap.get("bottomLeft").intValue();
                    headerRadius.bottomRight = cornerMap.get("bottomRight").intValue();
                    configManager.setReaderNavBarHeaderRadius(headerRadius);
                    configManager.setArticleNavBarHeaderRadius(headerRadius);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the header version, reading footerCornerRadiusStyle and applying the result to
     * both the reader and the article footers.
     */
    protected void applyFooterCornerRadius(MethodCall call, IConfigManager configManager) {
        try {
            if (call.argument("footerCornerRadiusStyle") != null) {
                HashMap<String, Double> cornerMap = (HashMap) call.argument("footerCornerRadiusStyle");
                if (cornerMap != null && cornerMap.size() > 0) {
                    footerRadius = new PSRadiusStyle();
                    footerRadius.topLeft = cornerMap.get("topLeft").intValue();
                    footerRadius.topRight = cornerMap.get("topRight").intValue();
                    footerRadius.bottomLeft = cornerMap.get("bottomLeft").intValue();
                    footerRadius.bottomRight = cornerMap.get("bottomRight").intValue();
                    configManager.setReaderNavBarFooterRadius(footerRadius);
                    configManager.setArticleNavBarFooterRadius(footerRadius);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reassigned on every load, false when missing, and passed straight to the config manager.
     */
    protected void applyIsFlatDesign(MethodCall call, IConfigManager configManager) {
        try {
            isFlatDesign = convertParamToBool("isFlatDesign", call);
            configManager.applyFlatDesign(isFlatDesign);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when fitWidth is sent. True turns broadsheet on and passes false to
     * setDPSOnLaunch; false does the reverse. There is no try here, so a throwable reaches the
     * shared try in handleLoadEdition.
     */
    protected void applyFitToWidth(MethodCall call, IConfigManager configManager) {
        if (call.argument("fitWidth") != null) {
            fitWidth = convertParamToBool("fitWidth", call);
            configManager.setBroadsheet(fitWidth);
            configManager.setDPSOnLaunch(!fitWidth);
        }
    }

    /**
     * Passes the flag straight through, false when the argument is missing.
     */
    protected void showPageBrowserOnLaunch(MethodCall call, IConfigManager configManager) {
        try {
            configManager.showPageBrowserOnLaunch(convertParamToBool("showPageBrowserOnLaunch", call));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the flag straight through, false when the argument is missing.
     */
    protected void showPageBrowserSectionInLandscape(MethodCall call, IConfigManager configManager) {
        try {
            configManager.showPageBrowserSectionLandscape(convertParamToBool("showPageBrowserSectionInLandscape", call));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lenient boolean read: a Boolean is used as is, and anything else goes through
     * Boolean.parseBoolean of its text, so "TRUE" gives true but the integer 1 gives false. A
     * missing or null argument, or a null call, gives false.
     */
    protected boolean convertParamToBool(String paramName, MethodCall call) {
        try {
            if (call != null && call.hasArgument(paramName)) {
                Object object = call.argument(paramName);
                if (object != null) {
                    if (object instanceof Boolean) {
                        return (Boolean) object;
                    } else {
                        return Boolean.parseBoolean(object.toString());
                    }
                }
            }
        } catch (Throwable v) {
            v.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the argument only if it is a String. Missing, null or any other type gives "", so
     * callers can test with TextUtils.isEmpty without a separate null check.
     */
    protected String convertParamToString(String paramName, MethodCall call) {
        try {
            if (call != null && call.hasArgument(paramName)) {
                Object object = call.argument(paramName);
                if (object instanceof String) {
                    return (String) object;
                }
            }
        } catch (Throwable b) {
            b.printStackTrace();
        }
        return "";
    }

    /**
     * Accepts an Integer or a numeric string, so 7 and "7" both give 7. A non-numeric string
     * throws NumberFormatException, which is caught, and any other type, such as a Double or the
     * Long the Flutter codec uses for values beyond 32 bits, gives 0.
     */
    protected int convertParamToInt(String paramName, MethodCall call) {
        try {
            if (call != null && call.hasArgument(paramName)) {
                Object object = call.argument(paramName);
                if (object instanceof Integer) {
                    return (int) object;
                } else if (object instanceof String) {
                    return Integer.parseInt((String) object);
                }
            }
        } catch (Throwable b) {
            b.printStackTrace();
        }
        return 0;
    }

    /**
     * Fetches the general config only to cache its resources for a download. On failure it falls
     * back to an asset config for the publication, and the caller's failed() is called only when
     * that fails too.
     */
    private void loadConfigForEditionDownload(final String pubGuid, final IContentManager.IContentListener<PSConfig> iContentListener) {
        try {
            IContentManager.IContentListener<PSConfig> listener = new IContentManager.IContentListener<PSConfig>() {
                @Override
                public void deliverContent(PSConfig psConfig) {
                    try {
                        if (iContentListener != null) {
                            iContentListener.deliverContent(psConfig);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(ContentException e) {
                    attemptLoadAssetConfig(null, pubGuid, iContentListener);
                }
            };

            // Uses the endpoint overload without an edition, unlike loadConfig.
            Uri uri = mReaderManager.getEndpointManager().getConfigEndpoint();
            mReaderManager.getContentManager().getConfig(uri, listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the popup (article) reader with the activity and fragment classes registered in
     * setApiKey. A pageNum that is not an integer, null included, falls back to 0. The SDK load
     * starts with no listener and true is replied straight away: directly when already on the main
     * looper, through mHandler otherwise. So Dart's reply does not mean the reader has finished
     * loading.
     */
    protected void loadArticleReader(String pageNum, String pageId, ReaderEdition edition, MethodChannel.Result result) {
        try {
            String editionGuid = edition.getEditionGuid();
            ContentOptions options = new ContentOptions();
            options.pageId = pageId;
            try {
                options.pageNum = Integer.parseInt(pageNum);
            } catch (NumberFormatException e) {
                options.pageNum = 0;
            }
            options.pageType = "popup";
            options.activityClass = mReaderManager.getClassManager().getPopupActivityClass();
            options.layoutId = getReaderTarget();
            options.fragmentClass = mReaderManager.getClassManager().getPopupsClass();
            options.wasLoadedFromReader = true;
            mReaderManager.loadReader(ctx, editionGuid, options, null);

            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (result != null) {
                    result.success(true);
                }
            } else mHandler.post(() -> {
                if (result != null) {
                    result.success(true);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            failLoadEdition(result);
        }
    }

    /**
     * Takes the publication id from the edition when one is given, else from the pubGuid argument.
     * It loads configs/<id>.json from the app assets if that file exists, and otherwise uses the
     * content manager's getConfig overload that takes only the listener.
     */
    private void attemptLoadAssetConfig(ReaderEdition edition, String pubGuid, IContentManager.IContentListener<PSConfig> listener) {
        try {
            String file = null;
            if (edition != null) {
                file = findAssetConfigForEdition(edition.getPublicationId());
            } else {
                file = findAssetConfigForEdition(pubGuid);
            }

            if (!TextUtils.isEmpty(file))
                mReaderManager.getContentManager().getConfig(file, listener);
            else mReaderManager.getContentManager().getConfig(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String findAssetConfigForEdition(final String edition) {
        try {
            String fileName = edition + ".json";
            String[] list = ctx.getAssets().list("configs");
            if (list != null && list.length > 0) {
                int size = list.length;
                for (int i = 0; i < size; i++) {
                    final String file = list[i];
                    if (file.equalsIgnoreCase(fileName)) {
                        //configs exists, load from asset folder
                        return "file:///" + "android_asset" + "/" + "configs" + "/" + fileName;
                    }
                }
            }
        } catch (Throwable v) {
            v.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the replica edition reader in FlutterReaderContainerActivity, with
     * FlutterEditionReader in the getReaderTarget container, keyed by the publication id. Unlike
     * the article path it waits for the SDK: loaded records the edition in mLoadedEdition and
     * replies true, and failed notifies the listener set by the init call and replies through
     * failLoadEdition. An empty pageNum leaves the page unset; a non-numeric one throws before the
     * load starts.
     */
    protected void loadEditionReader(String pageNum, String pageId, ReaderEdition edition, MethodChannel.Result result) {
        try {
            ContentOptions options = new ContentOptions();
            if (!TextUtils.isEmpty(pageNum)) {
                options.pageNum = Integer.parseInt(pageNum);
            }
            if (!TextUtils.isEmpty(pageId)) {
                options.pageId = pageId;
            }
            options.activityClass = FlutterReaderContainerActivity.class;
            options.fragmentClass = FlutterEditionReader.class;
            options.layoutId = getReaderTarget();
            options.uniqueId = edition.getPublicationId();
            mReaderManager.loadReader(ctx, edition, options, new ReaderLoadListener() {
                @Override
                public void failed(ContentException e) {
                    Log.e(TAG, "loadedition - failed: " + e);
                    if (mReaderLoadListener != null) {
                        mReaderLoadListener.failed(e);
                    }
                    failLoadEdition(result);
                }

                @Override
                public void loaded() {
                    mLoadedEdition = edition;
                    Log.e(TAG, "loadedition - loaded");
                    mHandler.post(() -> {
                        if (result != null) {
                            try {
                                result.success(true);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains mEditionsToGet one GUID per call: each getEdition callback, success or failure, calls
     * this method again, so the lookups run one after another. Editions that fail or are not
     * ReaderEditions are left out, and their pages are then dropped from the reply. When the stack
     * is empty it builds one map per bookmarked page, in the order of mBookmarkedPages and not in
     * fetch order.
     */
    protected void handleBookmarkRequest(final MethodChannel.Result result) {
        try {
            if (mEditionsToGet.size() > 0) {
                String id = mEditionsToGet.pop();
                IContentManager.IContentListener listener = new IContentManager.IContentListener<PageCollection>() {
                    @Override
                    public void deliverContent(PageCollection deliveredContent) {
                        try {
                            if (deliveredContent != null && mBookmarkEditions != null && deliveredContent instanceof ReaderEdition) {
                                ReaderEdition edition = (ReaderEdition) deliveredContent;
                                mBookmarkEditions.add(edition);
                            }
                            handleBookmarkRequest(result);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(ContentException e) {
                        handleBookmarkRequest(result);
                    }
                };
                mReaderManager.getContentManager().getEdition(id, listener);
            } else {
                ReaderEdition edition = null;
                List<Object> pagesMapped = new ArrayList<>();
                for (com.sollario.reader_sdk.component.object.content.BaseReaderPage page : mBookmarkedPages) {
                    if (page != null) {
                        edition = null;
                        String id = page.getEditionGuid();
                        for (ReaderEdition ed : mBookmarkEditions) {
                            if (ed.getEditionGuid().equals(id)) {
                                edition = ed;
                                break;
                            }
                        }
                        if (edition != null) {
                            Map<String, Object> pageMap = new HashMap<>();
                            pageMap.put("editionguid", edition.getEditionGuid());
                            pageMap.put("pubname", edition.getPublicationName());
                            pageMap.put("pubGUID", edition.getPublicationId());
                            pageMap.put("lastmodified", edition.getLastModifiedString());
                            pageMap.put("isencrypted", "");
                            // Article bookmarks show the edition name as date and the page's
                            // display name as name, with type article. Replica bookmarks show the
                            // edition date and the edition display name, with type replica.
                            if ("popup".equalsIgnoreCase(page.getPageType())) {
                                pageMap.put("date", edition.getName());
                                pageMap.put("name", page.getDisplayName());
                                pageMap.put("type", "article");
                            } else {
                                pageMap.put("date", edition.getDate());
                                pageMap.put("name", edition.getDisplayName());
                                pageMap.put("type", "replica");
                            }
                            // The url is chosen in this order: a non-empty thumbnail of a
                            // ReaderPage; otherwise the page JPG endpoint built from getIosPid()
                            // and the edition's last-modified value; and if neither is available,
                            // no url key at all.
                            if (page instanceof ReaderPage) {
                                String url = ((ReaderPage) page).getThumbnailUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    pageMap.put("url", url);
                                }
                            }
                            if (!pageMap.containsKey("url")) {
                                if (!TextUtils.isEmpty(page.getIosPid()))
                                    pageMap.put("url", (mReaderManager.getEndpointManager().getPageJpgEndpoint(page.getIosPid(),
                                            edition.getLastModified()).toString()));
                            }
                            pageMap.put("pageNum", page.getPageNum());
                            pageMap.put("pageId", page.getPageId());
                            pagesMapped.add(pageMap);
                        }
                    }
                }
                mHandler.post(() -> {
                    if (result != null) {
                        try {
                            result.success(pagesMapped);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Engine attach is the entry point; it has to happen before any channel traffic.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        init(binding.getBinaryMessenger(), binding.getApplicationContext());
    }

    /**
     * Unhooks the handler and clears the static channel; after this, sendEvent calls fail inside
     * its catch.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    /**
     * Container view id for reader fragments, used both when registering classes and in each
     * edition load's ContentOptions; it is protected so a subclass can return another container.
     */
    protected int getReaderTarget() {
        return R.id.reader_fragment_target;
    }
}
