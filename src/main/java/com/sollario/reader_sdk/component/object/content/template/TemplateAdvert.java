/*
 * Plain data holder for one advert on a template page. It keeps an id, a type, a format and a
 * section, plus a map from an orientation key to the TemplateAdvertConfig that holds that
 * orientation's URLs and storage details.
 */
package com.sollario.reader_sdk.component.object.content.template;

import java.util.HashMap;

/**
 * An advert on a template page, with one config per orientation.
 */
public class TemplateAdvert {
    private String id;
    private String type;
    private String format;
    private String section;
    /**
     * Null until setOrientation is called. The getter returns this same map, so edits made through
     * it show here.
     */
    private HashMap<String, TemplateAdvertConfig> orientation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public HashMap<String, TemplateAdvertConfig> getOrientation() {
        return orientation;
    }

    public void setOrientation(HashMap<String, TemplateAdvertConfig> orientation) {
        this.orientation = orientation;
    }
}
