package com.sollario.reader_sdk.util;

/**
 * UI strings supplied by the host app as JSON (parsed with Gson). A field that is empty or
 * missing leaves the bundled text in place.
 */
public class PSLanguageTranslations {

    /**
     * Shared by every reader screen. Holds whichever instance last called setInstance, and stays
     * null until one does.
     */
    private static PSLanguageTranslations sInstance;

    /**
     * Gson fills each field from the JSON key of the same name, so renaming a field changes the
     * key it reads.
     */
    public String textToSpeechAudioSaved;
    public String textToSpeechAudioRemoved;
    public String textToSpeechAudioSaveFailed;
    public String textToSpeechAudioRemoveFailed;
    public String textToSpeechTitle;
    public String textToSpeechDescription;
    public String paragraphs;
    public String of;
    public String close;
    public String viewAllPages;
    public String viewAllArticle;
    public String next;
    public String previous;
    public String nextArticle;
    public String previousArticle;
    public String downloadEditionTitle;
    public String downloadEditionDesc;
    public String yesPlease;
    public String noThanks;
    public String rememberDecision;
    public String pageBrowser;
    public String textSizeTitle;
    public String textSizeDesc;
    public String save;

    /**
     * The translations in use, or null when the host has given none.
     */
    public static PSLanguageTranslations getInstance() {
        return sInstance;
    }

    /**
     * Makes these the translations in use.
     */
    public void setInstance() {
        // A later call replaces the earlier instance. Nothing here resets it to null.
        sInstance = this;
    }
}
