// Stand-in for the Sourcepoint CMP library (not served): the legislations a property can run a
// campaign for.
package com.sourcepoint.cmplibrary.exception;

public enum CampaignType {
    GDPR, CCPA
}
