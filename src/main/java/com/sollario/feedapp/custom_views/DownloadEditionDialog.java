/*
 * A frame-layout view that asks whether an edition should be downloaded. It inflates its layout
 * and then takes its texts and fonts from the reader SDK's translation and styling singletons
 * wherever those hold values. Tapping yes or no sends the edition id, the choice and the
 * remember-switch state over ReaderPluginLauncher's static channel as "downloadOnReadChanged". It
 * then hides itself and clears the launcher's static show flag. setEditionGuid should be called
 * before either tap, or the map carries null as the id.
 */
package com.sollario.feedapp.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sollario.feedapp.R;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

import java.util.HashMap;
import java.util.Map;

public class DownloadEditionDialog extends FrameLayout {

    private Context mContext;
    private View rootView;

    private TextView tvTitle;
    private TextView tvDesc;

    // Buttons
    private TextView tvYes;
    private TextView tvNo;
    private TextView tvRememberDecision;
    private SwitchCompat switchButton;

    private String editionGuid;
    /**
     * Only the yes and no listeners set this, each just before sending, so the false default is
     * never what gets sent.
     */
    private boolean shouldDownload = false;
    /**
     * Starts true, so a user who never touches the switch is reported as wanting the decision
     * remembered; it changes only when the switch fires a checked-state change.
     */
    private boolean shouldRemember = true;

    public DownloadEditionDialog(Context context) {
        super(context);
        init(context);
    }

    public DownloadEditionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadEditionDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DownloadEditionDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        initView();
    }

    public void setEditionGuid(String editionGuid) {
        this.editionGuid = editionGuid;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot false lets the layout get layout params from this parent
        // without being attached; it is added explicitly at the end of initView.
        rootView = inflater.inflate(R.layout.layout_custom_download_view, this, false);

        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvDesc = rootView.findViewById(R.id.tvDesc);
        tvYes = rootView.findViewById(R.id.tvYes);
        tvNo = rootView.findViewById(R.id.tvNo);
        tvRememberDecision = rootView.findViewById(R.id.tvRememberDecision);
        switchButton = rootView.findViewById(R.id.switchButton);

        tvYes.setOnClickListener((view) -> {
            shouldDownload = true;
            flutterChannelCallback();
        });
        tvNo.setOnClickListener((view) -> {
            shouldDownload = false;
            flutterChannelCallback();
        });
        switchButton.setOnCheckedChangeListener((compoundButton, tempShouldRemember) -> {
            shouldRemember = tempShouldRemember;
        });

        // Translations and fonts run after all findViewById lookups because both write into those
        // fields.
        setupLanguageTranslations();
        applyFonts();
        // The inflated view has no parent yet, so getRootView returns rootView itself.
        addView(rootView.getRootView());
    }

    private void applyFonts() {
        try {
            ReaderManager readerManager = ReaderManagerInstance.getInstance();
            // Each step of the chain is checked, so a missing manager, styling manager or font
            // leaves the layout's default typeface; any other exception is printed and ignored.
            if (readerManager != null && readerManager.getStylingManager() != null && readerManager.getStylingManager().getPrimaryFont() != null) {
                Typeface typeface = readerManager.getStylingManager().getPrimaryFont();
                tvTitle.setTypeface(typeface);
                tvDesc.setTypeface(typeface);
                tvYes.setTypeface(typeface);
                tvNo.setTypeface(typeface);
                tvRememberDecision.setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupLanguageTranslations() {
        PSLanguageTranslations psLanguageTranslations = PSLanguageTranslations.getInstance();
        if (psLanguageTranslations != null) {
            // A null or empty translation keeps the text from the layout, so only the strings that
            // are set get replaced.
            if (!TextUtils.isEmpty(psLanguageTranslations.downloadEditionTitle)) {
                tvTitle.setText(psLanguageTranslations.downloadEditionTitle);
            }
            if (!TextUtils.isEmpty(psLanguageTranslations.downloadEditionDesc)) {
                tvDesc.setText(psLanguageTranslations.downloadEditionDesc);
            }
            if (!TextUtils.isEmpty(psLanguageTranslations.yesPlease)) {
                tvYes.setText(psLanguageTranslations.yesPlease);
            }
            if (!TextUtils.isEmpty(psLanguageTranslations.noThanks)) {
                tvNo.setText(psLanguageTranslations.noThanks);
            }
            if (!TextUtils.isEmpty(psLanguageTranslations.rememberDecision)) {
                tvRememberDecision.setText(psLanguageTranslations.rememberDecision);
            }
        }
    }

    private void flutterChannelCallback() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("editionGuid", editionGuid);
        arguments.put("shouldDownloadOnRead", shouldDownload);
        arguments.put("shouldRemember", shouldRemember);

        // The Dart side receives the keys editionGuid, shouldDownloadOnRead and shouldRemember;
        // the two flags are Boolean values.
        ReaderPluginLauncher.channel.invokeMethod("downloadOnReadChanged", arguments);

        setVisibility(View.GONE);
        // Hiding and clearing the launcher's static flag come after the send, so one tap both
        // answers and dismisses the dialog.
        ReaderPluginLauncher.shouldShowDownloadOnReadDialogue = false;
    }
}
