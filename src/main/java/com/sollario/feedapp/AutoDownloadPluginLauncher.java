/*
 * Lets Flutter start the reader SDK over the "AutoDownload" method channel and then queue edition
 * downloads through it. Flutter first calls "setApiKey", which starts the SDK, stores the key in
 * preferences, registers the classes the SDK opens and creates the handler; "downloadedition"
 * calls rely on the reader manager that step sets. A download fetches the publication config
 * (remote endpoint, then a bundled asset, then the SDK default), caches its resources and then
 * asks the edition manager for the edition. Progress goes back on a channel named "Channel" plus
 * the edition GUID, as method "progress" plus that GUID.
 */
package com.sollario.feedapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.psreadersdk.activity.archive.PSArchiveActivity;
import com.sollario.psreadersdk.activity.bookmarks.PSBookmarksContainerActivity;
import com.sollario.psreadersdk.activity.bookmarks.PSDownloadsContainerActivity;
import com.sollario.psreadersdk.activity.pagebrowser.PSPageBrowserActivity;
import com.sollario.psreadersdk.activity.search.PSSearchActivity;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.misc.IClassManager;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.feedapp.fragments.FlutterPopupsEditionReader;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.utilities.Listeners;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoDownloadPluginLauncher implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "AutoDownload";
    /**
     * Static so that sendEvent can reach it; each registerWith call replaces it.
     */
    public static MethodChannel channel;
    private Context ctx;
    /**
     * Assigned only when "setApiKey" reports a successful start; "init" and failLoadEdition post
     * their replies through it.
     */
    private Handler mHandler;
    private BinaryMessenger mMessenger;
    /**
     * Set either by the two-argument constructor or by a successful "setApiKey" startup.
     */
    private ReaderManager mReaderManager;

    /**
     * Posts a method invocation to Flutter on the plugin channel.
     *
     * @param method
     * @param arguments
     */
    public static void sendEvent(final String method, final Object arguments) {
        // The no-argument Handler binds to the calling thread's Looper, so the invocation is
        // queued on that thread and the caller must be on a thread that has one.
        Handler h = new Handler();
        h.post(() -> {
            try {
                channel.invokeMethod(method, arguments);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Creates the plugin channel and attaches a new handler instance to it.
     *
     * @param messenger
     * @param context
     */
    public void registerWith(BinaryMessenger messenger, Context context) {
        mMessenger = messenger;

        // The handler attached below is a second instance built from the context, so state set by
        // "setApiKey" lives on that instance, not on this one.
        channel = new MethodChannel(messenger, CHANNEL_NAME);
        AutoDownloadPluginLauncher instance = new AutoDownloadPluginLauncher(context);
        instance.mMessenger = messenger;
        channel.setMethodCallHandler(instance);
    }

    public AutoDownloadPluginLauncher(Context ctx) {
        this.ctx = ctx;
    }

    public AutoDownloadPluginLauncher(Context ctx, ReaderManager rm) {
        this.ctx = ctx;
        this.mReaderManager = rm;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            // Method names other than these three fall through the switch and get no reply on
            // result.
            switch (call.method) {
                case "init":
                    // Replies with an empty list, posted through mHandler.
                    mHandler.post(() -> {
                        try {
                            if (result != null) {
                                result.success(new ArrayList<>());
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    });
                    break;
                case "setApiKey":
                    /** Get the architecture key value passed from Flutter **/
                    final String api = call.argument("api");
                    FlutterReaderManager classManager = new FlutterReaderManager((Application) ctx.getApplicationContext());
                    // The startup listener replies with the started flag whether or not the SDK
                    // started; the setup below runs only when it did.
                    ReaderManagerInstance.init(classManager, api, new ReaderManager.StartupListener() {
                        @Override
                        public void startupVerdict(boolean started) {
                            try {
                                if (started) {
                                    mReaderManager = ReaderManagerInstance.getInstance();

                                    /** Store the architecture key in preferences so it can be loaded into new flutter container activities **/
                                    SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences("flutter_prefs", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.putString("pref_key", api);
                                    edit.apply();

                                    // Registers the activity and fragment classes the SDK
                                    // launches; both saved popups and popup activities go to the
                                    // Flutter container activity.
                                    IClassManager classManager = mReaderManager.getClassManager();
                                    classManager.setArchiveClass(PSArchiveActivity.class);
                                    classManager.setSearchClass(PSSearchActivity.class);
                                    classManager.setDownloadsClass(PSDownloadsContainerActivity.class);
                                    classManager.setBookmarksClass(PSBookmarksContainerActivity.class);
                                    classManager.setSavedPopupsClass(FlutterPopupsReaderContainerActivity.class);
                                    classManager.setPageBrowserClass(PSPageBrowserActivity.class);
                                    classManager.setPopupActivityClass(FlutterPopupsReaderContainerActivity.class);
                                    classManager.setPopupsClass(FlutterPopupsEditionReader.class);

                                    if (mReaderManager.getSharingManager() != null) {
                                        mReaderManager.getSharingManager().enableUrlMasking(true);
                                    }

                                    // Created on the thread that delivers the startup verdict, so
                                    // later posts run on that thread's Looper.
                                    mHandler = new Handler();
                                }
                                if (result != null) {
                                    result.success(started);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "downloadedition":
                    handleDownloadEdition(result, call);
                    break;
            }
        } catch (
                Throwable e) {
            // Reports anything thrown while dispatching as an error whose message is the method
            // name; failures inside the startup callback are caught there instead.
            result.error("IOException encountered", call.method, e);
        }
    }

    /**
     * Accepts either an "editionJson" map or separate "pubguid" and "editionguid" values; when the
     * map is present the separate values are ignored. It replies true as soon as the work is
     * started, before any download ends, and also when neither form yields an edition.
     */
    private void handleDownloadEdition(MethodChannel.Result result, MethodCall call) {
        setLanguageTranslations(call);
        try {
            Object o = call.argument("editionJson");
            Object pubguid = call.argument("pubguid");
            Object editionguid = call.argument("editionguid");

            // Example: a map without "editionguid" makes generateEdition return null, so nothing
            // is queued, yet the reply below is still true.
            if (o != null) {
                if (o instanceof HashMap) {
                    ReaderEdition edition = generateEdition((HashMap) o);
                    if (edition != null) {
                        // Shows a queued, indeterminate state at 0% while the config is still
                        // loading.
                        sendEditionDownloadProgress(edition.getEditionGuid(), 0, PSEditionManager.PSDownloadState.QUEUED);
                        loadConfigForEditionDownload(edition.getPublicationId(), new IContentManager.IContentListener<PSConfig>() {
                            @Override
                            public void deliverContent(PSConfig config) {
                                downloadConfigResources(config, edition.getEditionGuid(), edition.getPublicationId());
                            }

                            @Override
                            public void failed(ContentException e) {
                                // Reached only once the remote, asset and default config loads
                                // have all failed, so the edition downloads without cached config
                                // resources.
                                downloadEdition(edition.getEditionGuid(), edition.getPublicationId());
                            }
                        });
                    }
                }
            } else if (pubguid != null && editionguid != null) {
                // Unlike the map form, this path sends no queued progress before the config loads.
                loadConfigForEditionDownload(pubguid.toString(), new IContentManager.IContentListener<PSConfig>() {
                    @Override
                    public void deliverContent(PSConfig config) {
                        downloadConfigResources(config, editionguid.toString(), pubguid.toString());
                    }

                    @Override
                    public void failed(ContentException e) {
                        downloadEdition(editionguid.toString(), pubguid.toString());
                    }
                });
            }
            if (result != null) {
                result.success(true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads the optional "language" JSON string, passes it to the config manager and parses it
     * into translations that become the current instance. It is skipped when the string is empty
     * or there is no config manager; malformed JSON or a missing reader manager is logged and the
     * download still goes ahead.
     */
    protected void setLanguageTranslations(MethodCall call) {
        try {
            IConfigManager configManager = mReaderManager.getConfigManager();
            String languageJson = call.argument("language");
            if (languageJson != null && !TextUtils.isEmpty(languageJson) && (configManager != null)) {
                configManager.setReaderTranslations(languageJson);

                Gson gson = new Gson();
                PSLanguageTranslations translations = gson.fromJson(languageJson, PSLanguageTranslations.class);
                if (translations != null) translations.setInstance();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Every value is cast to String, so a non-string value throws a ClassCastException, which is
     * caught and makes the method return null; it also returns null for a null map or an empty
     * "editionguid".
     */
    protected ReaderEdition generateEdition(HashMap o) {
        try {
            if (o != null) {
                String editionGuid = (String) o.get("editionguid");
                if (!TextUtils.isEmpty(editionGuid)) {
                    ReaderEdition edition = new ReaderEdition();
                    edition.setEditionGuid(editionGuid);
                    edition.setPublicationName((String) o.get("publication"));
                    edition.setLastModifiedString((String) o.get("lastmodified"));

                    edition.setDate((String) o.get("date"));
                    edition.setName((String) o.get("name"));
                    edition.setUrl((String) o.get("url"));
                    edition.setZipUrl((String) o.get("andZipUrl"));

                    // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1"
                    // give false; an empty value leaves the flag unset.
                    String isencrypted = (String) o.get("isencrypted");
                    if (!TextUtils.isEmpty(isencrypted))
                        edition.setIsEncrypted(Boolean.parseBoolean(isencrypted));

                    // Only plain digits set the page count: "12" gives 12, while "-1" or "12a" are
                    // skipped. A digit string beyond int range makes parseInt throw, and the catch
                    // turns the whole result into null.
                    String pages = (String) o.get("pages");
                    if (!TextUtils.isEmpty(pages) && TextUtils.isDigitsOnly(pages))
                        edition.setPageCount(Integer.parseInt(pages));

                    // This GUID is what the config lookup and the edition download use later.
                    edition.setPublicationId((String) o.get("publicationGuid"));

                    return edition;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private void downloadConfigResources(PSConfig config, String editionGuid, String pubGuid) {
        try {
            // The edition download starts after caching either completes or fails, so a caching
            // failure never blocks the download.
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
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds a listener that reports to the per-edition channel on the UI thread: progress updates
     * pass the state through, delivery sends 100, an ALREADY_DOWNLOADED failure also sends 100 and
     * any other failure sends -1.
     */
    private void downloadEdition(final String editionGuid, String pubGuid) {
        try {
            final MethodChannel downloadchannel = new MethodChannel(mMessenger, "Channel" + editionGuid);
            IContentManager.IContentProgressListener mDownloadListener = new IContentManager.IContentProgressListener() {
                @Override
                public void progressUpdate(String s, int percent, PSEditionManager.PSDownloadState state) {
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        try {
                            sendEditionDownloadProgress(editionGuid, percent, state);
                            // The percent is cast to double before it is logged.
                            Log.d("Flutter", (double) percent + "%");
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    });
                }

                @Override
                public void deliverContent(IContent content) {
                    PSThreadManager.getInstance().submitOnUiThread(() -> {
                        try {
                            Log.w("Avery", "Download complete: " + editionGuid);

                            // The completion map has no "isIndeterminate" key, unlike the maps
                            // built by sendEditionDownloadProgress.
                            HashMap map = new HashMap();
                            map.put("percent", 100);
                            map.put("editionguid", editionGuid);

                            downloadchannel.invokeMethod("progress" + editionGuid, map);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    });
                }

                @Override
                public void failed(ContentException e) {
                    // Matches on the enum constant's name, so the error enum must have a constant
                    // named exactly ALREADY_DOWNLOADED.
                    if (e.getError().name().equals("ALREADY_DOWNLOADED")) {
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            try {
                                HashMap doneHash = new HashMap();
                                doneHash.put("percent", 100);
                                doneHash.put("editionguid", editionGuid);

                                downloadchannel.invokeMethod("progress" + editionGuid, doneHash);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        });
                    } else {
                        PSThreadManager.getInstance().submitOnUiThread(() -> {
                            try {
                                HashMap errHash = new HashMap();
                                errHash.put("percent", -1);
                                errHash.put("editionguid", editionGuid);

                                downloadchannel.invokeMethod("progress" + editionGuid, errHash);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        });
                    }
                    Log.d("Flutter", "Failed");
                    e.printStackTrace();
                }
            };

            // Hands the listener to the edition manager, which drives all the callbacks above.
            this.mReaderManager.getEditionManager().get(editionGuid, pubGuid, mDownloadListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The QUEUED state forces percent to 0 and isIndeterminate to true; other states pass percent
     * through with isIndeterminate false. Example: QUEUED at 40 sends {percent: 0.0,
     * isIndeterminate: true}, while a later state at 40 sends 40.0 and false.
     */
    private void sendEditionDownloadProgress(String editionGuid, double percent, PSEditionManager.PSDownloadState state) {
        try {
            HashMap map = new HashMap();
            boolean isidle = false;
            if (state == PSEditionManager.PSDownloadState.QUEUED) {
                isidle = true;
                percent = 0;
            }
            map.put("percent", percent);
            map.put("isIndeterminate", isidle);
            map.put("editionguid", editionGuid);
            // A fresh MethodChannel is made for each message; it has the same name as the
            // download's channel, so it reaches the same Flutter handler.
            new MethodChannel(mMessenger, "Channel" + editionGuid).invokeMethod("progress" + editionGuid, map);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void failLoadEdition(MethodChannel.Result result) {
        try {
            // Replies true on result through mHandler.
            mHandler.post(() -> {
                if (result != null) {
                    try {
                        result.success(true);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * loadConfigForEditionDownload()
     *
     * @param listener
     */
    private void loadConfigForEditionDownload(final String pubGuid, final IContentManager.IContentListener<PSConfig> listener) {
        // Wraps the caller's listener. A config from the endpoint is passed straight on, while a
        // failure there is not passed on but starts the asset and default fallback with the same
        // listener, so the caller's failed runs only if that fallback fails too.
        try {
            IContentManager.IContentListener<PSConfig> iListener = new IContentManager.IContentListener<PSConfig>() {
                @Override
                public void deliverContent(PSConfig psConfig) {
                    try {
                        if (listener != null) listener.deliverContent(psConfig);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void failed(ContentException e) {
                    // On a network failure this falls back to a bundled asset config or the
                    // default config.
                    attemptLoadAssetConfig(null, pubGuid, listener);
                }
            };

            // The remote config URI comes from the SDK's endpoint manager.
            Uri configUri = this.mReaderManager.getEndpointManager().getConfigEndpoint();
            this.mReaderManager.getContentManager().getConfig(configUri, iListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /***
     * Loads the asset config for the edition if available, otherwise the default config
     * @param edition
     * @param listener
     */
    private void attemptLoadAssetConfig(final ReaderEdition edition, String pubGuid,
                                        final IContentManager.IContentListener<PSConfig> listener) {
        // The config loader passes a null edition, so the lookup uses pubGuid.
        try {
            String assetPath;
            if (edition != null) {
                assetPath = findAssetConfigForEdition(edition.getPublicationId());
            } else {
                assetPath = findAssetConfigForEdition(pubGuid);
            }

            // A matching bundled file is loaded by its asset URI; otherwise the no-argument
            // getConfig is used.
            if (!TextUtils.isEmpty(assetPath)) {
                this.mReaderManager.getContentManager().getConfig(assetPath, listener);
            } else {
                this.mReaderManager.getContentManager().getConfig(listener);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Looks under assets/configs for "<publicationId>.json", ignoring case, and returns null when
     * nothing matches or the listing fails. Example: id "ABC" matches "abc.json", yet the returned
     * path uses the name as built, ".../configs/ABC.json". A null id searches for "null.json".
     */
    private String findAssetConfigForEdition(String publicationId) {
        try {
            String configName = publicationId + ".json";

            String[] assetList = ctx.getAssets().list("configs");
            if ((assetList != null) && (assetList.length > 0)) {
                for (String asset : assetList) {
                    if (asset.equalsIgnoreCase(configName)) {
                        return "file:///android_asset/configs/" + configName;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The binding's application context is handed to the handler instance that registerWith
        // creates.
        registerWith(binding.getBinaryMessenger(), binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
