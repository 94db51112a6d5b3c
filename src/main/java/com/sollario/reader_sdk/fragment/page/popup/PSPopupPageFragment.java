package com.sollario.reader_sdk.fragment.page.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

/**
 * The reader's article page: the article is read (from its file or its url) and shown in the
 * subclass's {@link PopupWebViewFragment}. The article shows at the text size of the font
 * adjuster, and its page can set that size through the "Android" JavaScript bridge
 * ({@link TextSizeChangeInterface}).
 */
public abstract class PSPopupPageFragment extends PopupPageFragment {
    private static final String TAG = "PS_PSPopupPageFragment";
    /** The font adjuster's middle step, where it starts. */
    private static final int DEFAULT_TEXT_SIZE = 2;

    protected PopupWebViewFragment mWebViewFragment;
    protected View mWebViewContainer;
    private SharedPreferences mTextSizePrefs;
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly, so an inline lambda
     * could be collected and stop firing. The same instance is also needed to unregister.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mTextSizeListener = (prefs, key) -> applyTextSize();

    @Override
    public int getLayout() {
        return R.layout.fragment_ps_popup_page;
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);
        mWebViewContainer = v.findViewById(R.id.webViewContainer);
        // The same preferences the font adjuster writes, so a step picked there reaches this page
        // through the listener.
        mTextSizePrefs = requireContext().getSharedPreferences(FontAdjusterView.PREFS, Context.MODE_PRIVATE);
        mTextSizePrefs.registerOnSharedPreferenceChangeListener(mTextSizeListener);
    }

    /** Reads the article when it isn't yet, then shows it. */
    @Override
    protected void showPage(final PageGroup pageGroup) {
        BaseReaderPage page = pageGroup.getPage();
        // Pages that aren't popup pages, and articles already read, are shown at once; the others
        // are read first.
        if (!(page instanceof PopupPage) || ((PopupPage) page).getPageContent() != null) {
            loadWebView(pageGroup);
            return;
        }
        ReaderManagerInstance.getInstance().getContentManager().getPopupContentObject((PopupPage) page, new IContentManager.IContentListener<PopupContentObject>() {
            @Override
            public void deliverContent(PopupContentObject content) {
                // The content manager may answer off the main thread, so the web view work is
                // posted to the UI thread.
                PSThreadManager.getInstance().submitOnUiThread(() -> loadWebView(pageGroup));
            }

            @Override
            public void failed(ContentException e) {
                PSThreadManager.getInstance().submitOnUiThread(() -> onPageLoadFailed(e));
            }
        });
    }

    /** Puts the article's web view (getWebViewFragment) into the page. */
    protected abstract void loadWebView(PageGroup content);

    protected abstract PopupWebViewFragment getWebViewFragment();

    /**
     * The article with a script that tells its page the text size the reader shows (textSize, one
     * of the font adjuster's steps) and lets it pick another (setTextSize(size)).
     */
    public String injectTextSizeCallbacks(String body) {
        // textSize is fixed when the article is built. A later change from the adjuster only
        // changes the zoom, not this variable.
        String script = "<script>var textSize=" + getTextSize() + ";function setTextSize(size){textSize=size;"
                + "if(window.Android){Android.onTextSizeChanged(size);}}</script>";
        // The script goes before the last "</body>", so "<body>x</body>" becomes
        // "<body>x<script>…</script></body>". The match is case-sensitive, and without a match the
        // script is appended at the end.
        int end = body.lastIndexOf("</body>");
        return end < 0 ? body + script : body.substring(0, end) + script + body.substring(end);
    }

    private int getTextSize() {
        return mTextSizePrefs == null ? DEFAULT_TEXT_SIZE
                : mTextSizePrefs.getInt(FontAdjusterView.PREF_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    /** The font adjuster's steps 0..4 zoom the article's text from 60% to 140%. */
    protected void applyTextSize() {
        View view = getContentView();
        if (view instanceof WebView) {
            ((WebView) view).getSettings().setTextZoom(60 + 20 * getTextSize());
        }
    }

    protected void hideProgressBar() {
        showHideView(mProgressBar, View.GONE);
    }

    protected void onPageContentLoaded(PageGroup content) {
        // The zoom is set before the page reports itself loaded.
        applyTextSize();
        loadCompleted();
    }

    protected void onPageLoadFailed(Throwable throwable) {
        hideProgressBar();
        // Any other failure is wrapped as INVALID_ARTICLES.
        onContentException(throwable instanceof ContentException ? (ContentException) throwable
                : new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG, throwable));
    }

    /** The article's print button prints as the reader's print action does. */
    protected void printPage(PopupContentObject popupContent) {
        notifyPageAction(Action.ActionName.PRINT_PAGE);
    }

    /** The article's listen button opens the reader's text-to-speech. */
    protected void handleTextToSpeech(PopupContentObject popupContent) {
        notifyPageAction(Action.ActionName.TOGGLE_TTS_DIALOG);
    }

    private void notifyPageAction(Action.ActionName name) {
        Action action = new Action(name, TAG);
        // The page number is added only while a page group is held.
        if (mContent != null) action.addParam(Action.ActionParam.PAGE_NUM, mContent.getPage().getPageNum());
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    @Override
    public View getContentView() {
        return mWebViewFragment == null ? null : mWebViewFragment.getWebView();
    }

    @Override
    public void onDestroyView() {
        // Unregistered here to match the registration in setupViews, so a destroyed view stops
        // getting size changes.
        if (mTextSizePrefs != null) mTextSizePrefs.unregisterOnSharedPreferenceChangeListener(mTextSizeListener);
        super.onDestroyView();
    }

    /** What the article's page calls as "Android": it keeps the text size the page picks. */
    public class TextSizeChangeInterface {
        @JavascriptInterface
        public void onTextSizeChanged(int size) {
            // Any int is stored as given. The write fires the preference listener, which runs on
            // the main thread and applies the new zoom, even though this bridge method runs on
            // another thread. The font adjuster sees the stored step too.
            if (mTextSizePrefs != null) mTextSizePrefs.edit().putInt(FontAdjusterView.PREF_TEXT_SIZE, size).apply();
        }
    }
}
