package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

/**
 * The article reader: pages through an edition's articles (its "popup" pages).
 */
public class PSPopupReader extends PSReader<ReaderEdition> {

    /** The article reader's container (its action helper) opens and closes its page browser. */
    @Override
    public boolean handleAction(Action action) {
        // TOGGLE_PAGEBROWSER returns false before super is reached, so this reader never opens or
        // closes a page browser itself. A null action also returns false.
        return action != null && action.getName() != Action.ActionName.TOGGLE_PAGEBROWSER && super.handleAction(action);
    }

    @Override
    protected PageGroups getPopups() {
        // OPEN_POPUP looks among the edition's articles; before a collection is set this is null
        // and no popup is found.
        return mPageCollection == null ? null : mPageCollection.getArticles();
    }
}
