/*
 * Index kinds: a plain index or a unique one.
 */
package zx;

// 索引类型
public enum IndexType {
    INDEX, UNIQUE
}
