/*
 * Shows a slider whose position is saved under one preference key each time it moves and is
 * restored when the view is built. The panel starts hidden, and its own show and hide methods
 * switch it.
 */
package com.sollario.reader_sdk.component.fontadjuster;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

/**
 * The text size panel: a slider over the article text sizes, whose choice is kept in the
 * "font_adjuster" preferences for the article pages to read.
 */
public class FontAdjusterView extends FrameLayout {
    public static final String PREFS = "font_adjuster";
    public static final String PREF_TEXT_SIZE = "text_size";

    public FontAdjusterView(Context context) {
        this(context, null);
    }

    public FontAdjusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching the layout to this view lets the findViewById calls below find the slider and
        // the title.
        LayoutInflater.from(context).inflate(R.layout.view_font_adjuster, this, true);
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SeekBar seekBar = findViewById(R.id.font_adjuster_seekbar);
        // Restores the saved size, or keeps the slider's layout default when none is saved. This
        // runs before the listener is set, so restoring writes nothing back.
        seekBar.setProgress(prefs.getInt(PREF_TEXT_SIZE, seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Saves on every change, including changes not made by the user; apply writes in
                // the background.
                prefs.edit().putInt(PREF_TEXT_SIZE, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        PSLanguageTranslations strings = PSLanguageTranslations.getInstance();
        // The translated title replaces the layout's text only when it exists and is not empty.
        if (strings != null && !TextUtils.isEmpty(strings.textSizeTitle)) {
            ((TextView) findViewById(R.id.font_adjuster_title)).setText(strings.textSizeTitle);
        }
        setVisibility(GONE);
    }

    public boolean isHidden() {
        // INVISIBLE counts as hidden, as well as GONE.
        return getVisibility() != VISIBLE;
    }

    public void showFontAdjuster() {
        setVisibility(VISIBLE);
    }

    public void hideFontAdjuster() {
        setVisibility(GONE);
    }
}
