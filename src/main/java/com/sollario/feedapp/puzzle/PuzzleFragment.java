/*
 * Shows one puzzle in a WebView by filling an HTML asset template with the path of a cached puzzle
 * file, downloading that file first with DownloadPuzzle when it is not cached. onViewCreated
 * configures the WebView and calls initPuzzle, which either starts the download or goes straight
 * to postDownload. postDownload builds the page in a task handed to PSThreadManager and uses the
 * main-looper handler from onCreate for visibility changes and the page load. Between onStart and
 * onStop the fragment listens on EventBus and prints its WebView when a PrintEvent names its pager
 * position.
 */
package com.sollario.feedapp.puzzle;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.sollario.feedapp.R;
import com.sollario.feedapp.event.PrintEvent;
import com.sollario.feedapp.model.Item;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PuzzleFragment extends Fragment {

    /**
     * Created in onCreate; until then displayView and the posted page load in postDownload do
     * nothing.
     */
    private Handler mHandler;

    /**
     * allows access to android resources / assets
     */
    private AppCompatActivity activity;
    /**
     * Compared with PrintEvent positions so only the matching page prints.
     */
    private int position = 0;
    private Item puzzle;
    private String fontName;
    private String puzzleId;
    private String paletteName;
    private WebView mWebview;
    private ProgressBar progressBar;
    private AppCompatTextView noContentTv;
    private LayoutInflater mLayoutInflater;
    private DownloadPuzzle downloadPuzzelAsync;
    private String storageUrl;

    /**
     * Used when the system recreates the fragment; puzzle stays null, so initPuzzle shows nothing.
     */
    public PuzzleFragment() {
    }

    /**
     * Used by PuzzlePagerAdapter. The inflater comes from the given activity, and onCreateView
     * prefers it over the one it is passed.
     */
    PuzzleFragment(AppCompatActivity activity, Item puzzle, int position, String fontName, String puzzleId, String paletteName) {
        this.activity = activity;
        this.puzzle = puzzle;
        this.position = position;
        this.fontName = fontName;
        this.puzzleId = puzzleId;
        this.paletteName = paletteName;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mHandler = new Handler(Looper.getMainLooper());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration lasts until onStop, so a page that is started but not resumed still
            // receives print events.
            EventBus.getDefault().register(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // a fragment recreated through the default constructor has no own inflater
        View view = (mLayoutInflater != null ? mLayoutInflater : inflater).inflate(R.layout.puzzle_pager_adapter, container, false);
        try {

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            mWebview = (WebView) view.findViewById(R.id.webview);
            noContentTv = (AppCompatTextView) view.findViewById(R.id.noContentTv);

            // Remote inspection of WebView content is enabled only in debug builds, and only on
            // KitKat or later, where the API exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (PSUtils.isDebug()) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Views are looked up again here, and the WebView is set up only if the layout holds
            // one. Settings and client are applied before initPuzzle so they govern the first
            // load.
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            mWebview = (WebView) view.findViewById(R.id.webview);
            noContentTv = (AppCompatTextView) view.findViewById(R.id.noContentTv);
            if (mWebview != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (PSUtils.isDebug()) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }
                setWebSettings();
                setupWebViewClient();
                initPuzzle();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void setWebSettings() {
        try {
            WebSettings webSettings = mWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);

            // A wide viewport with overview mode lays the page out at its declared width and zooms
            // out to fit the screen.
            webSettings.setUseWideViewPort(true);

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadsImagesAutomatically(true);

            webSettings.setDomStorageEnabled(true);
            // Bypasses the WebView's HTTP cache, so resources are fetched again on each load.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadWithOverviewMode(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webSettings.setOffscreenPreRaster(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowUniversalAccessFromFileURLs(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webSettings.setOffscreenPreRaster(true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets a secure page load some insecure content rather than
                // blocking all of it.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Both overrides defer to WebViewClient defaults; having any client set keeps link navigation
     * inside this WebView instead of handing it to another app.
     */
    protected void setupWebViewClient() {
        try {
            mWebview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Runs only while attached and with a puzzle, so a fragment recreated through the default
     * constructor does nothing here.
     */
    public void initPuzzle() {
        try {
            if (this.isAdded() && getActivity() != null) {
                if (puzzle != null) {
                    String fileUrlPuzzle = puzzle.getUrl();
                    Log.e("Niv", "fileUrl  " + fileUrlPuzzle);

                    // Returns the cache path whether or not the file exists; the test below
                    // chooses between downloading and direct display.
                    File file = loadPuzzleIfFileExist();
                    Log.e("Niv", "file exist " + file.exists());
                    if (!file.exists()) {
                        if (NetworkUtils.isConnected(activity)) {
                            downloadPuzzelAsync = new DownloadPuzzle(getContext(), fontName, puzzleId, new DownloadPuzzle.DownloadPuzzleListener() {
                                @Override
                                public void onPreDownload() {
                                    preDownload();
                                }

                                @Override
                                public void onProgressUpdate(String... progress) {
                                    downloadUpdate(progress);
                                }

                                @Override
                                public void onPostDownloaded(String zipResult) {
                                    postDownload(zipResult);
                                }
                            });
                            // The URL becomes sUrl[0] in the task, which saves the file under the
                            // same last-segment name that loadPuzzleIfFileExist computes.
                            downloadPuzzelAsync.execute(fileUrlPuzzle);
                        } else {
                            // Offline with no cached copy, only the spinner is hidden and a toast
                            // shown; the WebView and the no-content text keep their current
                            // visibility.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A cached copy skips the task, so preDownload never runs and the page is
                        // built at once.
                        postDownload(file.getPath());
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void downloadUpdate(String... progress) {
    }

    /**
     * Shows only the spinner while the download runs.
     */
    protected void preDownload() {
        try {
            displayView(progressBar, true);
            displayView(mWebview, false);
            displayView(noContentTv, false);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A null or empty zipResult, which DownloadPuzzle delivers on failure, leaves the page empty
     * and shows the no-content text instead of the WebView.
     */
    protected void postDownload(final String zipResult) {
        try {
            if (this.isAdded() && getActivity() != null) {
                PSThreadManager.getInstance().submit(() -> {
                    try {
                        // Checked again inside the task because the fragment may be detached
                        // between submit and run.
                        if (this.isAdded() && getActivity() != null) {

                            String base = "";
                            if (!TextUtils.isEmpty(zipResult)) {
                                // Each placeholder gets an HTML-encoded value. The keyboard flag
                                // is "false" here, while printWebView sets it to "true".
                                base = FileManipUtils.loadAssetTextAsString(activity, "tablet.html");
                                base = base.replace("{PUZZLE_ZIP_URL}", encodeTemplateValue(zipResult));
                                base = base.replace("{PUZZLE_ID}", encodeTemplateValue(puzzleId));
                                base = base.replace("{PALETTE_NAME}", encodeTemplateValue(paletteName));
                                base = base.replace("{FORCE_KEYBOARD_HIDDEN}", "false");
                                base = base.replace("{FONT_NAME}", encodeTemplateValue(fontName));
                            }
                            // Copied to a final local so the Runnable below can capture it.
                            String finalBase = base;
                            displayView(progressBar, false);
                            if (!TextUtils.isEmpty(zipResult)) {
                                displayView(mWebview, true);
                                displayView(noContentTv, false);

                                if (mHandler != null) {
                                    // Posted to the main looper because a WebView must be driven
                                    // from the UI thread, whatever thread runs the PSThreadManager
                                    // task.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (PuzzleFragment.this.isAdded() && getActivity() != null) {
                                                    if (mWebview != null && !TextUtils.isEmpty(finalBase)) {
                                                        // The asset-folder base makes relative references in
                                                        // the template resolve against the app's assets.
                                                        mWebview.loadDataWithBaseURL("file:///android_asset/" /* base url */,
                                                                finalBase/* data */,
                                                                "text/html" /* mime type */,
                                                                "UTF-8" /* encoding */,
                                                                null /* history */);
                                                    }
                                                }

                                            } catch (Throwable t) {
                                                t.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else {
                                displayView(mWebview, false);
                                displayView(noContentTv, true);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            // Paired with the register call in onStart.
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Delivered on the main thread to every registered page; only the page at the event's position
     * prints, so neighbours the pager keeps started stay idle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrintEvent(PrintEvent event) {
        try {
            if (event.getPosition() == position) {
                createWebPrintJob(mWebview);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces the WebView client with one that prints in onPageFinished, then reloads the
     * template from the cached file with the keyboard flag set to "true", so printing starts only
     * after that page finishes. If the cached file is missing, nothing is loaded.
     */
    private void printWebView() {
        try {
            mWebview.setWebViewClient(new WebViewClient() {

                public boolean shouldOverrideUrlLoading(WebView view,
                                                        WebResourceRequest request) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    createWebPrintJob(mWebview);
                }
            });

            File file = loadPuzzleIfFileExist();
            if (file.exists()) {
                String base = FileManipUtils.loadAssetTextAsString(activity, "tablet.html");
                base = base.replace("{PUZZLE_ZIP_URL}", encodeTemplateValue(file.getPath()));
                base = base.replace("{PUZZLE_ID}", encodeTemplateValue(puzzleId));
                base = base.replace("{FORCE_KEYBOARD_HIDDEN}", "true");
                base = base.replace("{FONT_NAME}", encodeTemplateValue(fontName));

                mWebview.loadDataWithBaseURL("file:///android_asset/" /* base url */,
                        base/* data */,
                        "text/html" /* mime type */,
                        "UTF-8" /* encoding */,
                        null /* history */);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Escapes &, <, >, and double and single quotes through htmlEncode, then turns backslashes
     * into &#92;; e.g. a\b"c becomes a&#92;b&quot;c. Null comes back as null, and String.replace
     * throws on a null replacement, so a null field makes template filling fail into the caller's
     * catch.
     */
    private static String encodeTemplateValue(String value) {
        if (value == null) {
            return null;
        }
        return TextUtils.htmlEncode(value).replace("\\", "&#92;");
    }

    /**
     * Despite its name, builds the cache File from the last path segment of the puzzle URL without
     * checking existence. Returns null when the puzzle or its URL is null, because the resulting
     * throw is caught.
     */
    private File loadPuzzleIfFileExist() {
        try {
            String fileName = puzzle.getUrl();
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length());
            File file = new File(activity.getCacheDir(), fileName);
            return file;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the WebView's current content to the system print service as an A4 job with no
     * margins, named after the app; on Lollipop and later the adapter also receives the name. Only
     * a missing string resource is caught here; other throwables propagate to the caller.
     */
    private void createWebPrintJob(WebView webView) {

        try {

            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getContext()
                    .getSystemService(Context.PRINT_SERVICE);

            String jobName = getString(R.string.app_name) + " Document";

            // Get a print adapter instance
            PrintDocumentAdapter printAdapter;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES
                    .LOLLIPOP) {
                printAdapter = webView.createPrintDocumentAdapter(jobName);
            } else {
                printAdapter = webView.createPrintDocumentAdapter();
            }

            // Create a print job with name and adapter instance
            PrintJob printJob = printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());

            // Job state is read once, right after print(); a toast appears only if the job has
            // already completed or failed by then.
            if (printJob.isCompleted()) {
                io.flutter.Log.d("Niv", "print job success");
                Toast.makeText(activity, R.string.print_complete, Toast.LENGTH_SHORT).show();
            } else if (printJob.isFailed()) {
                io.flutter.Log.d("Niv", "print job failed");
                Toast.makeText(activity, R.string.print_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets VISIBLE or GONE on the main thread. From another thread it posts itself to mHandler,
     * and the repeated call on the main thread applies the change. Calls before onCreate, after
     * detachment, or with a null view do nothing.
     */
    public void displayView(final View view, final boolean visible) {
        try {

            if (this.isAdded() && getActivity() != null && view != null && mHandler != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    mHandler.post(() -> displayView(view, visible));
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
