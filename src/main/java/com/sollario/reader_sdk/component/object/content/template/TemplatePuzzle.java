/*
 * Plain data holder for one puzzle listed on a template page. It keeps an id, a type, a name and a
 * URL, and it has no behaviour beyond its getters and setters.
 */
package com.sollario.reader_sdk.component.object.content.template;

/**
 * A puzzle on a template page.
 */
public class TemplatePuzzle {
    private String id;
    private String type;
    private String name;
    private String url;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
