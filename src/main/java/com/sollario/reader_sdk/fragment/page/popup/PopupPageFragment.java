package com.sollario.reader_sdk.fragment.page.popup;

import android.view.View;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;
import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.fragment.page.PageFragment;

/**
 * An article page of the reader; its view shows the article's content.
 */
public abstract class PopupPageFragment extends PageFragment {

    /** What the article's page asks of the reader. */
    public interface ArticleInteractionListener {
        void share();

        void print();

        void textToSpeech();
    }

    /** The loaded article of this page, or null before it loads. */
    public PopupContentObject getPopupContentObject() {
        // mContent is null before the page's content arrives; a null page fails the instanceof
        // check below, so the result is null.
        BaseReaderPage page = mContent == null ? null : mContent.getPage();
        if (page instanceof PopupPage) {
            SimpleContent content = ((PopupPage) page).getPageContent();
            // Only a PopupPage holding a PopupContentObject gives an article; any other page or
            // content gives null instead of a failed cast.
            if (content instanceof PopupContentObject) return (PopupContentObject) content;
        }
        return null;
    }

    /** The view the article shows in. */
    public abstract View getContentView();
}
