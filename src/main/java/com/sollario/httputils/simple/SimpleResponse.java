package com.sollario.httputils.simple;

import java.util.List;

import kotlin.Pair;

/** What a server answered: the status, the body and each header line as (name, value). */
public class SimpleResponse {
    public int mStatusCode;
    public String mContent;
    /**
     * A header sent more than once gives one pair per value; the status line is not among them.
     */
    public List<Pair<String, String>> mHeaders;
}
