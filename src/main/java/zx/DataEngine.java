/*
 * Runs declarative data APIs on MariaDB. execute loads an ApiSchema from api/<key>.json, checks
 * the role and trial mode, and resolves the TableSchema through table, which creates or extends
 * the table. It then builds SELECT, DELETE, INSERT or UPDATE text from quoted column names and
 * binds every value as a ? argument. quote rejects names outside the schema with
 * IllegalArgumentException, which execute turns into ENGINE_PREPARE_FILE. The public get, update,
 * delete, selectByIds and increment helpers wrap SQLException in IllegalStateException.
 */
package zx;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velsavan.ZenData;
import com.velsavan.ZenResult;
import com.velsavan.domain.ZenUser;
import com.velsavan.domain.api.ApiSchema;
import com.velsavan.domain.api.Parameter;
import com.velsavan.domain.api.ParameterValue;
import com.velsavan.domain.api.Where;
import com.velsavan.domain.model.Column;
import com.velsavan.domain.model.Index;
import com.velsavan.domain.model.TableSchema;
import com.velsavan.enums.ZenException;
import com.velsavan.kit.JsonKit;
import com.velsavan.kit.StringKit;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.Resource;
import io.github.classgraph.ScanResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

// 数据引擎：按 json 描述的表与 API 在 MariaDB 上执行，值均为绑定参数
@Slf4j
public class DataEngine {

    /**
     * Schemas keyed by table name; table() always writes here, but reads only when caching is
     * enabled.
     */
    private static final Map<String, TableSchema> TABLES = new ConcurrentHashMap<>();
    /**
     * Parsed API schemas keyed by apiKey, following the same caching rule as TABLES.
     */
    private static final Map<String, ApiSchema> APIS = new ConcurrentHashMap<>();

    // 执行资源 api/<apiKey>.json 描述的 API
    public ZenResult execute(String apiKey, ZenData data) {
        // With caching off the map lookup is skipped, so the resource is parsed on every call even
        // though the result is still stored.
        ApiSchema api = Config.isCacheEnabled() ? APIS.get(apiKey) : null;
        if (api == null) {
            api = JsonKit.parse(Resources.read("api/" + apiKey + ".json"), ApiSchema.class);
            // A null parse result becomes ENGINE_API_NOT_FOUND, and nothing is cached.
            if (api == null) return ZenException.ENGINE_API_NOT_FOUND.asResult();
            APIS.put(apiKey, api);
        }
        return execute(api, data);
    }

