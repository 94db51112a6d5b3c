// Stand-in for the Sourcepoint CMP library (not served): a campaign with its privacy manager id.
package com.sourcepoint.cmplibrary.model.exposed;

import com.sourcepoint.cmplibrary.exception.CampaignType;

public final class SpCampaign {
    public final CampaignType campaignType;
    public final String pmId;

    public SpCampaign(CampaignType campaignType, String pmId) {
        this.campaignType = campaignType;
        this.pmId = pmId;
    }
}
