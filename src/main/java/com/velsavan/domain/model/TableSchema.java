/*
 * Models a table as a named list of columns and indexes, with lookup of a column by its name.
 */
package com.velsavan.domain.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 对应的数据表模型
 */
@Data
public class TableSchema implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name; // 表名称
	private boolean changed = false; // 是否改变

	private List<Column> columns; // 字段列表
	private List<Index> indices;    // 表索引

	public Column getColumn(String name) {
		// A linear, case-sensitive scan that returns the first match and null if none. columns
		// must be non-null.
		for (Column column : columns) {
			if (column.getName().equals(name)) return column;
		}
		return null;
	}

	public boolean emptyColumn(String name) {
		if (this.getColumn(name) == null) return true;
		return false;
	}
}
