/*
 * Wraps a Volley request whose delivered result is a Cache.Entry rather than the raw response
 * bytes. The constructors store the URL, listeners, optional cookies and optional extra headers.
 * Volley then calls getHeaders when sending, parseNetworkResponse on a worker thread (which builds
 * mCacheEntry and stamps fixed expiry times), and finally deliverResponse or deliverError.
 * mCacheEntry is the state shared between parsing and delivery, so delivery relies on parsing
 * having run first for the same request. A skip-cache flag and a custom tag can be attached and
 * read back as an array.
 */
package com.sollario.downloads.cache;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.utilities.Consts;
import com.sollario.utilities.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class CacheEntryRequest extends Request<byte[]> {

    private String mUrl;
    private CacheEntrySuccessListener mSuccess;
    private CacheEntryFailureListener mFailure;
    /**
     * Set in parseNetworkResponse and read in deliverResponse; null until a response has been
     * parsed.
     */
    private Cache.Entry mCacheEntry;
    private boolean mAddHeaders;
    /**
     * Sent as the "Cookies" header, but only when mAddHeaders is true and the value is non-empty.
     */
    private String mCookies;
    /**
     * The constructor at 53 leaves this as the empty default, while the headersMap constructor
     * replaces it with the caller's map, which may be null; getHeaders checks for that.
     */
    HashMap<String, String> headersMap = new HashMap<String, String>();
    private Priority mPriority = Priority.NORMAL;
    /**
     * Only stored and returned through the package items; no other code here reads it.
     */
    private boolean mSkipCacheCheck;
    private String mCustomTag;


    /**
     * Delegates through the cookies constructor with null cookies, so headersMap stays the empty
     * default map.
     */
    public CacheEntryRequest(String url, boolean addHeaders, CacheEntrySuccessListener success,
                             CacheEntryFailureListener failure) {
        this(Method.GET, url, addHeaders, null, success, failure);
    }

    public CacheEntryRequest(String url, boolean addHeaders, String appendCookies,
                             CacheEntrySuccessListener success,
                             CacheEntryFailureListener failure) {
        this(Method.GET, url, addHeaders, appendCookies, success, failure);
    }

    public CacheEntryRequest(String url, boolean addHeaders,HashMap<String, String> headersMap, String appendCookies,
                             CacheEntrySuccessListener success,
                             CacheEntryFailureListener failure) {
        this(Method.GET, url, addHeaders, headersMap, appendCookies, success, failure);
    }


    public CacheEntryRequest(int method, String url, boolean addHeaders, String cookies,
                             CacheEntrySuccessListener success,
                             CacheEntryFailureListener failure) {
        // The failure listener is also handed to Volley as its ErrorListener, but deliverError
        // below is overridden and calls onErrorSFResponse, not onErrorResponse.
        super(method, url, failure);
        this.mUrl = url;
        this.mAddHeaders = addHeaders;
        this.mSuccess = success;
        this.mFailure = failure;
        this.mCookies=cookies;
    }

    public CacheEntryRequest(int method, String url, boolean addHeaders,HashMap<String, String> headersMap, String appendCookies,
                             CacheEntrySuccessListener success,
                             CacheEntryFailureListener failure) {
        super(method, url, failure);
        this.mUrl = url;
        this.mAddHeaders = addHeaders;
        this.mSuccess = success;
        this.mFailure = failure;
        this.mCookies=appendCookies;
        this.headersMap = headersMap;
    }

    /**
     * With mAddHeaders false, Volley's default headers are used. Otherwise a new map is built and
     * headersMap is merged last, so caller entries win on the same key: headersMap
     * {"feed-version":"4.0"} sends 4.0.
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (!mAddHeaders)
            return super.getHeaders();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("feed-version", "3.0");
        headers.put("Device-Type", RequestQueueSingleton.DEVICE_TYPE);

        if(!TextUtils.isEmpty(mCookies)) {
            headers.put("Cookies",mCookies);
        }

        if(headersMap != null)
            headers.putAll(headersMap);

        return headers;

    }

    @Override
    protected void deliverResponse(byte[] data) {
        if (mSuccess != null)
            mSuccess.onSuccess(mUrl, mCacheEntry);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (Consts.isDebug) {
            Log.e("Simon", "Network error");
            volleyError.printStackTrace();
        }

        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try {
            //Ensure this is processing on a background thread always
            ThreadUtils.checkForUiThread();

            // parseCacheHeaders returns null when Cache-Control forbids caching (no-cache or
            // no-store), which leads to the fallback below.
            Response<byte[]> theResponse = Response.success(response.data,
                    HttpHeaderParser.parseCacheHeaders(response));

            mCacheEntry = theResponse.cacheEntry;
            // The fallback entry goes only to the success listener. theResponse.cacheEntry stays
            // null, so Volley does not store this response.
            if (mCacheEntry == null) {
                mCacheEntry = new Cache.Entry();
                mCacheEntry.data = response.data;
                mCacheEntry.responseHeaders = response.headers;

                if (response.headers != null)
                    mCacheEntry.etag = response.headers.get("ETag");
            }
            // Overrides any server expiry. The soft TTL is now plus 1,800,000 ms (30 minutes) and
            // the hard TTL is now plus 604,800,000 ms. When the entry came from parseCacheHeaders
            // it is the same object as theResponse.cacheEntry, so these times also go into
            // Volley's cache.
            mCacheEntry.softTtl=System.currentTimeMillis()+(30 * 60 * 1000);
            mCacheEntry.ttl=System.currentTimeMillis()+(60 * 60 * 24 * 7 * 1000); //A Week

            return theResponse;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (Consts.isDebug) {
            Log.e("Simon", "Error detected");
            error.printStackTrace();
        }

        if(mFailure != null) {
            // Passes this request along with the URL, so the listener can read its cookies,
            // listeners and package items.
            mFailure.onErrorSFResponse(getUrl(),this,error);
        }
    }

    /**
     * The entry may be the header-less fallback built in parseNetworkResponse.
     */
    public interface CacheEntrySuccessListener {
        public void onSuccess(String url, Cache.Entry cachEntry);
    }

    /**
     * Extends ErrorListener so an instance can be passed to the Volley base constructor.
     */
    public interface CacheEntryFailureListener extends Response.ErrorListener {
        public void onErrorSFResponse(String url,CacheEntryRequest request,VolleyError error);
        @Override
        public void onErrorResponse(VolleyError error);
    }

    /**
     * Volley orders its queue by this value, so setPriority should be called before the request is
     * added.
     */
    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    public String getCookies(){
        return mCookies;
    }

    public CacheEntrySuccessListener getSuccessListener() {
        return mSuccess;
    }

    public CacheEntryFailureListener getFailureListener() {
        return mFailure;
    }

    public boolean shouldAddHeaders(){
        return mAddHeaders;
    }

    public void setPackageItems(boolean skipCacheCheck,
                                String customTag)
    {
        this.mSkipCacheCheck=skipCacheCheck;
        this.mCustomTag=customTag;
    }

    /**
     * The array order is the contract for readers: [0] skipCacheCheck, [1] addHeaders, [2]
     * customTag. Both booleans are autoboxed.
     */
    public Object[] getPackageItems()
    {
        Object[] dataPack=null;
        try{
            dataPack=new Object[3];

            dataPack[0]=mSkipCacheCheck;
            dataPack[1]=mAddHeaders;
            dataPack[2]=mCustomTag;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return dataPack;
    }


}
