/*
 * Room entity for a pull-out of a template edition. It keeps its own id as the primary key, the
 * guid of its edition, a name and the page it starts on.
 */
package com.sollario.reader_sdk.component.object.content.template;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A pull-out supplement of a template edition, from its first page.
 */
@Entity
public class TemplatePullout {
    /**
     * The key starts as an empty string rather than null, so an object can exist before its id is
     * set. Each stored pullout needs its own id, because equal ids are the same key.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    private String editionGuid;
    private String name;
    private int startPage;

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

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }
}
