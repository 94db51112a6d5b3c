/*
 * Room DAO for template pages. Lookups by page fill each page's full articles from the linked
 * article DAO, and list lookups do the same for every page in the list. The article DAO must be
 * injected through setArticleDao before any of these calls. Without it, the article lookup throws,
 * the exception is caught and printed, and pages come back without full articles. Queries either
 * select every page of an edition or only bookmarked pages, ordered by page number.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticleStub;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class TemplatePageDao extends BaseReaderPageDao<TemplatePage> {

    private static final String TABLE_NAME = "TemplatePage";
    private static final String TAG = "PS_" + TemplatePageDao.class.getSimpleName();
    private TemplateArticleDao mArticleDao;

    @Override
    protected String getTableName(){
        return TABLE_NAME;
    }

    /**
     * Returns every page of the edition in pageNum order, whatever its bookmark state.
     */
    @Query("SELECT * FROM TemplatePage WHERE `editionGuid`=:editionGuid ORDER BY pageNum")
    public abstract List<TemplatePage> getTemplatePagesByEditionGuid(final String editionGuid);
    /**
     * Bookmarked pages of one edition; the third getPages overload uses this when allContent is
     * true and editionId is non-empty.
     */
    @Query("SELECT * FROM TemplatePage WHERE `editionGuid`=:editionGuid AND `isBookmarked`== 1 ORDER BY pageNum")
    public abstract List<TemplatePage> getBookmarksForEdition(final String editionGuid);
    @Query("SELECT * FROM TemplatePage WHERE `isBookmarked`== 1 ORDER BY pageNum")
    public abstract List<TemplatePage> getAllBookmarks();

    /**
     * Delegates with allContent false, so the result is every page of the edition.
     */
    @Override
    public List<TemplatePage> getPages(final String editionId, final String pageType){
        return getPages(editionId, pageType, false);
    }

    @Override
    @Transaction
    public TemplatePage getPage(final String editionId, final String pageType, final String pageId){
        // The base lookup supplies the row; below, its article stubs are resolved to full
        // articles, e.g. stubs with guids "a" and "b" lead to one getArticles(["a","b"]) call.
        TemplatePage page = super.getPage(editionId, pageType, pageId);

        if (page != null) {
            try {
                List<TemplateArticleStub> stubs = page.getArticles();
                if (stubs != null && stubs.size() > 0) {
                    ArrayList<String> guids = new ArrayList<>();
                    for (TemplateArticleStub stub : stubs) {
                        guids.add(stub.getArticleGuid());
                    }
                    guids.trimToSize();
                    page.setFullArticles(mArticleDao.getArticles(guids));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return page;
    }

    @Override
    public TemplatePage getPage(final String pageId){
        // Uses a null edition and the fixed page type "template".
        return getPage(null, "template", pageId);
    }

    @Override
    public List<TemplatePage> getPages2(final String pageType, final boolean allContent){
        // allContent is ignored and true is always passed, so this always yields bookmarked pages
        // across all editions.
        return getPages(null, pageType, true);
    }

    @Override
    @Transaction
    public List<TemplatePage> getPages(final String editionId, final String pageType, final boolean allContent){

        List<TemplatePage> pages;
        // pageType is not used in either branch; allContent selects between all edition pages and
        // bookmarks only.
        if(!allContent) {
            pages = getTemplatePagesByEditionGuid(editionId);
        }else{
            if(!TextUtils.isEmpty(editionId)){
                pages = getBookmarksForEdition(editionId);
            }else{
                pages = getAllBookmarks();
            }
        }

        // One try covers the whole loop, so an exception on one page stops enrichment of the pages
        // after it, but the list is still returned.
        try {
            for (TemplatePage page : pages) {
                List<TemplateArticleStub> stubs = page.getArticles();
                if (stubs != null && stubs.size() > 0) {
                    ArrayList<String> guids = new ArrayList<>();
                    for (TemplateArticleStub stub : stubs) {
                        guids.add(stub.getArticleGuid());
                    }
                    guids.trimToSize();
                    page.setFullArticles(mArticleDao.getArticles(guids));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pages;
    }

    public void setArticleDao(TemplateArticleDao articleDao){
        mArticleDao = articleDao;
    }

    public TemplateArticleDao getArticleDao(){
        return mArticleDao;
    }

    @Override
    public void deletePages(final String editionId, final String pageType, final String contentId, final int sizeLimit) {
        // Rows are deleted by the base class first; the article lookups that follow run only after
        // that step.
        super.deletePages(editionId, pageType, contentId, sizeLimit);

        try {
            List<TemplatePage> pages = getPages(editionId, pageType);

            for (TemplatePage page : pages) {
                List<TemplateArticleStub> stubs = page.getArticles();
                if (stubs != null && stubs.size() > 0) {
                    ArrayList<String> guids = new ArrayList<>();
                    for (TemplateArticleStub stub : stubs) {
                        guids.add(stub.getArticleGuid());
                    }
                    guids.trimToSize();
                    mArticleDao.getArticles(guids);
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
}
