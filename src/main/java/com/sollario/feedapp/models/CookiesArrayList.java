/*
 * A concrete subclass of ArrayList<Cookies>, so the element type stays available at runtime to
 * reflection-based parsers such as Gson.
 */
package com.sollario.feedapp.models;

import java.util.ArrayList;

public class CookiesArrayList extends ArrayList<Cookies> {
}
