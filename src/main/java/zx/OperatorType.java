/*
 * SQL comparison operators, each with a numeric code and its SQL text.
 */
package zx;

import lombok.Getter;

// 条件运算符
@Getter
public enum OperatorType {
    EQ(0, "="), NE(1, "<>"), GT(2, ">"), GE(3, ">="), LT(4, "<"), LE(5, "<="), LIKE(6, "LIKE"), IN(7, "IN");

    private final int value;
    private final String sql;

    OperatorType(int value, String sql) {
        this.value = value;
        this.sql = sql;
    }

    // 按值查找，未知为 EQ
    public static OperatorType of(int value) {
        for (OperatorType type : values()) {
            if (type.value == value) return type;
        }
        return EQ;
    }
}
