// Stand-in for the Sourcepoint CMP library (not served): the account, property and campaigns the
// library runs for.
package com.sourcepoint.cmplibrary.model.exposed;

import com.sourcepoint.cmplibrary.exception.CampaignType;

import java.util.Map;

public final class SpConfig {
    public final int accountId;
    public final String propertyName;
    /** Each campaign with its privacy manager id (null when none was given). */
    public final Map<CampaignType, String> campaigns;

    public SpConfig(int accountId, String propertyName, Map<CampaignType, String> campaigns) {
        this.accountId = accountId;
        this.propertyName = propertyName;
        this.campaigns = campaigns;
    }
}
