/*
 * Room type converters that turn list fields into JSON text columns and back through one shared
 * Gson instance. They also store the SECTION_PAGE enum by its constant name. Room picks the pair
 * that matches each field's type in the entities, and each pair must round-trip, since a value
 * read back is whatever the stored text parses to. Null becomes NULL in both directions.
 */
package com.sollario.reader_sdk.component.object.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.component.object.content.template.TemplateAdvert;
import com.sollario.reader_sdk.component.object.content.template.TemplateArticleStub;
import com.sollario.reader_sdk.component.object.content.template.TemplateImage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.object.content.template.TemplatePuzzle;
import com.sollario.reader_sdk.component.object.content.template.TemplateVideo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Room's column types for the list and enum fields: lists are stored as JSON, the section enum by
 * its name. A null value is stored as NULL.
 */
public class Converters {

    /**
     * Gson keeps no per-call state, so one static instance serves every converter from any thread.
     */
    private static final Gson GSON = new Gson();

    private static String toJson(Object value) {
        // An empty list becomes the text [] rather than NULL, so empty and absent lists stay
        // distinct after a round trip.
        return value == null ? null : GSON.toJson(value);
    }

    /**
     * Takes a Type rather than a Class because a list's element type is erased at runtime.
     */
    private static <T> T fromJson(String value, Type type) {
        return value == null ? null : GSON.fromJson(value, type);
    }

    @TypeConverter
    public static String fromTemplateImageListToString(List<TemplateImage> value) {
        // Gson writes every non-static, non-transient field, including the id and URL inherited
        // from SimpleContent.
        return toJson(value);
    }

    @TypeConverter
    public static List<TemplateImage> fromStringToTemplateImageList(String value) {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds TemplateImage
        // objects. With a raw List it would build generic maps instead.
        return fromJson(value, new TypeToken<List<TemplateImage>>() {}.getType());
    }

    @TypeConverter
    public static String fromTemplateVideoListToString(List<TemplateVideo> value) {
        return toJson(value);
    }

    @TypeConverter
    public static List<TemplateVideo> fromStringToTemplateVideoList(String value) {
        return fromJson(value, new TypeToken<List<TemplateVideo>>() {}.getType());
    }

    @TypeConverter
    public static String fromTemplateArticleStubsListToString(List<TemplateArticleStub> value) {
        return toJson(value);
    }

    @TypeConverter
    public static List<TemplateArticleStub> fromStringToTemplateArticleStubsList(String value) {
        // Gson skips static fields, so the CREATOR of TemplateArticleStub never appears in the
        // stored JSON.
        return fromJson(value, new TypeToken<List<TemplateArticleStub>>() {}.getType());
    }

    @TypeConverter
    public static String fromTemplateAdvertListToString(List<TemplateAdvert> value) {
        return toJson(value);
    }

    @TypeConverter
    public static List<TemplateAdvert> fromStringToTemplateAdvertList(String value) {
        return fromJson(value, new TypeToken<List<TemplateAdvert>>() {}.getType());
    }

    @TypeConverter
    public static String fromTemplatePuzzleListToString(List<TemplatePuzzle> value) {
        return toJson(value);
    }

    @TypeConverter
    public static List<TemplatePuzzle> fromStringToTemplatePuzzleList(String value) {
        return fromJson(value, new TypeToken<List<TemplatePuzzle>>() {}.getType());
    }

    @TypeConverter
    public static String fromMediaObjectListToString(List<MediaObject> value) {
        return toJson(value);
    }

    @TypeConverter
    public static List<MediaObject> fromStringToMediaObjectList(String value) {
        return fromJson(value, new TypeToken<List<MediaObject>>() {}.getType());
    }

    @TypeConverter
    public static String fromReaderSectionListToString(List<ReaderSection> value) {
        return toJson(value);
    }

    @TypeConverter
    public static List<ReaderSection> fromStringToReaderSectionList(String value) {
        return fromJson(value, new TypeToken<List<ReaderSection>>() {}.getType());
    }

    @TypeConverter
    public static String fromListToString(List<String> value) {
        return toJson(value);
    }

    @TypeConverter
    public static List<String> fromStringToList(String value) {
        return fromJson(value, new TypeToken<List<String>>() {}.getType());
    }

    @TypeConverter
    public static String fromSectionEnumToString(TemplatePage.SECTION_PAGE value) {
        // name() stores the constant's declared name, so the stored text depends on that name and
        // not on the constant's position in the enum.
        return value == null ? null : value.name();
    }

    @TypeConverter
    public static TemplatePage.SECTION_PAGE fromStringToSectionEnum(String value) {
        // valueOf throws IllegalArgumentException for text that matches no constant, so stored
        // text must match a constant name exactly, case included.
        return value == null ? null : TemplatePage.SECTION_PAGE.valueOf(value);
    }
}
