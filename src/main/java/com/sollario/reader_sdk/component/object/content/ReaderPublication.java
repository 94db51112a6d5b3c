/*
 * Holds a publication's id and name with a list of its editions. The list starts empty and
 * getEditions returns that same list, so callers add editions to it directly.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/**
 * A publication and the editions the feed lists for it.
 */
public class ReaderPublication {
    private String mId;
    private String mName;
    private List<ReaderEdition> mEditions = new ArrayList<>();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public List<ReaderEdition> getEditions() {
        return mEditions;
    }
}