    // 执行 API：select、get、insert、update、delete；其他类型为 ENGINE_PREPARE_FILE
    public ZenResult execute(ApiSchema api, ZenData data) {
        // A role of 0 or less means public. Otherwise a logged-in user whose role value is at
        // least the API's is needed; e.g. API role 2 rejects user role 1 with NO_PERMISSION.
        if (api.getRole() > 0) {
            ZenUser user = data.getUser();
            if (user == null) return ZenException.NO_LOGIN.asResult();
            if (user.getRole() < api.getRole()) return ZenException.NO_PERMISSION.asResult();
        }
        String type = api.getType();
        boolean read = "select".equals(type) || "get".equals(type);
        // In trial mode only select and get run; every other type, unknown ones included, is
        // refused before any SQL is built.
        if (!read && AppEnv.isTrial()) return ZenException.TRAIL_FAIL.asResult();
        try {
            TableSchema table = table(api.getTable());
            // The schema is stored on data before any SQL is built, so it is set even if a later
            // step fails.
            data.setT(table);
            List<Object> args = new ArrayList<>();
            List<String> conditions = new ArrayList<>();
            // The where tree appends its values to args first, so the argument order is where
            // values, then tenant, then paging.
            String where = where(table, api.getWhere(), data, args);
            if (where != null) conditions.add(where);
            // With multi-tenancy, every statement built from these conditions is limited to the
            // caller's tenant.
            if (Config.isMultiTenant()) {
                conditions.add("`tenant` = ?");
                args.add(data.getTenant());
            }
            String name = "`" + api.getTable() + "`";
            if (read) {
                // Empty outputs select every column; any listed output must exist in the schema.
                String outputs = api.getOutputs().isEmpty() ? "*" : api.getOutputs().stream().map(c -> quote(table, c)).collect(Collectors.joining(", "));
                String sql = "SELECT " + outputs + " FROM " + name + clause(conditions);
                // Order type 1 sorts descending; any other value sorts ascending.
                if (api.getOrder() != null) sql += " ORDER BY " + quote(table, api.getOrder().getName()) + (api.getOrder().getType() == 1 ? " DESC" : " ASC");
                if ("get".equals(type)) {
                    List<Map<String, Object>> rows = Jdbc.query(sql + " LIMIT 1", args.toArray());
                    return ZenResult.success(rows.isEmpty() ? null : rows.get(0));
                }
                // The offset is pageNumber times pageSize, e.g. pageNumber 2 with pageSize 20
                // gives LIMIT 20 OFFSET 40.
                args.add(data.getPageSize());
                args.add(data.getPageNumber() * data.getPageSize());
                return ZenResult.success(Jdbc.query(sql + " LIMIT ? OFFSET ?", args.toArray()));
            }
            if ("delete".equals(type)) {
                // Without a where clause the row is chosen by data's id. byId inserts at index 0
                // of both lists, so the id placeholder and its value stay aligned ahead of the
                // tenant condition.
                if (where == null) byId(conditions, args, data);
                return ZenResult.success(Jdbc.update("DELETE FROM " + name + clause(conditions), args.toArray()));
            }
            // Collects the values to write; a missing required param throws
            // IllegalArgumentException here, which is caught below.
            List<ParameterValue> params = params(api, table, data);
            List<Object> values = new ArrayList<>();
            params.forEach(p -> values.add(p.getValue()));
            if ("insert".equals(type)) {
                // The insert writes id first and tenant last, in the same order the values list is
                // built.
                List<String> columns = params.stream().map(p -> quote(table, p.getName())).collect(Collectors.toList());
                columns.add(0, "`id`");
                // The id is taken from data, not generated here, and the same id is returned as
                // the result.
                values.add(0, data.getId());
                if (Config.isMultiTenant()) {
                    columns.add("`tenant`");
                    values.add(data.getTenant());
                }
                Jdbc.update("INSERT INTO " + name + " (" + String.join(", ", columns) + ") VALUES ("
                        + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
                return ZenResult.success(data.getId());
            }
            // Reached only by non-read types other than delete and insert; anything except update
            // is rejected here.
            if (!"update".equals(type)) return ZenException.ENGINE_PREPARE_FILE.asResult(type);
            // With nothing to set, no statement runs and 0 is returned.
            if (params.isEmpty()) return ZenResult.success(0);
            if (where == null) byId(conditions, args, data);
            // SET values come first and WHERE arguments after them, matching the order of
            // placeholders in the UPDATE text.
            values.addAll(args);
            String set = params.stream().map(p -> quote(table, p.getName()) + " = ?").collect(Collectors.joining(", "));
            return ZenResult.success(Jdbc.update("UPDATE " + name + " SET " + set + clause(conditions), values.toArray()));
        } catch (IllegalArgumentException e) {
            // Missing need or required values, unknown columns and missing table files arrive
            // here, with the failing name as the message.
            return ZenException.ENGINE_PREPARE_FILE.asResult(e.getMessage());
        } catch (SQLException e) {
            // MariaDB error 1062 is a duplicate key; it is reported as DUPLICATE and not logged.
            if (e.getErrorCode() == 1062) return ZenException.DUPLICATE.asResult();
            log.error("api {} 执行失败", api.getName(), e);
            return ZenException.ENGINE_FAIL.asResult();
        }
    }

    // 没有 where 时按 id 定位
    private static void byId(List<String> conditions, List<Object> args, ZenData data) {
        conditions.add(0, "`id` = ?");
        args.add(0, data.getId());
    }

    /**
     * Joins the conditions with AND; an empty list adds no WHERE at all.
     */
    private static String clause(List<String> conditions) {
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    // where 树转为 SQL；缺少 need 的值（空列表亦然）时抛出，其他缺值的条件略去
    private static String where(TableSchema table, Where where, ZenData data, List<Object> args) {
        if (where == null) return null;
        // A node with children is a group. Each child is rendered recursively and those that give
        // null are dropped. The rest are joined inside parentheses by OR when relate is or in any
        // case, and by AND otherwise.
        if (where.getExprs() != null && !where.getExprs().isEmpty()) {
            List<String> parts = new ArrayList<>();
            for (Where expr : where.getExprs()) {
                String part = where(table, expr, data, args);
                if (part != null) parts.add(part);
            }
            // A group whose children all drop out disappears as well, which can in turn empty an
            // outer group.
            if (parts.isEmpty()) return null;
            return "(" + String.join("or".equalsIgnoreCase(where.getRelate()) ? " OR " : " AND ", parts) + ")";
        }
        // A leaf without a column contributes nothing.
        if (where.getColumn() == null) return null;
        String alias = where.getAlias() == null ? where.getColumn() : where.getAlias();
        // from 1 takes the fixed value, from 2 the caller's uid, and any other value the request
        // field named by alias, which defaults to the column.
        Object value = where.getFrom() == 1 ? where.getValue() : where.getFrom() == 2 ? data.getUid() : value(data.getAsElement(alias));
        // Null, an empty string, JSON null and an empty collection all count as a missing value.
        if (StringKit.isEmpty(value) || value instanceof Collection && ((Collection<?>) value).isEmpty()) {
            if (where.isNeed()) throw new IllegalArgumentException(alias);
            return null;
        }
        String column = quote(table, where.getColumn());
        OperatorType operator = where.getOperatorType();
        if (operator == OperatorType.IN) {
            // IN accepts a JSON array or a comma-separated string: "a,b,c" binds three values as
            // IN (?, ?, ?). Split parts are not trimmed.
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : List.of(value.toString().split(","));
            args.addAll(values);
            return column + " IN (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
        }
        // LIKE wraps the value for a substring match, e.g. abc binds %abc%; other operators bind
        // the value unchanged.
        args.add(operator == OperatorType.LIKE ? "%" + value + "%" : value);
        return column + " " + operator.getSql() + " ?";
    }

    // 写入的字段与值：API 的 params，未设时为请求中属于表的字段；缺少必填值时抛出
    private static List<ParameterValue> params(ApiSchema api, TableSchema table, ZenData data) {
        List<ParameterValue> values = new ArrayList<>();
        // Without declared params, every request key except id that names a schema column is
        // written; other keys are ignored without error.
        if (api.getParams() == null || api.getParams().isEmpty()) {
            for (String key : data.getKeys()) {
                if (!key.equals("id") && !table.emptyColumn(key)) values.add(new ParameterValue(key, value(data.element(key))));
            }
        } else {
            for (Parameter param : api.getParams()) {
                String alias = param.getAlias() == null ? param.getName() : param.getAlias();
                Object value = value(data.getAsElement(alias));
                // An empty request value falls back to the param's default. Only a null result
                // counts as missing, so an empty-string default is still written.
                if (StringKit.isEmpty(value)) value = param.getValue();
                if (value == null) {
                    if (param.isRequired()) throw new IllegalArgumentException(alias);
                    // An optional param with no value is left out of the write entirely.
                    continue;
                }
                values.add(new ParameterValue(param.getName(), value));
            }
        }
        // The resolved list is stored on data before it is returned.
        data.setP(values);
        return values;
    }

    // json 值转为 SQL 参数
    private static Object value(JsonElement element) {
        // JSON null and absent elements become null. Arrays become lists converted item by item,
        // and objects become their JSON text. Numbers become BigDecimal, so 1.50 keeps its scale,
        // while booleans and strings keep their Java types.
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(item -> list.add(value(item)));
            return list;
        }
        if (!element.isJsonPrimitive()) return element.toString();
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isNumber() ? primitive.getAsBigDecimal() : primitive.isBoolean() ? primitive.getAsBoolean() : primitive.getAsString();
    }

    // 表中的字段名加引号，不在表中时抛出
    private static String quote(TableSchema table, String column) {
        // id passes even when the schema does not list it, because table() adds that column
        // itself.
        if (!column.equals("id") && table.emptyColumn(column)) throw new IllegalArgumentException(column);
        return "`" + column + "`";
    }

    // 表结构：资源 table/<name>.json，首次使用时建表；缓存关闭时每次重新读取
    public static TableSchema table(String name) throws SQLException {
        // A cache hit skips both the file read and all DDL.
        TableSchema table = Config.isCacheEnabled() ? TABLES.get(name) : null;
        if (table != null) return table;
        table = JsonKit.parse(Resources.read("table/" + name + ".json"), TableSchema.class);
        // A null parse result is reported with the resource path as the message.
        if (table == null) throw new IllegalArgumentException("table/" + name);
        List<String> definitions = new ArrayList<>();
        // id is added as VARCHAR(32) only when the schema does not declare it; a tenant column is
        // added under multi-tenancy.
        if (table.emptyColumn("id")) definitions.add("`id` VARCHAR(32) NOT NULL");
        if (Config.isMultiTenant()) definitions.add("`tenant` VARCHAR(64) NOT NULL");
        table.getColumns().forEach(column -> definitions.add(definition(column)));
        // id is the primary key in every case.
        definitions.add("PRIMARY KEY (`id`)");
        if (table.getIndices() != null) {
            for (Index index : table.getIndices()) {
                String columns = index.getColumns().stream().map(c -> "`" + c + "`").collect(Collectors.joining(", "));
                // An index of type UNIQUE becomes a UNIQUE key; any other type becomes a plain
                // INDEX.
                definitions.add((index.getIndex() == IndexType.UNIQUE ? "UNIQUE (" : "INDEX (") + columns + ")");
            }
        }
        // IF NOT EXISTS leaves an existing table untouched, so new schema columns reach it only
        // through the changed branch below.
        Jdbc.update("CREATE TABLE IF NOT EXISTS `" + name + "` (" + String.join(", ", definitions) + ")");
        // When the schema is marked changed, its column names are compared with information_schema
        // ignoring case, and each missing column is added. Existing columns are never altered or
        // dropped.
        if (table.isChanged()) {
            Set<String> existing = new HashSet<>();
            Jdbc.query("SELECT column_name AS name FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = ?", name)
                    .forEach(row -> existing.add(row.get("name").toString().toLowerCase()));
            for (Column column : table.getColumns()) {
                if (!existing.contains(column.getName().toLowerCase())) Jdbc.update("ALTER TABLE `" + name + "` ADD COLUMN " + definition(column));
            }
        }
        // The schema is stored even with caching off, though it is then never read back.
        TABLES.put(name, table);
        return table;
    }

    private static String definition(Column column) {
        ColumnType type = ColumnType.of(column.getType());
        // String columns use their length, or 255 when the length is 0 or less, e.g. length 40
        // gives VARCHAR(40). Other types use the enum's SQL, and the default-value text is
        // appended directly after.
        String sql = type == ColumnType.String ? "VARCHAR(" + (column.getLength() > 0 ? column.getLength() : 255) + ")" : type.getSql();
        return "`" + column.getName() + "` " + sql + column.getDefaultValue();
    }

    // 为每个 table/*.json 建表
    public static void preload() {
        // Scans only the top level of table/ with the Loader class loader and strips the prefix
        // and extension to get each name, e.g. table/user.json becomes user.
        try (ScanResult scan = new ClassGraph().overrideClassLoaders(Loader.getClassLoader()).acceptPathsNonRecursive("table").scan()) {
            for (Resource resource : scan.getResourcesWithExtension("json")) {
                String path = resource.getPath();
                table(path.substring("table/".length(), path.length() - ".json".length()));
            }
        } catch (SQLException e) {
            // An SQL failure during preload is rethrown as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    // 按 id 取一行
    public Map<String, Object> get(String table, String id) {
        return get(table, Map.of("id", id));
    }

    // 按字段取一行，没有为 null
    public Map<String, Object> get(String table, Map<String, String> where) {
        List<Object> args = new ArrayList<>();
        // Calling table() first creates the table if needed and gives the schema that the where
        // keys are checked against.
        String sql = "SELECT * FROM `" + table + "`" + conditions(sql(() -> table(table)), where, args) + " LIMIT 1";
        List<Map<String, Object>> rows = sql(() -> Jdbc.query(sql, args.toArray()));
        return rows.isEmpty() ? null : rows.get(0);
    }

    // 按 id 更新
    public void update(String table, String id, Map<String, Object> data) {
        update(table, data, Map.of("id", id));
    }

    // 按字段更新
    public void update(String table, Map<String, Object> data, Map<String, String> where) {
        // An empty data map issues no statement.
        if (data.isEmpty()) return;
        List<Object> args = new ArrayList<>();
        TableSchema schema = sql(() -> table(table));
        String set = data.keySet().stream().map(k -> quote(schema, k) + " = ?").collect(Collectors.joining(", "));
        // Map and collection values are stored as JSON text. SET names and arguments both follow
        // the map's iteration order, so the placeholders line up; WHERE arguments are appended
        // after them.
        data.values().forEach(v -> args.add(v instanceof Map || v instanceof Collection ? JsonKit.stringify(v) : v));
        String sql = "UPDATE `" + table + "` SET " + set + conditions(schema, where, args);
        sql(() -> Jdbc.update(sql, args.toArray()));
    }

    // 按 id 删除
    public void delete(String table, String id) {
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM `" + table + "`" + conditions(sql(() -> table(table)), Map.of("id", id), args);
        sql(() -> Jdbc.update(sql, args.toArray()));
    }

    // 按 id 列表取行，与 ids 同序，没有的为 null
    public List<JsonObject> selectByIds(String table, List<String> ids) {
        if (ids == null || ids.isEmpty()) return new ArrayList<>();
        // Called only so that the table exists before the query.
        sql(() -> table(table));
        String sql = "SELECT * FROM `" + table + "` WHERE `id` IN (" + String.join(", ", Collections.nCopies(ids.size(), "?")) + ")";
        Map<String, JsonObject> rows = new HashMap<>();
        // Rows are indexed by id and then read back in the order of ids, so duplicate ids repeat
        // and unknown ids give null entries.
        sql(() -> Jdbc.query(sql, ids.toArray())).forEach(row -> rows.put(row.get("id").toString(), JsonKit.parse(row)));
        return ids.stream().map(rows::get).collect(Collectors.toList());
    }

    // 字段自增 count
    public void increment(String table, String id, String field, int count) {
        // field must be a schema column; a negative count decrements the value.
        String column = quote(sql(() -> table(table)), field);
        sql(() -> Jdbc.update("UPDATE `" + table + "` SET " + column + " = " + column + " + ? WHERE `id` = ?", count, id));
    }

    // 等值条件
    private static String conditions(TableSchema schema, Map<String, String> where, List<Object> args) {
        // Each entry becomes column = ?, with its value appended to args; an empty map gives no
        // WHERE clause.
        List<String> conditions = new ArrayList<>();
        where.forEach((k, v) -> {
            conditions.add(quote(schema, k) + " = ?");
            args.add(v);
        });
        return clause(conditions);
    }

    // SQL 调用
    private interface Call<T> {
        T call() throws SQLException;
    }

    /**
     * Turns SQLException into an unchecked IllegalStateException for the public helpers, whose
     * signatures declare no checked exceptions.
     */
    private static <T> T sql(Call<T> call) {
        try {
            return call.call();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
