/*
 * Turns one page JSON object of a template edition into a TemplatePage, filling identifiers,
 * section data, adverts, hyperlinks, puzzles and articles. The parser keeps the previous page's
 * section and the current TemplateSection between calls, so one instance should parse an edition's
 * pages in order for section-start flags and section colours to be right. Section colours come
 * from a map keyed by section name that the caller supplies. Puzzle and article lists are
 * delegated to ListParser instances run through the inherited mParserManager, and every failure is
 * reported through ReaderManager rather than thrown.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.config.PSConfigEditionRules;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.AdvertRemoteConfig;
import com.sollario.reader_sdk.component.object.content.template.TemplateAdvert;
import com.sollario.reader_sdk.component.object.content.template.TemplateAdvertConfig;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle;
import com.sollario.reader_sdk.component.object.content.template.TemplateSection;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.component.parser.ListParser;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplatePageParser extends BasicParser<TemplatePage> {

    private static final String TAG = "TemplatePageParser";

    protected String mEditionGuid;
    /**
     * Looked up by section name to find the colour for pages in that section; may be null, in
     * which case colours fall back to black.
     */
    protected HashMap<String, TemplateSection> mSectionsMap;
    /**
     * Carried across parse calls; replaced only when a new section name is found in the map, so a
     * page in an unmapped section keeps the previous section's colour.
     */
    protected TemplateSection mCurrentSection;
    /**
     * Empty until the first page is parsed; compared case-insensitively with each page's section
     * to detect section changes.
     */
    protected String mPreviousSection = "";
    protected PSConfigEditionRules mEditionRules;

    public TemplatePageParser(final String editionGuid, final HashMap<String, TemplateSection> sectionsMap, final PSConfigEditionRules editionRules){
        this.mEditionGuid = editionGuid;
        this.mSectionsMap = sectionsMap;
        this.mEditionRules = editionRules;
    }

    @Override
    public TemplatePage parse(Object data) {
        return parse(data, -1);
    }

    @Override
    public TemplatePage parse(Object data, int pos) {
        super.parse(data, pos);

        try {

            if (mRootJson != null) {

                // Parse Page
                mResult = new TemplatePage();
                mResult.setId(mRootJson.optString("pageguid"));
                mResult.setEditionGuid(mEditionGuid);
                mResult.setPageType("template");
                mResult.setOriginalTemplateName(mRootJson.optString("type"));
                mResult.setLevel(mRootJson.optString("level"));
                mResult.setSection(PSUtils.verify(mRootJson.optString("section")));

                // Parse section
                final String section = mResult.getSection();
                // A page in the same section as the previous one gets no section flag. Otherwise
                // the first page overall is FIRST_EVER and later changes are FIRST_IN_SECTION; if
                // a page's section is empty, the previous section stays empty and the next page is
                // again FIRST_EVER.
                if(!TextUtils.isEmpty(mPreviousSection) && mPreviousSection.equalsIgnoreCase(section)){
                    // Do nothing
                } else {
                    if ("".equalsIgnoreCase(mPreviousSection)) {
                        mResult.setIsSectionPage(TemplatePage.SECTION_PAGE.FIRST_EVER);
                    } else {
                        mResult.setIsSectionPage(TemplatePage.SECTION_PAGE.FIRST_IN_SECTION);
                    }
                    mPreviousSection = mResult.getSection();

                    if(mSectionsMap != null && mSectionsMap.containsKey(mPreviousSection)) {
                        mCurrentSection = mSectionsMap.get(mPreviousSection);
                    }
                }

                mResult.setTemplateName(mResult.getOriginalTemplateName());

                if(mCurrentSection != null){
                    mResult.setSectionColour(mCurrentSection.getColour());
                } else {
                    // Reached only while no mapped section has been seen by this parser instance.
                    mResult.setSectionColour("0,0,0");
                }

                mResult.setUrl(mRootJson.optString("contenturl"));

                // Parse Adverts
                ((TemplatePage)mResult).setAdverts(parseAdvert(mRootJson.optJSONArray("adverts")));

                // Parse Content Type
                String contentType = "html";
                if (mResult.getOriginalTemplateName().equals("page_pdf") || mResult.getOriginalTemplateName().equals("replica_pdf_page")) {
                    contentType = "pdf";
                } else if (mResult.getUrl().contains("crosswordclub")) {
                    contentType = "webview";
                } else if (mResult.getOriginalTemplateName().equals("advert")) {
                    List<TemplateAdvert> adverts = ((TemplatePage)mResult).getAdverts();
                    if(adverts != null && adverts.size() > 0){
                        TemplateAdvert advert = adverts.get(0);
                        if("pdf".equals(advert.getType())){
                            contentType = "pdf";
                        }
                    }
                }
                mResult.setContentType(contentType);

                // Parse remaining parameters
                mResult.setThumbnailUrl(PSUtils.verify(mRootJson.optString("screenshoturl")));
                // Prefers pageNumber, then orderof plus one, then pos plus one: orderof 3 gives
                // page 4, and with neither key and pos -1 from the one-argument parse the page
                // number is 0.
                mResult.setPageNum(mRootJson.optInt("pageNumber", mRootJson.optInt("orderof", pos) + 1));
                mResult.setPlatformId(mRootJson.optInt("platformid"));
                mResult.setFullPage(mRootJson.optBoolean("isfullpage"));
                // Falls back to the page number plus one, so a page with pageNumber 5 and no
                // orderof gets order 6.
                mResult.setOrderBy(mRootJson.optInt("orderof", mResult.getPageNum() + 1));
                mResult.setAppendToUrl(mRootJson.optString("appendToURL"));
                mResult.setPullout(mRootJson.optBoolean("pullout", false));

                // Parse Hyperlinks
                final JSONArray hyperlinksJsonArray = mRootJson.optJSONArray("hyperlinks");
                if(hyperlinksJsonArray != null) {
                    parseHyperlinks(hyperlinksJsonArray);
                }

                // Parse Puzzles
                final JSONArray puzzlesJsonArray = mRootJson.optJSONArray("puzzles");
                if(puzzlesJsonArray != null) {
                    parsePuzzles(puzzlesJsonArray);
                }

                // Parse Articles
                final JSONArray articlesJsonArray = mRootJson.optJSONArray("articles");
                if(articlesJsonArray != null){
                    parseArticles(articlesJsonArray, ((TemplatePage)mResult).getPuzzles());
                }

                return mResult;

            } else {
                return null;
            }
        } catch (Exception e){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            return null;
        }
    }

    /**
     * Returns null for a null or empty array or on any exception; a non-empty array whose adverts
     * are all dropped yields an empty list instead.
     */
    protected List<TemplateAdvert>  parseAdvert(JSONArray jAdvert){
        if(jAdvert != null) {
            try {
                int advertSize = jAdvert.length();
                if(advertSize > 0) {
                    ArrayList<TemplateAdvert> adverts = new ArrayList<>();

                    for (int i = 0; i < advertSize; i++) {

                        JSONObject _advert = jAdvert.optJSONObject(i);
                        if (_advert != null) {

                            TemplateAdvert advert = new TemplateAdvert();

                            advert.setId(_advert.optString("id"));
                            advert.setType(_advert.optString("type"));
                            advert.setFormat(_advert.optString("format"));
                            advert.setSection(_advert.optString("section"));

                            // An advert is kept only if at least one of its orientation entries is
                            // a JSON object.
                            final JSONArray orientationArray = _advert.optJSONArray("orientation");
                            if (orientationArray != null) {
                                int orientationSize = orientationArray.length();
                                if (orientationSize > 0) {
                                    final HashMap<String, TemplateAdvertConfig> orientations = new HashMap<>();
                                    for (int j = 0; j < orientationSize; j++) {
                                        JSONObject _orientation = orientationArray.optJSONObject(j);
                                        if (_orientation != null) {
                                            final TemplateAdvertConfig orientation = new TemplateAdvertConfig();
                                            orientation.setType(_orientation.optString("type"));
                                            orientation.setUrl(_orientation.optString("url"));
                                            orientation.setContentUrl(_orientation.optString("contentUrl"));
                                            orientation.setContentUrlOriginal(_orientation.optString("contentUrlOriginal"));
                                            // The s3 block is stored under the fixed key s3, so
                                            // each orientation carries at most one remote config.
                                            JSONObject s3Object = _orientation.optJSONObject("s3");
                                            if(s3Object != null){
                                                final HashMap<String, AdvertRemoteConfig> remoteConfigsMap = new HashMap<>();
                                                final AdvertRemoteConfig remoteConfig = new AdvertRemoteConfig();
                                                remoteConfig.setKey(s3Object.optString("key"));
                                                remoteConfig.setBucket(s3Object.optString("bucket"));
                                                remoteConfig.setMaskedDomain(s3Object.optString("maskedDomain"));
                                                remoteConfigsMap.put("s3", remoteConfig);
                                                orientation.setRemoteConfigs(remoteConfigsMap);
                                            }

                                            // Orientations are keyed by their type, so a later
                                            // entry with the same type replaces an earlier one.
                                            orientations.put(orientation.getType(), orientation);
                                        }
                                    }
                                    if (orientations.size() > 0) {
                                        advert.setOrientation(orientations);
                                        adverts.add(advert);
                                    }
                                }
                            }
                        }
                    }
                    // The list is trimmed because its final size is known only after filtering.
                    adverts.trimToSize();
                    return adverts;
                }
            } catch (Exception e) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            }
        }
        return null;
    }

    /**
     * Copies every array entry as a string in order; on an exception the error is reported and the
     * page's hyperlinks are left unset.
     */
    private void parseHyperlinks(final JSONArray hyperlinksJson) {
        try {
            ArrayList<String> hyperlinks = new ArrayList<>();
            if (hyperlinksJson != null) {

                final int totalHyperlinks = hyperlinksJson.length();

                for (int i = 0; i < totalHyperlinks; i++) {
                    String hyperlink = hyperlinksJson.optString(i);
                    hyperlinks.add(hyperlink);
                }
            }

            ((TemplatePage)mResult).setHyperlinks(hyperlinks);

        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /**
     * Articles are parsed by a ListParser wrapping TemplateArticleStubParser through the inherited
     * mParserManager; whatever list that returns, including null, is stored on the page.
     */
    protected void parseArticles(JSONArray articlesArray, final List<TemplatePuzzle> pageCrosswords) {
        try {
            ListParser parser = new ListParser(new TemplateArticleStubParser());
            List articles = mParserManager.parse(parser, articlesArray, null);
            ((TemplatePage)mResult).setArticles(articles);
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /**
     * A null result leaves the page's puzzles unset; otherwise the puzzles are copied into a new
     * ArrayList before being stored.
     */
    protected void parsePuzzles(JSONArray puzzlesArray) {
        try {
            ListParser<TemplatePuzzle> parser = new ListParser<TemplatePuzzle>(new TemplatePuzzleParser());
            List<TemplatePuzzle> puzzles = mParserManager.parse(parser, puzzlesArray, null);
            if(puzzles != null) {
                ((TemplatePage)mResult).setPuzzles(new ArrayList<TemplatePuzzle>(puzzles));
            }
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }
}
