/*
 * Room entity and Parcelable for an edition built from template pages. It extends ReaderEdition
 * with cache, flow and mode strings, an application guid, an image, three flags and two long
 * timestamps. The parcel constructor and writeToParcel both hand off to ReaderEdition first, then
 * handle this class's eleven fields in one fixed order. Room stores the fields as columns of this
 * entity's table.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

/**
 * An edition made of template (HTML) pages.
 */
@Entity
public class TemplateEdition extends ReaderEdition {
    private String cache;
    private String flow;
    private String applicationGuid;
    private String articleMode;
    private String dateMode;
    private String image;
    private boolean live;
    private boolean finishedProcessing;
    private boolean silentPushSent;
    private long lastProcessed;
    private long epochPubDate;

    /**
     * Android looks up CREATOR on the concrete class, so a parcel written by this class is rebuilt
     * as a TemplateEdition rather than a plain ReaderEdition.
     */
    public static final Parcelable.Creator<TemplateEdition> CREATOR = new Parcelable.Creator<TemplateEdition>() {
        public TemplateEdition createFromParcel(Parcel in) {
            return new TemplateEdition(in);
        }

        public TemplateEdition[] newArray(int size) {
            return new TemplateEdition[size];
        }
    };

    /**
     * Leaves every field at its default: strings null, flags false, longs zero.
     */
    public TemplateEdition() {
    }

    public TemplateEdition(Parcel in) {
        // The superclass reads first because writeToParcel writes its fields first. A parcel
        // carries no field names, so the reads below must follow writeToParcel exactly, or values
        // land in the wrong fields.
        super(in);
        cache = in.readString();
        flow = in.readString();
        applicationGuid = in.readString();
        articleMode = in.readString();
        dateMode = in.readString();
        image = in.readString();
        // Each boolean travels as one byte: true is written as 1 and false as 0, and any non-zero
        // byte reads back as true. For example, live true and finishedProcessing false write the
        // bytes 1 then 0.
        live = in.readByte() != 0;
        finishedProcessing = in.readByte() != 0;
        silentPushSent = in.readByte() != 0;
        // The two longs come last, lastProcessed before epochPubDate. Swapping their order on one
        // side only would swap the values read back.
        lastProcessed = in.readLong();
        epochPubDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first so the parcel constructor can pass the same parcel to
        // super(in) before it reads the fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(cache);
        dest.writeString(flow);
        dest.writeString(applicationGuid);
        dest.writeString(articleMode);
        dest.writeString(dateMode);
        dest.writeString(image);
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeByte((byte) (finishedProcessing ? 1 : 0));
        dest.writeByte((byte) (silentPushSent ? 1 : 0));
        dest.writeLong(lastProcessed);
        dest.writeLong(epochPubDate);
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getApplicationGuid() {
        return applicationGuid;
    }

    public void setApplicationGuid(String applicationGuid) {
        this.applicationGuid = applicationGuid;
    }

    public String getArticleMode() {
        return articleMode;
    }

    public void setArticleMode(String articleMode) {
        this.articleMode = articleMode;
    }

    public String getDateMode() {
        return dateMode;
    }

    public void setDateMode(String dateMode) {
        this.dateMode = dateMode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isFinishedProcessing() {
        return finishedProcessing;
    }

    public void setFinishedProcessing(boolean finishedProcessing) {
        this.finishedProcessing = finishedProcessing;
    }

    public boolean isSilentPushSent() {
        return silentPushSent;
    }

    public void setSilentPushSent(boolean silentPushSent) {
        this.silentPushSent = silentPushSent;
    }

    public long getLastProcessed() {
        return lastProcessed;
    }

    public void setLastProcessed(long lastProcessed) {
        this.lastProcessed = lastProcessed;
    }

    public long getEpochPubDate() {
        return epochPubDate;
    }

    public void setEpochPubDate(long epochPubDate) {
        this.epochPubDate = epochPubDate;
    }
}
