/*
 * A frame-layout text-to-speech control panel that inflates its controls and forwards user actions
 * to an ITextToSpeechCallback. It also registers itself on TextToSpeechSDKLauncher's static
 * channel so that Dart can drive the seekbar and the play button. The seekbar is zero-based and
 * the paragraph label is one-based: a max of N from Dart becomes a seekbar max of N-1, and the
 * label shows progress+1 out of max+1. Play and pause are two image views whose visibility is
 * swapped. setTextToSpeechCallback must be called before any button is tapped or the seekbar is
 * released, because the listeners call it directly. Most setup and handler code catches Throwable
 * and only prints it, so a failure leaves the view partly set up rather than crashing.
 */
package com.sollario.feedapp.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.sollario.feedapp.R;
import com.sollario.feedapp.TextToSpeechSDKLauncher;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class TextToSpeechView extends FrameLayout implements MethodChannel.MethodCallHandler {

    private Context mContext;
    private View rootView;

    private TextView tvTitle;
    private TextView tvDesc, tvCount;

    // Buttons
    private TextView btnClose;
    private AppCompatImageView imgPlay;
    private AppCompatImageView imgDownload;
    private AppCompatImageView imgPause;
    private AppCompatSeekBar seekBar;

    private boolean isBookMarked;
    /**
     * Set through setTextToSpeechCallback; the close, play, pause and download buttons, seekbar
     * release and pauseTTS all call it.
     */
    private ITextToSpeechCallback textToSpeechCallback;

    public TextToSpeechView(Context context) {
        super(context);
        init(context);
    }

    public TextToSpeechView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextToSpeechView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        try {
            // setMethodCallHandler replaces any previous handler on the shared channel, so the
            // most recently constructed view receives the calls; if the channel is null at
            // construction, this view never receives calls.
            if (TextToSpeechSDKLauncher.channel != null) {
                TextToSpeechSDKLauncher.channel.setMethodCallHandler(this);
            }
            initView();
            // setupSeekBar and the translations must follow initView, since they read seekBar,
            // tvCount and the text views it fills in.
            setupSeekBar();
            setUpLanguageTranslations();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

        private void initView() {
            try {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    rootView = inflater.inflate(R.layout.layout_text_to_speech_view, this, false);

                    if (rootView != null) {
                        tvTitle = rootView.findViewById(R.id.tvTitle);
                        tvDesc = rootView.findViewById(R.id.tvDesc);
                        tvCount = rootView.findViewById(R.id.tvCount);

                        btnClose = rootView.findViewById(R.id.btnClose);
                        imgPlay = rootView.findViewById(R.id.imgPlay);
                        imgDownload = rootView.findViewById(R.id.imgDownload);
                        imgPause = rootView.findViewById(R.id.imgPause);
                        // This id comes from the reader SDK's R class rather than the app's. If
                        // the layout does not use it, seekBar is null and setupSeekBar's catch
                        // swallows the resulting exception.
                        seekBar = rootView.findViewById(com.sollario.psreadersdk.R.id.seekBar);

                        btnClose.setOnClickListener((view) -> {
                            textToSpeechCallback.onClose();
                        });
                        imgPlay.setOnClickListener((view) -> {
                            // The visible button is swapped before the callback runs, so the panel
                            // shows pause while playing and play while stopped, whatever the
                            // callback does.
                            imgPlay.setVisibility(View.GONE);
                            imgPause.setVisibility(View.VISIBLE);
                            textToSpeechCallback.togglePlayback(true);
                        });
                        imgPause.setOnClickListener((view) -> {
                            imgPause.setVisibility(View.GONE);
                            imgPlay.setVisibility(View.VISIBLE);
                            textToSpeechCallback.togglePlayback(false);
                        });
                        imgDownload.setOnClickListener((view) -> {
                            textToSpeechCallback.onBookmarkClicked();
                        });
                        // rootView has no parent yet, so getRootView returns rootView itself.
                        addView(rootView.getRootView());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

    }

    private void setUpLanguageTranslations() {
        PSLanguageTranslations psLanguageTranslations = PSLanguageTranslations.getInstance();
        if (psLanguageTranslations != null) {
            if (!TextUtils.isEmpty(psLanguageTranslations.textToSpeechTitle)) {
                tvTitle.setText(psLanguageTranslations.textToSpeechTitle);
            }
            if (!TextUtils.isEmpty(psLanguageTranslations.textToSpeechDescription)) {
                tvDesc.setText(psLanguageTranslations.textToSpeechDescription);
            }
            if (!TextUtils.isEmpty(psLanguageTranslations.close)) {
                btnClose.setText(psLanguageTranslations.close);
            }
        }
    }

    private void setupSeekBar() {
        try {
            // Shows the starting label; for example, progress 0 with max 9 displays "1/10" after
            // the paragraph text.
            updateParagraphLabel(seekBar.getProgress() + 1, seekBar.getMax() + 1);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This also fires for setProgress calls made from onMethodCall, so the label
                    // follows Dart updates as well as drags.
                    TextToSpeechView.this.updateParagraphLabel(seekBar.getProgress() + 1, seekBar.getMax() + 1);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The zero-based position is reported only when the drag ends, not for every
                    // step while dragging.
                    textToSpeechCallback.onSeekBarChanged(seekBar.getProgress());
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Writes the label from the app's string resource first, then overwrites it if a paragraphs
     * translation exists. The content description is overwritten only when "of" is also
     * translated, and that text is inserted without added spaces. For example, paragraphs
     * "Paragraph" with of " of ", progress 3 and max 10 gives "Paragraph 3 of 10".
     */
    private void updateParagraphLabel(int progress, int maxSize) {
        try {
            tvCount.setText(mContext.getString(R.string.paragraph) + " " + progress + "/" + maxSize);
            tvCount.setContentDescription(mContext.getString(R.string.paragraph) + " " + progress + " of " + maxSize);

            final PSLanguageTranslations psLanguageTranslations = PSLanguageTranslations.getInstance();
            if (psLanguageTranslations != null && !TextUtils.isEmpty(psLanguageTranslations.paragraphs)) {
                tvCount.setText(psLanguageTranslations.paragraphs + " " + progress + "/" + maxSize);

                if (!TextUtils.isEmpty(psLanguageTranslations.of)) {
                    tvCount.setContentDescription(psLanguageTranslations.paragraphs + " " + progress + psLanguageTranslations.of + maxSize);
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Callbacks for the text to speech controls: play/pause, close, bookmark and seekbar changes
     */
    public interface ITextToSpeechCallback {

        /**
         * This method is used to toggle the status when playing, pause the text to speech
         *
         * @param isStartPlaying isStartPlaying to check if text to speech play or pause condition
         */
        void togglePlayback(boolean isStartPlaying);

        /**
         * This method is used for close the text to speech
         */
        void onClose();

        /**
         * On bookmark clicked
         */
        void onBookmarkClicked();

        /**
         * Called when the user stops dragging the seekbar
         *
         * @param position the seekbar progress
         */
        void onSeekBarChanged(int position);
    }

    public void setTextToSpeechCallback(ITextToSpeechCallback callback) {
        this.textToSpeechCallback = callback;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "updateSeekBar":
                    if (call.arguments != null) {
                        // Arguments are cast to a HashMap with Integer values; a missing key
                        // unboxes null and throws, which the outer catch prints, leaving the
                        // seekbar unchanged.
                        HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                        int currentIndex = (int) map.get("currentIndex");
                        seekBar.setProgress(currentIndex);
                    }
                    break;
                case "resetSeekBar":
                    // Only the button state is reset: play is shown again, the seekbar position
                    // stays where it was, and the callback is not called.
                    imgPause.setVisibility(View.GONE);
                    imgPlay.setVisibility(VISIBLE);
                    break;
                case "seekBarMaxSize":
                    if (call.arguments != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) call.arguments;
                        int max = (int) map.get("max");
                        int playIndex = (int) map.get("playIndex");

                        // For example, max 12 and playIndex 0 give a seekbar range of 0 to 11 with
                        // the label "1/12"; playIndex is zero-based like the seekbar.
                        seekBar.setMax(max - 1);
                        seekBar.setProgress(playIndex);
                    }
                    break;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * A bookmarked state shows the delete icon and an unbookmarked state shows the download icon,
     * and the content description is swapped to match.
     */
    public void setBookMarked(boolean bookMarked) {
        try {
            isBookMarked = bookMarked;

            final Drawable topIconDrawable = isBookMarked ? ContextCompat.getDrawable(mContext, R.drawable.text_to_speech_delete_white) :
                    ContextCompat.getDrawable(mContext, R.drawable.text_to_speech_download_white);

            final String topIconDescription = isBookMarked ? mContext.getString(R.string.tts_delete_content_description) :
                    mContext.getString(R.string.tts_download_content_description);

            imgDownload.setContentDescription(topIconDescription);
            imgDownload.setImageDrawable(topIconDrawable);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Looks the play and pause views up from rootView again, shows play and reports stopped
     * playback. Unlike the other methods it has no try/catch, so exceptions reach the caller.
     */
    public void pauseTTS() {
        imgPlay = rootView.findViewById(R.id.imgPlay);
        imgPause = rootView.findViewById(R.id.imgPause);
        imgPause.setVisibility(View.GONE);
        imgPlay.setVisibility(VISIBLE);
        textToSpeechCallback.togglePlayback(false);
    }
}
