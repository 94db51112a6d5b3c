/*
 * Value type for a named section that begins at a page. equals and hashCode both use name and
 * startPage, so sections work as map keys and in sets.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.Objects;

/**
 * A section of an edition, from its first page on.
 */
public class ReaderSection {
    public String name;
    public int startPage;

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof ReaderSection)) return false;
        ReaderSection that = (ReaderSection) o;
        return startPage == that.startPage && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, startPage);
    }
}
