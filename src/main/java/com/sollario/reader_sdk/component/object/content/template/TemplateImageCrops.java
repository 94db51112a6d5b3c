/*
 * Holds three optional crops of one image, crop11, crop23 and crop32, and carries them through
 * Parcel and Java serialization. addContent fills empty slots from another instance, lets filled
 * slots merge through TemplateImageCrop.addContent, and reports whether anything changed. equals
 * and hashCode both cover all three crops.
 */
package com.sollario.reader_sdk.component.object.content.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Crop details of a template image
 */
public class TemplateImageCrops implements Parcelable, Serializable {

    private TemplateImageCrop   crop11;
    private TemplateImageCrop   crop23;
    private TemplateImageCrop   crop32;

    public TemplateImageCrops(){ }

    /** Constructor for parcelable reconstruction **/
    public TemplateImageCrops(final Parcel parts){
        // Reads the crops in the same order writeToParcel writes them; writeParcelable accepts
        // null, so a missing crop comes back as null.
        crop11 = parts.readParcelable(TemplateImageCrop.class.getClassLoader());
        crop23 = parts.readParcelable(TemplateImageCrop.class.getClassLoader());
        crop32 = parts.readParcelable(TemplateImageCrop.class.getClassLoader());
    }

    public TemplateImageCrop getCrop11() {
        return crop11;
    }

    public void setCrop11(final TemplateImageCrop crop11) {
        this.crop11 = crop11;
    }

    public TemplateImageCrop getCrop23() {
        return crop23;
    }

    public void setCrop23(final TemplateImageCrop crop23) {
        this.crop23 = crop23;
    }

    public TemplateImageCrop getCrop32() {
        return crop32;
    }

    public void setCrop32(final TemplateImageCrop crop32) {
        this.crop32 = crop32;
    }

    /**
     * Merges the passed in crop information into the current object, setting crops not yet set.
     * @return true if anything changed
     */
    public boolean addContent(final TemplateImageCrops imageCrops) {
        // A null argument changes nothing and returns false. An empty slot here takes the incoming
        // crop object itself, so both instances then share it, and this counts as a change. A
        // filled slot keeps its own object and merges the incoming crop into it. For example, with
        // crop11 set and crop23 empty, merging crops that carry both leaves crop11 merged and sets
        // crop23 to the incoming object.
        boolean changed = false;

        if(imageCrops != null) {
            TemplateImageCrop crop11 = imageCrops.getCrop11();
            if (getCrop11() == null) {
                setCrop11(crop11);
                changed = true;
            } else if (getCrop11().addContent(crop11)) {
                changed = true;
            }

            TemplateImageCrop crop23 = imageCrops.getCrop23();
            if (getCrop23() == null) {
                setCrop23(crop23);
                changed = true;
            } else if (getCrop23().addContent(crop23)) {
                changed = true;
            }

            TemplateImageCrop crop32 = imageCrops.getCrop32();
            if (getCrop32() == null) {
                setCrop32(crop32);
                changed = true;
            } else if (getCrop32().addContent(crop32)) {
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The field order here must match the reads in the Parcel constructor.
        dest.writeParcelable(crop11, flags);
        dest.writeParcelable(crop23, flags);
        dest.writeParcelable(crop32, flags);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TemplateImageCrops that = (TemplateImageCrops) o;

        // Compares the three crops through their own equals, treating two nulls as equal.
        return new EqualsBuilder()
                .append(crop11, that.crop11)
                .append(crop23, that.crop23)
                .append(crop32, that.crop32)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd, non-zero seeds. It hashes the same three crops that equals
        // compares, so equal objects hash alike.
        return new HashCodeBuilder(17, 37)
                .append(crop11)
                .append(crop23)
                .append(crop32)
                .toHashCode();
    }

    /** Required for Parcelable **/
    public static final Parcelable.Creator<TemplateImageCrops> CREATOR = new Parcelable.Creator<TemplateImageCrops>() {
        public TemplateImageCrops createFromParcel(Parcel in) {
            return new TemplateImageCrops(in);
        }

        public TemplateImageCrops[] newArray(int size) {
            return new TemplateImageCrops[size];
        }
    };
}
