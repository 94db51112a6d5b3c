/*
 * Builds a TemplateArticleStub from one JSON entry, and only when that entry names an article.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticleStub;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.util.PSUtils;

/**
 * Reads an article entry of a template page: {"articleguid", "section"}.
 */
public class TemplateArticleStubParser extends BasicParser<TemplateArticleStub> {

    @Override
    public TemplateArticleStub parse(Object data, int pos) {
        super.parse(data, pos);
        // optString gives "" for a missing key, so an entry without articleguid yields null, and a
        // ListParser leaves it out of its list.
        if (mRootJson != null && !mRootJson.optString("articleguid").isEmpty()) {
            mResult = new TemplateArticleStub();
            mResult.setArticleGuid(mRootJson.optString("articleguid"));
            mResult.setSectionName(PSUtils.verify(mRootJson.optString("section")));
        }
        return mResult;
    }
}
