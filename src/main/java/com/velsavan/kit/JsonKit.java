/*
 * Converts between JSON text, Gson trees, maps, lists and typed objects, mostly through one shared
 * Gson that leaves HTML characters unescaped and has adapters for Number, LocalDate and
 * LocalDateTime; a second Gson with only a float array adapter serves parseVector. Methods taking
 * an Object first call stringify, which returns a String argument unchanged, so a String there is
 * read as JSON text while any other object is serialized and then re-read as the target type.
 * Several string parsers return null early for input StringKit.isEmpty reports as empty; the
 * others hand their input straight to Gson.
 */
package com.velsavan.kit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import zx.FloatArrayTypeAdapter;
import zx.LocalDateTimeTypeAdapter;
import zx.LocalDateTypeAdapter;
import zx.NumberTypeAdapter;
import zx.PropertyExclusionStrategy;

/**
 * @apiNote: json工具
 */
public class JsonKit {

    /**
     * Lombok generates a static getGson for this field, so other code can reuse this same
     * configured instance.
     */
    @Getter
    private static final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(Number.class, new NumberTypeAdapter())
            .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter())
            .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeTypeAdapter())
            .create();

    /**
     * Kept apart from gson so the float array adapter applies only to parseVector; it has none of
     * gson's number or date adapters and keeps Gson's default HTML escaping.
     */
    private static final Gson floatGson = new GsonBuilder()
            .registerTypeAdapter(float[].class, new FloatArrayTypeAdapter())
            .create();

    /**
     * 字符解析为json
     */
    public static JsonObject parse(String json) {
        return gson.fromJson(json, JsonObject.class);
    }

    /**
     * 字符解析为Vector结构
     */
    public static <T> T parseVector(String element, Class<T> clazz) {
        // Uses floatGson, so a float[] target or float[] fields go through FloatArrayTypeAdapter,
        // while LocalDate and LocalDateTime fields get no custom adapter here.
        return floatGson.fromJson(element, clazz);
    }

    /**
     * json结构解析为对象
     */
    public static <T> T parse(JsonObject jsonObject, Class<T> clazz) {
        return gson.fromJson(jsonObject, clazz);
    }

    /**
     * 任意对象解析为对象
     */
    public static <T> T parse(Object json, Class<T> clazz) {
        // Converts between types by going through text, e.g. a Map holding id 1 becomes an
        // instance of clazz with id set; a null argument gives a null string, which Gson turns
        // into a null result.
        String jsonString = JsonKit.stringify(json);
        return gson.fromJson(jsonString, clazz);
    }

    /**
     * 任意对象解析为json结构
     */
    public static JsonObject parse(Object json) {
        // Same round trip as the method above, but it ends in a tree, so an object's fields can be
        // read as JsonObject members.
        String jsonString = JsonKit.stringify(json);
        return gson.fromJson(jsonString, JsonObject.class);
    }

    /**
     * 将json字符串解析为json数组
     */
    public static JsonArray parseAsArray(String jsonString) {
        return gson.fromJson(jsonString, JsonArray.class);
    }

    /**
     * 将字符串解析为map
     */
    public static Map<String, Object> parseAsMap(String string) {
        if (StringKit.isEmpty(string)) {
            return null;
        }

        // The anonymous TypeToken subclass carries the generic Map<String, Object> type, which a
        // plain Class literal cannot express.
        return gson.fromJson(string, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * 将json结构解析为map
     */
    public static Map<String, Object> parseAsMap(JsonElement element) {
        // Emptiness of the element is decided by StringKit.isEmpty; when it reports empty, the
        // result is null instead of a map.
        if (StringKit.isEmpty(element)) {
            return null;
        }

        return gson.fromJson(element, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /**
     * 将字符串解析为Map<String, String>结构
     */
    public static Map<String, String> parseAsStringMap(String string) {
        if (StringKit.isEmpty(string)) {
            return null;
        }

        return gson.fromJson(string, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * 将字符串解析为String类型List
     */
    public static List<String> parseAsStringList(String string) {
        if (StringKit.isEmpty(string)) {
            return null;
        }

        return gson.fromJson(string, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 将字符串解析为Number类型List
     */
    public static List<Integer> parseAsNumberList(String string) {
        // There is no empty check here, unlike parseAsStringList; Gson itself returns null for
        // null or empty text.
        return gson.fromJson(string, new TypeToken<List<Integer>>() {
        }.getType());
    }

    /**
     * 将字符串解析为List<Map<String, Object>>
     */
    public static List<Map<String, Object>> parseAsListMap(String string) {
        return gson.fromJson(string, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
    }

    /**
     * 将json数组解析为model列表
     */
    public static <T> List<T> parseAsList(String jsonString, Class<T> clazz) {
        JsonArray jsonArray = gson.fromJson(jsonString, JsonArray.class);

        List<T> list = new ArrayList<>();
        // Each element is bound separately with clazz, which avoids needing a generic List<T> type
        // token; the list keeps the array's order.
        jsonArray.forEach(jsonElement -> list.add(gson.fromJson(jsonElement, clazz)));

        return list;
    }

    /**
     * 解析输入流为json结构
     */
    public static JsonObject parse(InputStream input) {
        // Decoded as UTF-8. The stream is not closed here, so the caller still owns it.
        InputStreamReader streamReader = new InputStreamReader(input, StandardCharsets.UTF_8);

        return gson.fromJson(streamReader, JsonObject.class);
    }

    /**
     * 将字符串解析为model
     */
    public static <T> T parse(String string, Class<T> clazz) {
        if (StringKit.isEmpty(string)) {
            return null;
        }

        // A null clazz falls back to Map<String, Object>, returned through the unchecked generic
        // T.
        if (clazz == null) {
            return gson.fromJson(string, new TypeToken<Map<String, Object>>() {
            }.getType());
        }

        return gson.fromJson(string, clazz);
    }

    /**
     * 将字符串解析为指定类型
     */
    public static <T> T parse(String string, Type typeOfT) {
        if (StringKit.isEmpty(string)) {
            return null;
        }

        // Serves generic targets such as the Type of a List of models, which a Class argument
        // cannot describe.
        return gson.fromJson(string, typeOfT);
    }

    /**
     * 将字符串解析为指定类型
     */
    public static <T> T parse(String string, TypeToken<T> typeRef) {
        if (StringKit.isEmpty(string)) {
            return null;
        }

        return gson.fromJson(string, typeRef.getType());
    }

    /**
     * 对象序列化为字符串
     */
    public static String stringify(Object object) {
        // null gives null here instead of the text "null" that gson.toJson would write.
        if (object == null) {
            return null;
        }

        // String不用转义
        if (object instanceof String) {
            // So stringify("abc") returns abc itself, not the quoted form gson.toJson would
            // produce, and JSON text passed in comes back as it is.
            return (String) object;
        }

        return gson.toJson(object);
    }

    /**
     * 对象序列化为字符串，忽略指定属性
     */
    public static <T> String stringify(T domain, String... ignorePropertyNames) {
        // A null array, possible only when null is passed explicitly, skips exclusion; an empty
        // array still builds the excluding Gson below.
        if (ignorePropertyNames == null) {
            return stringify(domain);
        }
        // Built on every call from the shared gson, so its adapters and HTML-escaping setting apply.
        Gson newGson = gson.newBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
            .addSerializationExclusionStrategy(new PropertyExclusionStrategy(ignorePropertyNames))
            .create();
        // Unlike stringify(Object), a null or String domain goes through Gson here, giving "null"
        // or a quoted JSON string.
        return newGson.toJson(domain);
    }

    /**
     * 对象转化为字节流
     */
    public static byte[] toByte(Object object) {
        if (object == null) {
            return null;
        }

        // Follows stringify's pass-through rule, so toByte(x) equals stringify(x) encoded as
        // UTF-8.
        if (object instanceof String) {
            return ((String) object).getBytes(StandardCharsets.UTF_8);
        }

        String json = gson.toJson(object);
        return json.getBytes(StandardCharsets.UTF_8);
    }

}
