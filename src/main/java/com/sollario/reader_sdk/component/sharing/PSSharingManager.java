package com.sollario.reader_sdk.component.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.utilities.R;

/**
 * Shares a page or an article through the system's share sheet. With URL masking on, the link's
 * host is replaced by the mask, so readers are sent to the publisher's own address.
 */
public class PSSharingManager extends BaseManager {
    /**
     * The "PS_" prefix is kept apart so every manager's tag starts the same way.
     */
    private static final String TAG = "PS_" + "PSSharingManager";

    private boolean mUrlMasking;
    private String mUrlMask;

    public PSSharingManager(IReaderManager readerManager) {
        super(readerManager);
    }

    public void enableUrlMasking(boolean enable) {
        mUrlMasking = enable;
    }

    public void setUrlMask(String urlMask) {
        mUrlMask = urlMask;
    }

    private String maskUrl(String url) {
        // Masking applies only when it is on and both the mask and the url are non-empty;
        // otherwise the url is shared unchanged.
        if (!mUrlMasking || TextUtils.isEmpty(mUrlMask) || TextUtils.isEmpty(url)) return url;
        Uri uri = Uri.parse(url);
        // A relative url, or one without a host, has no authority to replace, so it is shared as
        // given.
        if (uri.getAuthority() == null) return url;
        // Host and port are replaced together and scheme, path, query and fragment are kept. The
        // mask is set as an already encoded authority.
        return uri.buildUpon().encodedAuthority(mUrlMask).build().toString();
    }

    /**
     * The anchor is the view the share started from; the system sheet doesn't need it.
     */
    public void share(Activity activity, String title, String text, String url, View anchor) {
        try {
            String link = maskUrl(url);
            StringBuilder body = new StringBuilder();
            if (!TextUtils.isEmpty(text)) body.append(text);
            // The link goes on its own line after the text; with no text, the body is just the
            // link.
            if (!TextUtils.isEmpty(link)) body.append(body.length() > 0 ? "\n" : "").append(link);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.intentChooser_shareVia)));
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }
}
