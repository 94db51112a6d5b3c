/*
 * Models the config JSON as nested classes whose fields start with defaults. Gson builds it and
 * fills only the keys present, then fromJson restores any part that was set to null.
 */
package com.sollario.reader_sdk.component.object.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's config, as the feed serves it as JSON: the edition reader ("reader") and the article
 * reader ("articles"), each with its settings, and the article header's items.
 */
public class PSConfig {

    /**
     * Items on each side of the header, held as IConfigItem so the adapter in fromJson decides
     * their class.
     */
    public static class HeaderItems {
        public List<IConfigItem> left = new ArrayList<>();
        public List<IConfigItem> right = new ArrayList<>();
    }

    public static class Header {
        public HeaderItems items = new HeaderItems();

        public HeaderItems getItems() {
            return items;
        }
    }

    public static class ArticleSettings {
        /**
         * Used when the key is absent. An explicit JSON null replaces it with null, and fromJson
         * does not restore it.
         */
        public String htmlDataParserSelectors = ".textContainer";
    }

    public static class Articles {
        public Header header = new Header();
        public ArticleSettings settings = new ArticleSettings();
        public PSConfigFloatingMenu floatingMenu = new PSConfigFloatingMenu();

        public ArticleSettings getSettings() {
            return settings;
        }
    }

    public static class ReaderSettings {
        /**
         * These stay null or false when the feed sends no reader settings.
         */
        public String uniqueId;
        public String ttsLocale;
        public boolean pageBrowserOnLaunch;
    }

    public static class Reader {
        public ReaderSettings settings = new ReaderSettings();

        public ReaderSettings getSettings() {
            return settings;
        }
    }

    public Articles articles = new Articles();
    public Reader reader = new Reader();

    public Articles getArticles() {
        return articles;
    }

    /** Reads config JSON; items are read as PSConfigItem, parts left out keep their defaults. */
    public static PSConfig fromJson(String json) {
        // Gson cannot build an interface, so this adapter turns every IConfigItem in the JSON into
        // a PSConfigItem.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(IConfigItem.class, (JsonDeserializer<IConfigItem>) (element, type, context) ->
                        context.deserialize(element, PSConfigItem.class))
                .create();
        PSConfig config = gson.fromJson(json, PSConfig.class);
        // Gson returns null when there is nothing to read, so the defaults are refilled only for a
        // parsed config and null is returned as is.
        if (config != null) {
            // A JSON null replaces a default object with null. These lines put fresh defaults
            // back, parents before children, so the getters chain safely. The lists inside
            // HeaderItems and the floating menu are not refilled.
            if (config.articles == null) config.articles = new Articles();
            if (config.articles.header == null) config.articles.header = new Header();
            if (config.articles.header.items == null) config.articles.header.items = new HeaderItems();
            if (config.articles.settings == null) config.articles.settings = new ArticleSettings();
            if (config.articles.floatingMenu == null) config.articles.floatingMenu = new PSConfigFloatingMenu();
            if (config.reader == null) config.reader = new Reader();
            if (config.reader.settings == null) config.reader.settings = new ReaderSettings();
        }
        return config;
    }
}
