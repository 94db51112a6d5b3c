/*
 * Shows the Sourcepoint consent message or privacy manager and reports to Dart which consent
 * regime applies. onCreate sets the layout, and initCmp reads account, property and
 * privacy-manager ids from the launching intent to build the consent library. onResume then loads
 * either the first-layer message or, in settings-only mode, the privacy manager for the stored
 * consent type. LocalClient receives the library callbacks: it shows and removes the views, and
 * when consent is ready it sends "consentBannerType" to Dart through CMPConsentPlugin and closes
 * the activity through finishConsent.
 */
package com.sollario.feedapp.cmpConsentBanner;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.sollario.feedapp.R;
import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.ActionType;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SpCampaign;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class CMPConsentActivity extends AppCompatActivity {

    private static final String TAG = CMPConsentActivity.class.getSimpleName();
    /**
     * Intent extra keys; the numeric ids are expected as string extras, and loadSettings as a
     * boolean.
     */
    public static final String ACCOUNT_ID = "accountId";
    public static final String PROPERTY_ID = "propertyId";
    public static final String PROPERTY_NAME = "propertyName";
    public static final String PM_ID = "pmId";
    public static final String GDPR_PM_ID = "gdprGroupPMId";
    public static final String CCPA_PM_ID = "ccpaGroupPMId";
    public static final String FLAG_LOAD_SETTINGS = "loadSettings";
    public static final String CONSENT_BANNER_TYPE = "consentBannerType";
    /**
     * Defaults used until initCmp succeeds; consentType stays empty unless the intent or
     * onConsentReady sets it.
     */
    protected int accountId = 0;
    protected int propertyId = 0;
    protected String propertyName = "";
    protected String pmId = "";
    protected String gdprPmId = "";
    protected String ccpaPmId = "";
    protected String consentType = "";
    /**
     * Null whenever initCmp did not build the library, which makes onResume and onDestroy skip all
     * library work.
     */
    protected SpConsentLib spConsentLib=null;
    /**
     * True when the intent asks only for the privacy manager instead of the consent message.
     */
    protected boolean loadSettingsOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setContentView(R.layout.activity_cmp_consent);
            initCmp();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void initCmp(){
        try{
            if(getIntent()!=null ) {
                String accountId = getIntent().getStringExtra(ACCOUNT_ID);
                String propertyId = getIntent().getStringExtra(PROPERTY_ID);
                String pmId = getIntent().getStringExtra(PM_ID);
                String propertyName = getIntent().getStringExtra(PROPERTY_NAME);
                String gdprPmId = getIntent().getStringExtra(GDPR_PM_ID);
                String ccpaPmId = getIntent().getStringExtra(CCPA_PM_ID);
                String consentType = getIntent().getStringExtra(CONSENT_BANNER_TYPE);
                loadSettingsOnly = getIntent().getBooleanExtra(FLAG_LOAD_SETTINGS,false);
                // A missing or empty type keeps the current value, which starts as the empty
                // string.
                if(!TextUtils.isEmpty(consentType)){
                    this.consentType = consentType;
                }
                // If any of the three required extras is missing, the activity finishes at once.
                // Account and property ids must be numeric strings. A non-numeric one throws, and
                // the catch below finishes the activity too.
                if(accountId!=null && propertyId!=null && propertyName!=null){
                    this.accountId = Integer.parseInt(accountId);
                    this.propertyId = Integer.parseInt(propertyId);
                    this.propertyName = propertyName;
                    SpConfig spConfig;
                    // The campaign list depends on which privacy-manager ids arrived. With both
                    // ids, each campaign gets its own; with one, the other campaign is added
                    // without an id; with none, both are added bare. Example: gdprGroupPMId "123"
                    // and no CCPA id give GDPR with "123" plus a plain CCPA campaign.
                    if(!TextUtils.isEmpty(gdprPmId) && !TextUtils.isEmpty(ccpaPmId)){
                        this.gdprPmId = gdprPmId;
                        this.ccpaPmId = ccpaPmId;
                        spConfig = new SpConfigDataBuilder()
                                .addAccountId(Integer.parseInt(accountId))
                                .addPropertyName(propertyName)
                                .addCampaign(new SpCampaign(CampaignType.GDPR,gdprPmId))
                                .addCampaign(new SpCampaign(CampaignType.CCPA,ccpaPmId))
                                .build();
                    }
                    else if(!TextUtils.isEmpty(gdprPmId)){
                        this.gdprPmId = gdprPmId;
                        spConfig = new SpConfigDataBuilder()
                                .addAccountId(Integer.parseInt(accountId))
                                .addPropertyName(propertyName)
                                .addCampaign(new SpCampaign(CampaignType.GDPR,gdprPmId))
                                .addCampaign(CampaignType.CCPA)
                                .build();
                    }
                    else if(!TextUtils.isEmpty(ccpaPmId)){
                        this.ccpaPmId = ccpaPmId;
                        spConfig = new SpConfigDataBuilder()
                                .addAccountId(Integer.parseInt(accountId))
                                .addPropertyName(propertyName)
                                .addCampaign(CampaignType.GDPR)
                                .addCampaign(new SpCampaign(CampaignType.CCPA,ccpaPmId))
                                .build();
                    }
                    else {
                        spConfig = new SpConfigDataBuilder()
                                .addAccountId(Integer.parseInt(accountId))
                                .addPropertyName(propertyName)
                                .addCampaign(CampaignType.CCPA)
                                .addCampaign(CampaignType.GDPR)
                                .build();
                    }

                    // The library is bound to this activity and reports back through a new
                    // LocalClient.
                    this.spConsentLib = FactoryKt.makeConsentLib(spConfig,CMPConsentActivity.this,new LocalClient());

                }
                else
                {
                    finishConsent();
                }
            }else {
                finishConsent();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            finishConsent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Runs on every resume. In normal mode the library loads the consent message. In
            // settings-only mode the stored consentType picks the privacy manager by a
            // case-insensitive match on the enum names. So "gdpr" opens the GDPR manager, and an
            // empty type or "ROW" opens nothing.
            if(this.spConsentLib!=null) {
                if (!loadSettingsOnly) {
                    this.spConsentLib.loadMessage();
                }else {
                    if(consentType.equalsIgnoreCase(ConsentBannerType.CCPA.toString())) {
                        spConsentLib.loadPrivacyManager(ccpaPmId, PMTab.PURPOSES, CampaignType.CCPA, true);
                    }
                    if(consentType.equalsIgnoreCase(ConsentBannerType.GDPR.toString())) {
                        spConsentLib.loadPrivacyManager(gdprPmId, PMTab.PURPOSES, CampaignType.GDPR, true);
                    }
                }
            }
        }
        catch (Throwable ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try
        {
            // Disposed only if initCmp created it; the library was built with this activity, so it
            // is released here.
            if(this.spConsentLib!=null) {
                this.spConsentLib.dispose();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns RESULT_CANCELED with an empty intent, whether consent was collected or setup
     * failed. The consent type reaches Dart only through the channel call in onConsentReady.
     */
    protected void finishConsent() {
        try {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Inner class, so its callbacks read and write the activity's consentType, loadSettingsOnly
     * and spConsentLib.
     */
    class LocalClient implements SpClient
    {
        @Override
        public void onSpFinished(@NonNull SPConsents spConsents) {

        }

        @Override
        public void onConsentReady(@NonNull SPConsents spConsents) {
            try {
                // CCPA is checked first, so if both regimes apply the result is CCPA; if neither
                // applies it is ROW. The result also replaces the field that onResume reads.
                if(spConsents.getCcpa().getConsent().getApplies()){
                    consentType = ConsentBannerType.CCPA.toString();
                }else if(spConsents.getGdpr().getConsent().getApplies()){
                    consentType = ConsentBannerType.GDPR.toString();
                }else {
                    consentType = ConsentBannerType.ROW.toString();
                }

                HashMap<String, String> consentParams = new HashMap<>();
                consentParams.put("consentType", consentType);
                // Dart receives a map such as {consentType: "GDPR"}, and then the activity closes.
                CMPConsentPlugin.invokeFlutterMethod("consentBannerType",consentParams);
                finishConsent();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageReady(@NonNull JSONObject jsonObject) {

        }

        @Override
        public void onError(@NonNull Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onNoIntentActivitiesFound(@NonNull String s) {

        }

        @NonNull
        @Override
        public ConsentAction onAction(@NonNull View view, @NonNull ConsentAction consentAction) {
            // The action is returned unchanged, so the library carries it out as usual. Accept-all
            // only logs. Dismissing the privacy manager closes the activity only in settings-only
            // mode.
            try {
                Log.w(TAG, "ConsentAction: " + consentAction.getActionType());
                ActionType actionType = consentAction.getActionType();
                if (actionType == ActionType.ACCEPT_ALL) {
                    Log.w(TAG, "User has given consent");
                }
                else if(actionType == ActionType.PM_DISMISS && loadSettingsOnly) {
                    finishConsent();
                }
            }
            catch (Throwable e) {e.printStackTrace(); }
            return consentAction;
        }

        @Override
        public void onUIFinished(@NonNull View view) {
            // The library removes each finished view here and shows each built view in onUIReady.
            try {spConsentLib.removeView(view); } catch (Throwable e) {e.printStackTrace(); }
        }

        @Override
        public void onUIReady(@NonNull View view) {
            try {spConsentLib.showView(view); } catch (Throwable e) {e.printStackTrace(); }
        }

        @Override
        public void onNativeMessageReady(@NonNull MessageStructure messageStructure, @NonNull NativeMessageController nativeMessageController) {

        }
    }


    enum ConsentBannerType{
        /**
         * The names also serve as the strings sent to Dart and matched in onResume.
         */
        CCPA,GDPR,ROW
    }
}
