/*
 * Posts form fields to a url through SimplePoster and reduces the answer to two outcomes: the body
 * text for status 200, or cancelled for any other status and for a request that did not finish.
 * Each execute builds and sends a fresh post with the same url, fields and listener.
 */
package com.sollario.subscriptionsdk.managers.login;

import com.sollario.httputils.simple.SimpleHttp;
import com.sollario.httputils.simple.SimplePoster;
import com.sollario.httputils.simple.SimpleResponse;

import java.util.HashMap;

/** Posts a login form to a subscription server; its listener gets the answer, or cancelled for no answer or an error status. */
public class PS_LoginPoster {

    public interface HttpRetrieverListener {
        void finished(String result);

        void cancelled();
    }

    protected final String mUrl;
    protected final HashMap<String, String> mFields;
    protected final HttpRetrieverListener mListener;

    public PS_LoginPoster(String url, HashMap<String, String> fields, HttpRetrieverListener listener) {
        mUrl = url;
        mFields = fields;
        mListener = listener;
    }

    public void execute() {
        SimplePoster poster = new SimplePoster();
        poster.mUrl = mUrl;
        poster.mFormContent = mFields;
        poster.mListener = new SimpleHttp.HttpResponseListener() {
            @Override
            public void finished(SimpleResponse response) {
                // Only exactly 200 counts as an answer; other success codes such as 204 are
                // reported as cancelled, and their body is dropped.
                if (response.mStatusCode == 200) {
                    mListener.finished(response.mContent);
                } else {
                    mListener.cancelled();
                }
            }

            @Override
            public void cancelled() {
                mListener.cancelled();
            }
        };
        poster.execute();
    }
}
