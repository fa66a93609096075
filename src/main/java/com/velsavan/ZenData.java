/*
 * Wraps one HTTP request for controllers and the data engine. The constructor reads the Token, Zid
 * and App headers. The JSON parameters are parsed lazily by the first getO call and then cached,
 * and every parameter getter and put goes through that single object. The user, session and id are
 * also resolved on first use and cached. Instances built by create or the package constructor copy
 * only session id, tenant and token, carry their own JSON and have no httpRequest, so
 * request-reading methods need an instance built from a Request.
 */
package com.velsavan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velsavan.domain.Session;
import com.velsavan.domain.ZenUser;
import com.velsavan.domain.api.ParameterValue;
import com.velsavan.domain.model.TableSchema;
import com.velsavan.kit.CacheKit;
import com.velsavan.kit.IOKit;
import com.velsavan.kit.JsonKit;
import com.velsavan.kit.StringKit;
import com.velsavan.kit.UserKit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zx.Config;
import zx.ParamReader;
import zx.Request;
import zx.UploadFile;

/**
 * http请求数据
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ZenData {

    private static final Logger logger = LoggerFactory.getLogger(ZenData.class);

    /**
     * Cached by getId; refresh clears it so a new id is derived.
     */
    @Setter
    private String id;

    @Setter
    private ZenUser user;

    @Getter
    private String sessionId;

    @Getter
    @Setter
    private String tenant;

    /**
     * Null until getO parses the request, or until setO or a factory supplies an object.
     */
    private JsonObject json;

    @Getter
    private String token; // 访问令牌

    private Session session; // session对象缓存
    @Getter
    private Request httpRequest; // http请求

    private List<ParameterValue> params; // api参数设置

    private TableSchema table;

    // 构造方法
    public ZenData(Request httpRequest) {

        this.httpRequest = httpRequest;
        this.token = httpRequest.getHeader("Token");
        this.sessionId = httpRequest.getHeader("Zid");
        this.tenant = httpRequest.getHeader("App");
        // A missing or empty App header puts the request in tenant "1".
        if (StringKit.isEmpty(this.tenant)) {
            this.tenant = "1";
        }
    }

    // 构造方法
    ZenData(JsonObject params, ZenData source) {

        this.sessionId = source.getSessionId();
        this.tenant = source.getTenant();
        this.token = source.getToken();
        // Setting the JSON here means getO never calls ParamReader, which matters because
        // httpRequest stays null.
        this.setO(params);
    }

    // 创建一个新的ZenData实例，只继承非json的原数据，同时继承token
    public static ZenData create(ZenData source) {

        // The user and id are not copied, so getUser looks the user up again from the copied
        // token.
        ZenData data = new ZenData();
        data.sessionId = source.getSessionId();
        data.tenant = source.getTenant();
        data.token = source.getToken();
        data.setO(new JsonObject());
        return data;
    }

    public static ZenData create() {

        // Has no token, session id or tenant; all stay null.
        ZenData data = new ZenData();
        data.setO(new JsonObject());
        return data;
    }

    public static ZenData create(String key, String value) {

        return create().put(key, value);
    }

    // 获取文件
    public InputStream getFile() {

        // Returns the stream of the first upload that has a file name. It returns null if there is
        // none, or if an IOException occurs, which is logged.
        try {
            for (UploadFile file : httpRequest.getFiles()) {
                if (file.getFileName() == null) continue;
                return file.getInputStream();
            }
        } catch (IOException e) {
            logger.error("文件异常", e);
        }
        return null;
    }
    // 以下为数据操作接口

    // 获取path
    public String path() {

        return httpRequest.getPath();
    }

    // 参数读取
    public JsonObject getO() {

        // Later calls return the same object, so put and remove change the parameters every getter
        // sees.
        if (this.json != null) {
            return this.json;
        }
        this.json = ParamReader.read(this.httpRequest, this.token);
        return this.json;
    }

    public void setO(JsonObject json) {

        this.json = json;
    }

    // 当前user
    public ZenUser getUser() {

        // Only a non-null user is cached; an unknown token makes each call query UserKit again.
        if (this.user != null) {
            return this.user;
        }
        this.user = UserKit.getByToken(this.token);
        return this.user;
    }

    // 获取uid
    public String getUid() {

        ZenUser user = getUser();
        if (user == null) return null;
        return user.getId();
    }

    // 获取请求内容（原始数据）
    public String getBody() throws IOException {

        return IOKit.readToString(httpRequest.getInputStream());
    }

    public String query(String key) {

        return httpRequest.getParameter(key);
    }

    public String header(String key) {

        return httpRequest.getHeader(key);
    }

    public String method() {

        return httpRequest.getMethod();
    }

    // 判断参数列表是否为空
    public boolean isEmpty() {

        return getO().isEmpty();
    }

    // 判断指定参数是否为空
    public boolean isEmpty(String key) {

        // An absent key or a JSON null counts as empty; an empty string does not.
        if (getO().has(key)) return getO().get(key).isJsonNull();
        return true;
    }

    // -- session相关方法 --

    // 获取session
    public Session session() {

        // One Session per ZenData, built from the Zid header value on first use.
        if (this.session != null) return this.session;
        this.session = new Session(this.sessionId);
        return this.session;
    }

    // -- json参数操作 --

    // 设置参数
    public ZenData put(String key, String val) {

        // Keys are normalised with StringKit.toCamelCase, so reads must use the normalised name.
        key = StringKit.toCamelCase(key);
        getO().addProperty(key, val);
        return this;
    }

    // 设置参数
    public ZenData put(String key, JsonElement json) {

        key = StringKit.toCamelCase(key);
        getO().add(key, json);
        return this;
    }

    // 设置参数
    public ZenData put(String key, Object val) {

        key = StringKit.toCamelCase(key);
        if (val == null) {
            // Gson stores a null as JsonNull, which isEmpty(key) and get treat as missing.
            getO().add(key, null);
            return this;
        }
        // An empty List or Set is stored as null rather than []. Non-empty collections and Maps
        // are round-tripped through a JSON string. Any other object is stored as its toString
        // text, so Integer 5 becomes "5".
        if (val instanceof List || val instanceof Set) {
            if (((Collection) val).isEmpty()) {
                getO().add(key, null);
                return this;
            }
            JsonArray arr = JsonKit.parseAsArray(JsonKit.stringify(val));
            getO().add(key, arr);
        } else if (val instanceof Map) {
            JsonObject map = JsonKit.parse(JsonKit.stringify(val));
            getO().add(key, map);
        } else {
            getO().addProperty(key, val.toString());
        }
        return this;
    }

    // 排除参数
    public ZenData remove(String key) {

        key = StringKit.toCamelCase(key);
        getO().remove(key);
        return this;
    }

    // 重新加载
    public ZenData refresh() {

        // Clearing both the cached id and the "id" parameter makes the next getId generate a new
        // short id.
        this.id = null;
        return this.remove("id");
    }

    // 解析参数
    public <T> T parse(Class<T> clazz) {

        if ((getO() == null) || getO().isEmpty()) return null;
        return JsonKit.parse(getO(), clazz);
    }

    // -- 特殊参数方法 --

    // 租户是否非法
    public boolean tenantInvalid() {

        // 非多租户
        if (!Config.isMultiTenant()) return false;
        // With multi-tenancy on, the tenant is invalid when the cache holds a non-empty value
        // under the prefix plus ":st" plus the tenant. For tenant "1", that is the prefix followed
        // by ":st1".
        boolean sysTenant = !StringKit.isEmpty(CacheKit.get(Config.getPrefix() + ":st" + this.tenant));
        if (sysTenant) return true;
        return false;
    }

    // 检查分页参数
    public int getPageNumber() {

        // getO runs first so the json field is loaded before it is read directly. A page of -3
        // becomes 0, and a missing page is 0.
        if (getO() != null && json.has("page")) {
            int page = json.get("page").getAsInt();
            if (page < 0) page = 0;
            return page;
        }
        return 0;
    }

    // 检查数据量参数
    public int getPageSize() {

        if (getO() != null && json.has("pageSize")) {
            // A requested size of 500 returns 100; without the parameter, the size is 20.
            return Math.min(json.get("pageSize").getAsInt(), 100);
        }
        return 20;
    }

    // 获取ID
    public String getId() {

        // The "id" parameter wins; otherwise a new short id is generated and cached, so repeated
        // calls return the same value.
        if (this.id == null) {
            if (getO() != null && json.has("id")) {
                this.id = json.get("id").getAsString();
            } else {
                this.id = StringKit.shortId();
            }
        }
        return this.id;
    }

    // -- getter方法 --

    // 获取关键字对应参数
    public String get(String key) {

        JsonElement json = element(key);
        if ((json == null) || json.isJsonNull()) return null;
        return json.getAsString();
    }

    // 获取关键字对应参数，如果不存在则返回null
    public JsonElement getAsElement(String key) {

        JsonElement json = element(key);
        if ((json == null) || json.isJsonNull()) return null;
        return json;
    }

    // 获取关键字对应参数，如果不存在则返回null
    public Map<String, Object> getAsMap(String key) {

        JsonElement json = element(key);
        if ((json == null) || json.isJsonNull()) return null;
        return JsonKit.parseAsMap(JsonKit.stringify(json));
    }

    // 获取关键字对应的字符串数组，如果不存在或为空则返回null
    public String[] getList(String key) {

        JsonElement json = element(key);
        if ((json == null) || json.isJsonNull()) return null;
        // Gson throws IllegalStateException if the value is not an array; an empty array gives
        // null.
        JsonArray array = json.getAsJsonArray();
        if (array.isEmpty()) return null;
        String[] keys = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            keys[i] = array.get(i).getAsString();
        }
        return keys;
    }

    // 尝试获取关键字对应参数，如果不存在则返回默认值
    public String get(String key, String defaultString) {

        JsonElement json = element(key);
        if ((json == null) || json.isJsonNull()) return defaultString;
        return json.getAsString();
    }

    // 获取关键字对应参数
    public <T> T get(String key, Class<T> clazz) {

        return JsonKit.parse(element(key), clazz);
    }

    // 获取关键字对应参数
    public <T> List<T> getAsList(String key, Class<T> clazz) {

        // Unlike getList, a missing key yields an empty list rather than null.
        JsonArray json = getO().getAsJsonArray(key);
        List<T> list = new ArrayList();
        if (json == null) return list;
        json.forEach(item -> {
            list.add(JsonKit.getGson().fromJson(item, clazz));
        });
        return list;
    }

    public List<Map<String, String>> getAsListMap(String key) {

        JsonElement json = element(key);
        // Gson returns null for a null element, so a missing key gives a null list.
        List<Map<String, String>> list = JsonKit.getGson().fromJson(json, new TypeToken<List<Map<String, String>>>() {
        }.getType());
        return list;
    }

    // 获取关键字对应参数
    public JsonElement element(String key) {

        return getO().get(key);
    }

    // 获取关键字数组
    public String[] getKeys() {

        return getO().keySet().toArray(new String[0]);
    }

    // 获取ip
    public String getIP() {

        // Takes the first of these headers that is non-empty and not "unknown", and falls back to
        // the connection's remote address.
        String ip = httpRequest.getHeader("X-Forwarded-For");
        if (StringKit.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = httpRequest.getHeader("Proxy-Client-IP");
        }

        if (StringKit.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = httpRequest.getHeader("WL-Proxy-Client-IP");
        }

        if (StringKit.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = httpRequest.getHeader("HTTP_CLIENT_IP");
        }

        if (StringKit.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = httpRequest.getHeader("HTTP_X_FORWARDED_FOR");
        }

        if (StringKit.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = httpRequest.getRemoteAddr();
        }

        return ip;
    }

    @Override
    public String toString() {

        // Calling toString triggers parameter parsing if it has not happened yet.
        return getO().toString();
    }

    /**
     * Holds the API parameter settings attached to this request; nothing here fills it.
     */
    public List<ParameterValue> getP() {

        return this.params;
    }

    public void setP(List<ParameterValue> params) {

        this.params = params;
    }

    public TableSchema getT() {

        return this.table;
    }

    public void setT(TableSchema table) {

        this.table = table;
    }
}
