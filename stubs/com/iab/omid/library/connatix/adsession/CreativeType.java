// Stand-in for the IAB Open Measurement SDK, Connatix partner build (not served): the values the
// player uses.
package com.iab.omid.library.connatix.adsession;

public enum CreativeType {
    DEFINED_BY_JAVASCRIPT
}
