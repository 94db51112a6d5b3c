/*
 * Room entity for a section of a template edition. It keeps its own id as the primary key, the
 * guid of its edition, a name and a colour string.
 */
package com.sollario.reader_sdk.component.object.content.template;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A section of a template edition and its colour.
 */
@Entity
public class TemplateSection {
    /**
     * Set to an empty string so a fresh object never puts null into the non-null key column. setId
     * must give each stored row a distinct value.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    private String editionGuid;
    private String name;
    private String colour;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getEditionGuid() {
        return editionGuid;
    }

    public void setEditionGuid(String editionGuid) {
        this.editionGuid = editionGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }
}
