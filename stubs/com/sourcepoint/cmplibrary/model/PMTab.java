// Stand-in for the Sourcepoint CMP library (not served): the tab a privacy manager opens on.
package com.sourcepoint.cmplibrary.model;

public enum PMTab {
    PURPOSES
}
