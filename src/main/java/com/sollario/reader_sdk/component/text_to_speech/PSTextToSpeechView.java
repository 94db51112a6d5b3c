/*
 * A panel that is hidden when created. showTTS sets up the paragraph slider and shows the panel,
 * and the controls report back through the callback. The slider's progress is the zero-based
 * paragraph index, while the label counts from one.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

/**
 * The reader's text-to-speech panel: play/pause, a slider over the article's paragraphs, save or
 * remove the speech, and close. What the reader does with each goes to its callback.
 */
public class PSTextToSpeechView extends FrameLayout {

    public interface ITextToSpeechCallback {
        void togglePlayback(boolean isStartPlaying);

        void onSeekBarChanged(int position);

        void toggleAudioClick();

        void onClose();
    }

    private final TextView mCount;
    private final View mPlay;
    private final View mPause;
    private final android.widget.ImageView mDownload;
    private final SeekBar mSeekBar;
    private ITextToSpeechCallback mCallback;

    public PSTextToSpeechView(Context context) {
        this(context, null);
    }

    public PSTextToSpeechView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout this FrameLayout's child, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.layout_text_to_speech_view, this, true);
        mCount = findViewById(R.id.tvCount);
        mPlay = findViewById(R.id.imgPlay);
        mPause = findViewById(R.id.imgPause);
        mDownload = findViewById(R.id.imgDownload);
        mSeekBar = findViewById(R.id.seekBar);
        TextView close = findViewById(R.id.btnClose);
        close.setOnClickListener(v -> {
            if (mCallback != null) mCallback.onClose();
        });
        // The icon is switched before the callback runs, so the button shows the new state even
        // when no callback is set.
        mPlay.setOnClickListener(v -> {
            showPlaying(true);
            if (mCallback != null) mCallback.togglePlayback(true);
        });
        mPause.setOnClickListener(v -> {
            showPlaying(false);
            if (mCallback != null) mCallback.togglePlayback(false);
        });
        mDownload.setOnClickListener(v -> {
            // The save icon is not changed here; the caller decides and then calls setBookMarked.
            if (mCallback != null) mCallback.toggleAudioClick();
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for drags and for setProgress from code alike, so the label keeps up
                // with both.
                updateCount();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This is called only when the user releases the slider, so a drag makes one seek,
                // and progress set from code never seeks.
                if (mCallback != null) mCallback.onSeekBarChanged(seekBar.getProgress());
            }
        });
        // A translation replaces the layout's text only when it is non-empty, and getInstance may
        // give null.
        PSLanguageTranslations strings = PSLanguageTranslations.getInstance();
        if (strings != null) {
            if (!TextUtils.isEmpty(strings.textToSpeechTitle)) ((TextView) findViewById(R.id.tvTitle)).setText(strings.textToSpeechTitle);
            if (!TextUtils.isEmpty(strings.textToSpeechDescription)) ((TextView) findViewById(R.id.tvDesc)).setText(strings.textToSpeechDescription);
            if (!TextUtils.isEmpty(strings.close)) close.setText(strings.close);
        }
        // The panel starts as GONE, so it takes no space until showTTS is called.
        setVisibility(GONE);
    }

    public void setTextToSpeechCallback(ITextToSpeechCallback callback) {
        mCallback = callback;
    }

    public boolean isHidden() {
        // INVISIBLE also counts as hidden.
        return getVisibility() != VISIBLE;
    }

    /** Opens the panel over that many paragraphs, at the one to play from. */
    public void showTTS(int total, int playIndex) {
        // The maximum is set before the progress, so the progress is not clamped to an older,
        // smaller maximum. For example, total 5 and playIndex 2 give max 4, progress 2 and the
        // label "<word> 3/5"; total 0 gives max 0 and "1/1".
        mSeekBar.setMax(Math.max(total - 1, 0));
        // ProgressBar clamps the progress to the range 0 to max, so an index past the end shows
        // the last paragraph.
        mSeekBar.setProgress(playIndex);
        updateCount();
        setVisibility(VISIBLE);
    }

    public void setBookMarked(boolean bookMarked) {
        // A saved record shows the delete icon and sets the selected state; otherwise the download
        // icon is shown.
        mDownload.setImageResource(bookMarked ? R.drawable.text_to_speech_delete_white : R.drawable.text_to_speech_download_white);
        mDownload.setSelected(bookMarked);
    }

    public void hideView() {
        setVisibility(GONE);
    }

    /** Back to the play button, as before playing. */
    public void resetViews() {
        // This only resets the play and pause buttons; the slider and the callback are left alone.
        showPlaying(false);
    }

    public void onParagraphChange(int index) {
        // This moves the slider and its label without calling onSeekBarChanged.
        mSeekBar.setProgress(index);
    }

    private void showPlaying(boolean playing) {
        // Play and pause are never shown together: exactly one of them is visible.
        mPlay.setVisibility(playing ? GONE : VISIBLE);
        mPause.setVisibility(playing ? VISIBLE : GONE);
    }

    private void updateCount() {
        String word = getContext().getString(R.string.paragraph);
        PSLanguageTranslations strings = PSLanguageTranslations.getInstance();
        // A non-empty translation replaces the app's string resource as the label word.
        if (strings != null && !TextUtils.isEmpty(strings.paragraphs)) word = strings.paragraphs;
        // Both values get +1 because progress and max are zero-based; progress 0 with max 0 reads
        // "1/1".
        mCount.setText(word + " " + (mSeekBar.getProgress() + 1) + "/" + (mSeekBar.getMax() + 1));
    }
}
