/*
 * Fetches template articles by guid and returns them in the order in which the guids were given.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;
import androidx.room.Query;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Dao
public abstract class TemplateArticleDao implements BaseDao<TemplateArticle> {
    private static final String TAG = "PS_" + TemplateArticleDao.class.getSimpleName();

    
    /**
     * The IN query returns rows in no set order, so they are sorted by each guid's position in the
     * input list; for guids [b, a] the rows come back as b, then a. A null or empty list returns a
     * new empty list without running a query.
     */
    public List<TemplateArticle> getArticles(final List<String> articleGuids) {
        final List<TemplateArticle> articles;
        if (articleGuids != null && !articleGuids.isEmpty()) {
            articles = getArticlesUnordered(articleGuids);
            Collections.sort(articles, Comparator.comparing(e -> articleGuids.indexOf(e.getArticleGuid())));
        } else {
            articles = new ArrayList<>();
        }
        return articles;
    }

    @Query("SELECT * FROM TemplateArticle WHERE `articleGuid` in (:articleGuids)")
    public abstract List<TemplateArticle> getArticlesUnordered(final List<String> articleGuids);
}
