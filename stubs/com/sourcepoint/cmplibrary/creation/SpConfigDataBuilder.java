// Stand-in for the Sourcepoint CMP library (not served): builds the SpConfig.
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.exposed.SpCampaign;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpConfigDataBuilder {
    private int accountId;
    private String propertyName;
    private final Map<CampaignType, String> campaigns = new LinkedHashMap<>();

    public SpConfigDataBuilder addAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    public SpConfigDataBuilder addPropertyName(String propertyName) {
        this.propertyName = propertyName;
        return this;
    }

    public SpConfigDataBuilder addCampaign(SpCampaign campaign) {
        campaigns.put(campaign.campaignType, campaign.pmId);
        return this;
    }

    public SpConfigDataBuilder addCampaign(CampaignType campaignType) {
        campaigns.put(campaignType, null);
        return this;
    }

    public SpConfig build() {
        return new SpConfig(accountId, propertyName, campaigns);
    }
}
