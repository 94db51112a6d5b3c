/*
 * A Serializable value for one page overlay. Equality and hashing both go through toString, so two
 * objects match when their media type, target, file and edition guid print the same. tracking is
 * left out of toString, so objects that differ only in tracking are equal.
 */
package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/**
 * A tappable overlay on a page: a link, an article, a gallery, a video or audio.
 */
public class MediaObject implements Serializable {
    private String editionGuid;
    private String target;
    private String file;
    private String tracking;
    private String mediaType;

    public String getEditionGuid() {
        return editionGuid;
    }

    public void setEditionGuid(String editionGuid) {
        this.editionGuid = editionGuid;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getTracking() {
        return tracking;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public boolean equals(Object o) {
        // A null o fails the instanceof check, so equals(null) is false; subclasses pass the check
        // and are compared by their toString.
        return o instanceof MediaObject && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both use the same string.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "MediaObject{" + mediaType + ", target=" + target + ", file=" + file + ", edition=" + editionGuid + "}";
    }
}
