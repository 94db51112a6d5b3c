/*
 * Holds one article prepared for reading aloud: its identifier, headline, image address, the
 * paragraphs to speak and the index of the paragraph to start from. The constructor sets all five
 * fields, and each one has a setter that can replace it later.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import java.util.ArrayList;

public class TTSData {
    int playIndex;
    String guid;
    /**
     * The list is stored as passed in, so changes the caller makes to it later, or changes made
     * through getParagraphs, show up in this object.
     */
    ArrayList<String> paragraphs;
    String headline;
    String imageUrl;

    public TTSData(String guid, ArrayList<String> paragraphs, String headline, String imageUrl, int playIndex) {
        this.guid = guid;
        this.paragraphs = paragraphs;
        this.headline = headline;
        this.imageUrl = imageUrl;
        this.playIndex = playIndex;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public ArrayList<String> getParagraphs() {
        return paragraphs;
    }

    public String getGuid() {
        return guid;
    }

    public String getHeadline() {
        return headline;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setParagraphs(ArrayList<String> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }
}
