/*
 * Maps stored integer type codes to SQL column types; DataEngine.definition replaces String's bare
 * VARCHAR with a sized one. of scans every constant in turn.
 */
package zx;

import lombok.Getter;

// 字段类型及其 SQL 类型
@Getter
public enum ColumnType {
    String(0, "VARCHAR"), Integer(1, "INT"), AutoInteger(2, "INT AUTO_INCREMENT UNIQUE"), Long(3, "BIGINT"), Double(4, "DOUBLE"), Text(5, "TEXT");

    private final int value;
    private final String sql;

    ColumnType(int value, String sql) {
        this.value = value;
        this.sql = sql;
    }

    // 按值查找，未知为 String
    public static ColumnType of(int value) {
        for (ColumnType type : values()) {
            if (type.value == value) return type;
        }
        return String;
    }
}
