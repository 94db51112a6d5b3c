/*
 * Builds a TemplatePuzzle from one JSON entry and passes each of its four text fields through
 * PSUtils.verify.
 */
package com.sollario.reader_sdk.component.parser.content.template;

import com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.reader_sdk.util.PSUtils;

/**
 * Reads a puzzle entry of a template page: {"id", "type", "name", "url"}.
 */
public class TemplatePuzzleParser extends BasicParser<TemplatePuzzle> {

    @Override
    public TemplatePuzzle parse(Object data, int pos) {
        super.parse(data, pos);
        // There is no required key: any JSON object, even {}, yields a puzzle, and missing keys
        // reach verify as "".
        if (mRootJson != null) {
            mResult = new TemplatePuzzle();
            mResult.setId(PSUtils.verify(mRootJson.optString("id")));
            mResult.setType(PSUtils.verify(mRootJson.optString("type")));
            mResult.setName(PSUtils.verify(mRootJson.optString("name")));
            mResult.setUrl(PSUtils.verify(mRootJson.optString("url")));
        }
        return mResult;
    }
}
