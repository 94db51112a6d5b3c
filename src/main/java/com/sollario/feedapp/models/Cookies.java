/*
 * Holds one cookie as read from JSON. Every attribute is a String, including maxAge and secure, so
 * any conversion to numbers or booleans happens wherever the values are used.
 */
package com.sollario.feedapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cookies implements Serializable {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("value")
    @Expose
    public String value;
    @SerializedName("domain")
    @Expose
    public String domain;
    @SerializedName("path")
    @Expose
    public String path;
    @SerializedName("maxAge")
    @Expose
    public String maxAge;
    @SerializedName("expires")
    @Expose
    public String expires;
    @SerializedName("secure")
    @Expose
    public String secure;
    @SerializedName("sameSite")
    @Expose
    public String sameSite;
}
