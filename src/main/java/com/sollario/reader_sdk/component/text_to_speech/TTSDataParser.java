/*
 * Turns article HTML into plain-text paragraphs for speech and wraps them in a TTSData that starts
 * at paragraph 0. parseBodyContentAsText parses the HTML with Jsoup and keeps only the elements
 * matched by a configurable selector. It then strips script and image tags with removeScripts and
 * removeImages, converts the rest to text with Html.fromHtml and splits it on newlines. Each
 * public method catches any Throwable and reports it to ReaderManager as a ContentException. On
 * failure the parsers return null, while the two tag strippers return their input unchanged.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PopupContentObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TTSDataParser {
    private static final String TAG = TTSDataParser.class.getSimpleName();

    /**
     * Returns null when reading the popup object throws or when parseBodyContentAsText returns
     * null, which it does only after catching an error. An empty paragraph list still produces a
     * TTSData.
     */
    public static TTSData parseTTSContent(PopupContentObject popupContentObject){
        try {
            ArrayList<String> paragraphs = parseBodyContentAsText(popupContentObject.getBody());
            if(paragraphs != null) {
                // The guid is the cache file name computed for the share link, not the link
                // itself.
                return new TTSData(BufferedDiskBasedCache.getFilenameForKey(popupContentObject.getShareLink()), paragraphs, popupContentObject.getHeadline(), popupContentObject.getImageUrl(), 0);
            }
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
        return null;
    }

    /*
     * parseBodyContent
     *
     * Turns a String of article html into a <list> text string
     *
     */
    public static List<String> parseBodyContent(String htmlData){
        try {
            //Grab the body content
            htmlData = htmlData.substring(htmlData.indexOf("<body"));
            // Source newlines are removed before conversion, so the later split on "\n" only sees
            // the line breaks that Html.fromHtml itself emits for block elements.
            htmlData = htmlData.replace("\n", "");
            // Skips the rest of the opening body tag, attributes included, up to its first '>'.
            htmlData = htmlData.substring(htmlData.indexOf(">") + 1);
            htmlData = htmlData.substring(0, htmlData.indexOf("</body>"));

            htmlData = removeScripts(htmlData);
            htmlData = removeImages(htmlData);

            Spanned html = Html.fromHtml(htmlData);
            final char[] chars = new char[html.length()];
            TextUtils.getChars(html, 0, html.length(), chars, 0);
            htmlData = new String(chars);
            // The match is greedy but '.' stops at line breaks, so it runs from the first "{{{" to
            // the last "}}}" on one line. For example, "a {{{x}}} b {{{y}}} c" becomes "a  c".
            htmlData = htmlData.replaceAll("\\{\\{\\{.*\\}\\}\\}", "");

            List<String> paragraphList = new ArrayList<String>(Arrays.asList(htmlData.split("\n")));
            // split never yields null entries, so only the empty strings left between paragraphs
            // are removed here.
            paragraphList.removeAll(Arrays.asList("", null));
            htmlData.replace("<[^>]*>", " ");
            htmlData.replace("&nbsp;", " ");
            htmlData.replace("&amp;", "&");
            htmlData.replace("<", "");
            htmlData.replace(">", "");
            htmlData.replace("\\s\\s+", "");
            htmlData.replace("\n", ".");

            return paragraphList;
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
        return null;
    }

    public static ArrayList<String> parseBodyContentAsText(String htmlData){
        try {

            Document doc = Jsoup.parse(htmlData);

            // The selector defaults to ".textContainer". Whenever the articles settings exist, the
            // configured htmlDataParserSelectors value replaces it as it stands.
            PSConfig tempConfig = ReaderManagerInstance.getInstance().getConfigManager().getConfig();
            String tempSelector = ".textContainer";

            if(tempConfig != null && tempConfig.getArticles() != null && tempConfig.getArticles().getSettings() != null ){
                tempSelector = tempConfig.getArticles().getSettings().htmlDataParserSelectors;
            }


            //Remove all the image controls
            Elements elements = doc.select(".imageControls");
            // Image controls are removed from the whole document before selecting, so they are
            // gone even when they sit inside the selected container.
            elements.remove();

            //Grab our element
            elements = doc.select(tempSelector);


            if(elements == null || elements.html().isEmpty()){
                htmlData = "";
            } else {
                // Elements.html() joins the inner HTML of every matched element with newlines, so
                // several matches are read as one body.
                htmlData = elements.html();
            }

            //Then remove any scripts and images from within our content
            htmlData = removeScripts(htmlData);
            htmlData = removeImages(htmlData);

            Spanned html = Html.fromHtml(htmlData);
            final char[] chars = new char[html.length()];
            TextUtils.getChars(html, 0, html.length(), chars, 0);
            htmlData = new String(chars);
            htmlData = htmlData.replaceAll("\\{\\{\\{.*\\}\\}\\}", "");
            // Removes any brace-enclosed run on a line, from its first '{' to its last '}'. For
            // example, "Hi {x} there {y}!" becomes "Hi !".
            htmlData = htmlData.replaceAll("\\{.*\\}","");

            htmlData = htmlData.replace("<[^>]*>", " ");
            htmlData = htmlData.replace("&nbsp;", " ");
            htmlData = htmlData.replace("&amp;", "&");
            // Html.fromHtml has already decoded &lt; and &gt;, so these two lines delete those
            // characters along with any other stray brackets.
            htmlData = htmlData.replace("<", "");
            htmlData = htmlData.replace(">", "");
            htmlData = htmlData.replace("\\s\\s+", "");

            // Trimming removes leading and trailing newlines, so the split does not begin or end
            // with a blank entry.
            if(!TextUtils.isEmpty(htmlData)) {
                htmlData = htmlData.trim();
            }

            // Html.fromHtml renders paragraph breaks as blank lines, so this split leaves empty
            // entries between paragraphs, which the lines below remove.
            ArrayList<String> paragraphList = new ArrayList<>(Arrays.asList(htmlData.split("\n")));

                if(paragraphList.size() > 0) {
                    paragraphList.removeAll(Arrays.asList("", null));
                    // Entries made of exactly one space are dropped too. Entries with other
                    // whitespace, such as two spaces or a tab, remain.
                    paragraphList.removeAll(Arrays.asList(" ", null));
                }

            return paragraphList;
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
        return null;
    }

    /**
     * Cuts each script block, from "<script" through its "</script>", and searches again from the
     * start of the shortened string after each cut.
     */
    public static String removeScripts(String htmlData){
        try {
            String finalHtml = htmlData;
            // stringLength is the input length and is not updated as blocks are cut, so the check
            // below compares against the original length.
            int stringLength = finalHtml.length();
            int scriptPos = finalHtml.indexOf("<script");
            while(scriptPos != -1){
                String tempString = finalHtml.substring(scriptPos);
                // If "</script>" is missing, pos1 is -1, substring(-1) throws on the next line,
                // and the catch returns the input unchanged.
                int pos1 = tempString.indexOf("</script>");
                // Adds the offset of the next '>' counted from "</script>", which is 8, to land on
                // its closing bracket. For example, in "a<script>x</script>b", scriptPos is 1,
                // pos1 becomes 9 + 8 = 17, and removeLock is 19, leaving "ab".
                pos1 += tempString.substring(pos1).indexOf(">");
                if(pos1 != -1){
                    int removeLock = (pos1 + scriptPos) + 1;
                    if(removeLock <= stringLength){
                        finalHtml = finalHtml.substring(0, scriptPos) + finalHtml.substring((removeLock));
                    } else { //There again might be a malformed script block which isn't closed, lets just get rid of it
                        finalHtml = finalHtml.substring(0, scriptPos);
                    }

                    scriptPos = finalHtml.indexOf("<script");
                }
            }
            return finalHtml;
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
        return htmlData;
    }

    /**
     * Cuts each "<img" tag through its first '>'. When no '>' follows, everything from the tag
     * onward is dropped.
     */
    public static String removeImages(String htmlData){
        try {
            String finalHtml = htmlData;
            int stringLength = finalHtml.length();
            int scriptPos = finalHtml.indexOf("<img");
            while(scriptPos != -1){
                String tempString = finalHtml.substring(scriptPos);
                int pos1 = tempString.indexOf(">");
                if(pos1 != -1){
                    // For example, in "a<img src=x>b", scriptPos is 1 and pos1 is 10, so
                    // removeLock is 12 and the result is "ab".
                    int removeLock = (pos1 + scriptPos) + 1;
                    if(removeLock <= stringLength){
                        finalHtml = finalHtml.substring(0, scriptPos) + finalHtml.substring((removeLock));
                    } else { //There again might be a malformed image tag which isn't closed, lets just get rid of it
                        finalHtml = finalHtml.substring(0, scriptPos);
                    }

                    scriptPos = finalHtml.indexOf("<img");
                } else { //Unclosed image tag, drop everything from it onwards
                    finalHtml = finalHtml.substring(0, scriptPos);
                    scriptPos = finalHtml.indexOf("<img");
                }
            }
            return finalHtml;
        } catch (Throwable e) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(e);
            ReaderManager.reportError(ee);
        }
        return htmlData;
    }
}
