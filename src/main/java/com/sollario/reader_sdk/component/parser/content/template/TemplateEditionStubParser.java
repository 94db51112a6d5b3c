/*
 * Builds a TemplateEdition from one edition JSON object, copying its flags and identifiers and
 * deriving an image URL from the edition guid and cache value. The publication guid, file name,
 * content directory and a fallback URL come from the constructor or from extras read in
 * readExtras, and parse consumes them, so extras must be read before parsing to take effect.
 * Timestamps go through parseDate, which tries three patterns in turn. The publication date
 * becomes both a display string and epoch milliseconds. Any exception during parsing is reported
 * through ReaderManager and yields null.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import android.text.TextUtils;
import android.util.Log;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.util.PSUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TemplateEditionStubParser extends BasicParser<TemplateEdition> {

    private static final String TAG = "TemplateEditionStubParser";

    /**
     * Set by the one-argument constructor and replaced by the pub_guid extra when that key is
     * present.
     */
    protected String mPublicationGuid;
    protected String mFilename;
    protected String mContentDir;
    /**
     * Filled only from the url extra; used only when the parsed edition has no URL of its own.
     */
    protected String editionUrl;

    protected SimpleDateFormat mLastModifiedFormatter;
    protected SimpleDateFormat mFallbackLastModifiedFormatter;
    protected SimpleDateFormat mEditionDateFormatter;

    public TemplateEditionStubParser(){
        init();
    }

    public TemplateEditionStubParser(String publicationGuid){
        mPublicationGuid = publicationGuid;
        init();
    }

    /**
     * Both last-modified formatters are pinned to GMT so the literal Z suffix is read as UTC; if
     * construction throws, the error is reported and any formatter not yet created stays null.
     */
    protected void init(){
        try {
            mLastModifiedFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            mLastModifiedFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            mFallbackLastModifiedFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            mFallbackLastModifiedFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Uses the device's default locale and time zone, so the display text (full weekday
            // and month names) varies with device settings.
            mEditionDateFormatter = new SimpleDateFormat("EEEE MMMM d yyyy");
        } catch (Throwable t){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION,TAG,t));
        }
    }

    @Override
    public TemplateEdition parse(Object data) {
        return parse(data, -1);
    }

    @Override
    public TemplateEdition parse(Object data, int pos) {
        // The JSON root is read from mRootJson after the base call; when it is null the method
        // returns null without building anything.
        super.parse(data, pos);

        try {
            if (mRootJson != null) {

                // Parse Edition
                mResult = new TemplateEdition();
                mResult.setCache(mRootJson.optString("cache"));
                // The publication id comes from this parser's state, not from the JSON, so it
                // reflects the constructor argument or the pub_guid extra.
                mResult.setPublicationId(mPublicationGuid);
                mResult.setEditionGuid(mRootJson.optString("editionguid"));
                mResult.setFlow(mRootJson.optString("flow"));
                mResult.setApplicationGuid(mRootJson.optString("applicationguid"));
                mResult.setArticleMode(mRootJson.optString("articlemode"));
                mResult.setDateMode(mRootJson.optString("datemode"));
                mResult.setPageType("template");
                // Built from the edition guid and cache already set above, so those two setters
                // must run before this line.
                mResult.setImage("https://image.feededition.sollario.com/editions/" + mResult.getEditionGuid() + "/page/1/image?cache=" + mResult.getCache());
                mResult.setEditionGuid(mRootJson.optString("editionguid"));
                mResult.setName(PSUtils.verify(mRootJson.optString("name")));
                mResult.setLive(mRootJson.optBoolean("islive"));
                mResult.setFinishedProcessing(mRootJson.optBoolean("finishedprocessing"));
                mResult.setSilentPushSent(mRootJson.optBoolean("silentpushsent"));
                mResult.setFileName(mFilename);
                mResult.setContentDir(mContentDir);

                // Parse last modified date
                String lastModified = mRootJson.optString("lastupdated");
                // The raw string is stored even when it cannot be parsed; the numeric timestamp is
                // set only on success.
                mResult.setLastModifiedString(lastModified);
                Date lastModifiedDate = parseDate(lastModified);
                if(lastModifiedDate != null){
                    mResult.setLastModified(lastModifiedDate.getTime());
                }

                // Parse last processed date
                String lastProcessed = mRootJson.optString("lastprocessed");
                Date lastProcessedDate = parseDate(lastProcessed);
                if(lastProcessedDate != null) {
                    mResult.setLastProcessed(lastProcessedDate.getTime());
                }

                // Parse edition date and epoch version
                String pubDate = mRootJson.optString("pubdate");
                Date pubDateObject = parseDate(pubDate);
                if(pubDateObject != null) {
                    // An unparsable or missing pubdate leaves both the display date and the epoch
                    // value unset.
                    mResult.setDate(mEditionDateFormatter.format(pubDateObject));
                    mResult.setEpochPubDate(pubDateObject.getTime());
                }

                // The JSON is not read for a URL here, so the edition URL is taken from the url
                // extra whenever that extra is non-empty.
                if(TextUtils.isEmpty(mResult.getUrl())){
                    if(!(TextUtils.isEmpty(editionUrl))){
                        mResult.setUrl(editionUrl);
                    }
                }

                return mResult;

            } else {
                return null;
            }
        } catch (Exception e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            return null;
        }
    }

    /**
     * Returns null for an empty string, otherwise tries the seconds-only UTC pattern, then the
     * milliseconds UTC pattern, then a day/month/year 12-hour pattern with an AM/PM marker; a
     * value ending in ".123Z" fails the first pattern at the dot and succeeds with the second. If
     * all three fail, a warning is logged and null is returned.
     */
    public Date parseDate(final String dateString) {
        try {
            SimpleDateFormat sdf = null;
            Date date = null;
            if (TextUtils.isEmpty(dateString)) {
                return null;
            }

            try {
                sdf = mLastModifiedFormatter;
                date = sdf.parse(dateString);
            } catch (final ParseException e) {
                try {
                    sdf = mFallbackLastModifiedFormatter;
                    date = sdf.parse(dateString);
                } catch (final ParseException bpe) {
                    // Created per call with the default locale and time zone, unlike the two
                    // shared GMT formatters.
                    sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    try {
                        date = sdf.parse(dateString);
                    } catch (final ParseException ofe) {
                        Log.w(TAG,"Error - Unable to parse ["+dateString+"]");
                    }
                }
            }
            return date;

        } catch(Throwable t){
            throw t;
        }
    }

    @Override
    public void readExtras(){
        super.readExtras();
        if(mExtras != null){
            if(mExtras.containsKey("url")){
                this.editionUrl = mExtras.getString("url");
            }
            if(mExtras.containsKey("pub_guid")){
                mPublicationGuid = mExtras.getString("pub_guid");
            }
            if(mExtras.containsKey("filename")){
                mFilename = mExtras.getString("filename");
            }
            if(mExtras.containsKey("content_dir")){
                mContentDir = mExtras.getString("content_dir");
            }
        }
    }
}
