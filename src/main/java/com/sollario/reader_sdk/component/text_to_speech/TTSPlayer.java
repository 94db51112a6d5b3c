/*
 * Reads paragraphs aloud by writing each one to a WAV file with TextToSpeech and playing that file
 * with a MediaPlayer. initTTS stores a page's paragraph list under its id, and speakTTS toggles
 * pause and play for that id. mediaControl either plays the current paragraph's cached file or
 * asks TextToSpeech to write it, in which case the utterance listener's onDone calls playFile once
 * the file is ready. When a file finishes, onTTSDone moves mPlayValue to the next paragraph and
 * plays it, or ends the page, reporting both through TTSPlayerCallback. All playback requires
 * onInit to have reported success first, which sets mTTSOk and the language.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TTSPlayer implements TextToSpeech.OnInitListener {

    protected static final String TAG = "PS_" + "CustomTTSTalker";

    protected TextToSpeech mTextToSpeech;
    protected MediaPlayer mMediaPlayer;

    /**
     * Paragraph lists keyed by page id, filled by initTTS. stopTTS with forceDelete sets this to
     * null.
     */
    protected HashMap<String, ArrayList<String>> mTTSArchive;
    protected boolean mTTSOk = false;
    /**
     * True while playback should continue; onTTSDone only moves to the next paragraph while this
     * is set.
     */
    protected boolean mIsPlaying = false;
    /**
     * Index of the current paragraph in the current page's list; it is also part of the audio file
     * name.
     */
    protected int mPlayValue = 0;
    /**
     * Page id from the latest speakTTS call; mediaControl ignores requests for any other id.
     */
    protected String mCurrentId = "";


    protected String mAudioDir;
    /**
     * Absolute path of the file the MediaPlayer was last given. mediaControl compares it with the
     * wanted file to choose between resuming and loading.
     */
    protected String mCurrentMediaFile;
    /**
     * Set by stopTTS() after stopping the MediaPlayer. A stopped player must be prepared again
     * before it can start, so mediaControl reloads the file instead of calling start.
     */
    protected boolean wasStopped = false;

    protected TTSPlayerCallback ttsPlayerCallback;

    public void setTtsPlayerCallback(TTSPlayerCallback ttsPlayerCallback) {
        this.ttsPlayerCallback = ttsPlayerCallback;
    }

    public TTSPlayer(Context context) {
        try {
            // Passing this registers onInit, which the engine calls later; until it reports
            // success, mTTSOk stays false and nothing is spoken.
            mTextToSpeech = new TextToSpeech(context, this);
            mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    if (PSUtils.isDebug())
                        Log.d(TAG, "TTS onStart: " + utteranceId);
                }

                // playFile loads whatever mCurrentMediaFile names at this moment, which
                // mediaControl set to this utterance's path before asking for synthesis.
                @Override
                public void onDone(String utteranceId) {
                    // Synthesis to file finished, play the result
                    playFile();
                }

                @Override
                public void onError(String utteranceId) {
                    if (PSUtils.isDebug())
                        Log.e(TAG, "TTS onError: " + utteranceId);
                }

                @Override
                public void onStop(String utteranceId, boolean interrupted) {
                    if (PSUtils.isDebug()) {
                        Log.e(TAG, "TTS onStop: " + utteranceId + " & interrupted: " + interrupted);
                    }
                    // The utterance id is the file path. A file whose synthesis was stopped is
                    // incomplete, so it is removed and made again on the next play.
                    new File(utteranceId).delete();
                }
            });

            // Audio files live in an "audio" folder under the app cache directory. mkdirs leaves
            // an existing folder as it is.
            mAudioDir = ReaderManagerInstance.getInstance().getApplicationContext().getCacheDir() + "/audio/";
            File folder = new File(mAudioDir);
            folder.mkdirs();

            mMediaPlayer = new MediaPlayer();
            // playFile prepares asynchronously and ends here, so playback begins as soon as the
            // file is ready.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
            // Each finished file marks the end of the current paragraph of mCurrentId.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onTTSDone(mCurrentId);
                }
            });

            mTTSArchive = new HashMap<>();
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    @Override
    public void onInit(int status) {
        boolean result = status == TextToSpeech.SUCCESS;
        try {
            // mTTSOk reflects only the init status; a language the engine cannot set does not
            // clear it.
            mTTSOk = result;
            if (result) {
                setLocale();
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    /**
     * Toggles playback for the given page: while the MediaPlayer is playing it pauses; otherwise
     * it marks playback as wanted and plays the current paragraph.
     */
    public void speakTTS(String id) {
        try {
            if (mTTSOk) {
                // Stored before calling mediaControl, because mediaControl acts only when its id
                // matches mCurrentId.
                mCurrentId = id;
                if (mMediaPlayer.isPlaying()) {
                    mIsPlaying = false;
                    mediaControl(id, false);
                } else {
                    mIsPlaying = true;
                    if (mTTSArchive.get(id) != null) {
                        mediaControl(id, true);
                    } else {
                        mediaControl(id, true);
                    }

                }
            } else {
                Context localContext = ReaderManagerInstance.getInstance().getApplicationContext();
                PSUtils.displayToast(localContext, localContext.getResources().getString(R.string.popup_tts_notinitiated));
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    /**
     * Pauses the player instead of stopping it and rewinds to paragraph 0. With forceDelete it
     * also drops every stored page and shuts the engine down, after which that TextToSpeech
     * instance can no longer synthesize.
     */
    public void stopTTS(String pageId, boolean forceDelete) {
        try {
            if (mTTSOk) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mIsPlaying = false;
                        // The pause only takes effect when pageId is the current id, since
                        // mediaControl checks it.
                        mediaControl(pageId, false);
                    }
                }
                mPlayValue = 0;
                if (forceDelete) {
                    mTTSArchive = null;
                    mTextToSpeech.shutdown();
                }
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    public void stopTTS() {
        try {
            if(mTextToSpeech != null) {
                // Stopping the engine interrupts any synthesis in progress, and onStop then
                // deletes the partly written file.
                mTextToSpeech.stop();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                wasStopped = true;
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    /**
     * Plays or pauses the paragraph at mPlayValue, but only for the current page id; requests for
     * other ids do nothing.
     */
    protected void mediaControl(String pageId, boolean play) {
        try {
            if (mTTSOk) {
                if (pageId.equals(mCurrentId)) {
                    if (play) { // Start to play. Have our audio already been buffered? if so load it. Otherwise buffer then play?
                        // Files are named "<pageId>_<index>.wav". For example, page "7", paragraph
                        // 2 gives "7_2.wav", so each paragraph is synthesized once and reused
                        // while its file exists.
                        File newAudioFile = new File(mAudioDir, pageId + "_" + mPlayValue + ".wav");
                        String newFileName = newAudioFile.getAbsoluteFile().toString();
                        // A different path means a new paragraph. After a stop, a missing file
                        // (such as one deleted in onStop) also counts as new, so it is made again.
                        if (!newFileName.equalsIgnoreCase(mCurrentMediaFile) || (wasStopped && !newAudioFile.exists())) {
                            //This is a NEW file. Let's check if it exist and if not create it!
                            mCurrentMediaFile = newFileName;
                            // A missing file is synthesized from the stored list at mPlayValue; an
                            // index outside that list throws into the catch.
                            if (newAudioFile.exists()) {
                                //We have the file, lets play!
                                playFile();
                            } else {
                                //Let's create the audio file, and call playFile once TTS is complete...
                                String synthText = mTTSArchive.get(pageId).get(mPlayValue);
                                // The file path is the utterance id, and onDone plays the file once
                                // it is written.
                                mTextToSpeech.synthesizeToFile(synthText, null, newAudioFile, newFileName);
                            }
                        } else {
                            // Same file as before: a paused player simply resumes, while after
                            // stopTTS() the file is reloaded through playFile and the flag is
                            // cleared.
                            if(!wasStopped) {
                                mMediaPlayer.start();
                            } else {
                                wasStopped = false;
                                playFile();
                            }
                        }
                    } else {
                        mMediaPlayer.pause();
                    }
                }
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    protected void playFile() {
        try {
            // reset returns the player to its idle state from whatever state it was in, which
            // setDataSource requires.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mCurrentMediaFile);
            mMediaPlayer.prepareAsync();
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    /**
     * Called when a file finishes. With 3 paragraphs and mPlayValue at 1, the index becomes 2, the
     * callback gets 2, and paragraph 2 plays. After that finishes the index reaches 3, which is
     * not below 3, so it resets to 0, playback is marked stopped and onPageReadComplete(true)
     * fires.
     */
    protected void onTTSDone(String pageId) {
        try {
            if (mTTSOk) {
                if (PSUtils.isDebug()) {
                    Log.d(TAG, "TTS onDone: " + pageId);
                }
                boolean playNextContent = false;
                boolean completeTTS = false;
                int maxSize = 0;
                if (mIsPlaying) {
                    // The index moves forward even when the page has no stored list, in which case
                    // nothing further plays.
                    mPlayValue++;
                    if (mTTSArchive != null && mTTSArchive.size() > 0) {
                        ArrayList<String> ttsData = mTTSArchive.get(pageId);
                        if (ttsData != null && ttsData.size() > 0) {
                            maxSize = ttsData.size();
                            if (mPlayValue < maxSize) {
                                playNextContent = true;
                            } else {
                                completeTTS = true;
                            }
                        }
                    }
                }
                if (playNextContent) { // change paragraph
                    if (ttsPlayerCallback != null) {
                        ttsPlayerCallback.onParagraphChange(pageId, mPlayValue);
                    }
                    mediaControl(pageId, true);
                } else if (completeTTS) {
                    mPlayValue = 0;
                    mIsPlaying = false;

                    if (ttsPlayerCallback != null) {
                        ttsPlayerCallback.onPageReadComplete(true);
                    }
                }
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    /**
     * Stores or replaces a page's paragraph list, rewinds to paragraph 0 and returns the paragraph
     * count. It returns 0 if anything throws, for example when contentList is null.
     */
    public int initTTS(String pageId, ArrayList<String> contentList) {
        try {
            int maxTTS = 0;
            mPlayValue = 0;
            mTTSArchive.put(pageId, contentList);
            maxTTS = contentList.size();
            return maxTTS;
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
        return 0;
    }

    protected boolean isValidString(String con) {
        try {
            if (TextUtils.isEmpty(con))
                return false;

            // With all whitespace removed, text like " a " becomes "a" and is rejected as a single
            // character, while "a b" becomes "ab" and passes.
            con = con.replaceAll("\\s+", "");
            //Cater to case where there is only ONE character left
            if(!TextUtils.isEmpty(con) && con.length() == 1){
                return false;
            }

            char[] result = con.toCharArray();

            int whiteSpaceCnt = 0;
            for (int i = 0, len = con.length(); i < len; i++) {
                if (Character.isWhitespace(result[i])) {
                    whiteSpaceCnt++;
                }
            }

            // Input that was all whitespace is now empty: it skips the one-character check and is
            // rejected here, since 0 equals the length 0.
            if (whiteSpaceCnt == con.length())
                return false;
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
            // An unexpected error lets the string through rather than rejecting it.
            return true;
        }

        return true;
    }

    /**
     * Jumps to paragraph progressValue. While playing, the new index gives a new file path, so
     * that paragraph loads and plays; otherwise mediaControl pauses. The callback then reports the
     * new index.
     */
    public void onSeekBarChange(String mBookletNumber, int progressValue) {
        try {
            mPlayValue = progressValue;
            mediaControl(mBookletNumber, mIsPlaying);
            if (ttsPlayerCallback != null) {
                ttsPlayerCallback.onParagraphChange(mBookletNumber, mPlayValue);
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }

    public void setPlayValue(int value){
        // Changes only the index; the next mediaControl call uses it to pick the file.
        mPlayValue = value;
    }

    public String getCurrentId() {
        return mCurrentId;
    }

    public int getPlayIndex(){
        return mPlayValue;
    }

    /**
     * setLocale
     *
     * Needs mTextToSpeech to be created first, falls back to the device default and then English
     */
    protected void setLocale(){
        try {
            if(mTextToSpeech != null && ReaderManagerInstance.getInstance() != null) {
                // The configured tag is tried first, then the device default, then English. Each
                // fallback happens only when setLanguage reports missing data or an unsupported
                // language.
                String ttsConfigLocale = ReaderManagerInstance.getInstance().getConfigManager().getReader().getSettings().ttsLocale;

                if(ttsConfigLocale != null && !TextUtils.isEmpty(ttsConfigLocale)) {
                    Locale tempLocale = Locale.forLanguageTag(ttsConfigLocale);
                    if(tempLocale != null) {
                        int result = mTextToSpeech.setLanguage(tempLocale);
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "Text To Speech language not available for " + ttsConfigLocale);
                            int result2 = mTextToSpeech.setLanguage(Locale.getDefault());

                            if (result2 == TextToSpeech.LANG_MISSING_DATA
                                    || result2 == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.e("TTS", "Text To Speech language not available user's default: " + Locale.getDefault());
                                // English is the last fallback, and its result is not checked.
                                mTextToSpeech.setLanguage(Locale.ENGLISH);
                            }
                        }
                    } else {
                        int result = mTextToSpeech.setLanguage(Locale.getDefault());
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "Text To Speech language not available user's default: " + Locale.getDefault());
                            mTextToSpeech.setLanguage(Locale.ENGLISH);
                        }
                    }
                } else {
                    int result = mTextToSpeech.setLanguage(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "Text To Speech language not available user's default: " + Locale.getDefault());
                        mTextToSpeech.setLanguage(Locale.ENGLISH);
                    }
                }
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
    }


    /**
     * Receives paragraph index changes from onTTSDone and onSeekBarChange, and the end of a page
     * from onTTSDone, which always passes true.
     */
    public interface TTSPlayerCallback{
        public void onParagraphChange(String bookletNumber, int playValue);// for paragraph level tts
        public void onPageReadComplete(boolean complete); // for page level tts
    }

}
