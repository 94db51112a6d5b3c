package com.sollario.httputils.simple;

/** A GET request. */
public class SimpleGetter extends SimpleHttp {
}
