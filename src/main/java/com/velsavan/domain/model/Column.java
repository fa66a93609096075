/*
 * Describes one table column, set by one of three constructors with name, type and optional
 * length. The hand-written getDefaultValue replaces the Lombok getter, so callers get a SQL
 * fragment, not the raw default.
 */
package com.velsavan.domain.model;

import com.google.common.base.Strings;

import java.util.Map;

import lombok.Data;

import zx.ColumnType;

/**
 *  数据表字段模型
 */
@Data
public class Column {
	private String name; // 字段名称
	private String describe; // 描述
	private int type; // 类型
	private boolean required; // 必须输入
	private String defaultValue; // 默认值
	private int length; // 长度
	private String code; // 所属编码

	private String depend; // 依赖的字段
	private String uiType; // UI控件类型
	private Map<String, String> validate; // 验证规则

	public Column() {
	}

	public Column(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public Column(String name, int type, int length) {
		this.name = name;
		this.type = type;
		this.length = length;
	}

	// SQL DEFAULT 子句；数值类型不加引号
	public String getDefaultValue() {
		// Null, empty or "0" give no clause, so a zero default is never written. For example,
		// Integer with "5" gives " DEFAULT 5", and any other type gives " DEFAULT '5'".
		if (Strings.isNullOrEmpty(defaultValue) || defaultValue.equals("0")) return "";
		if (type == ColumnType.Integer.getValue() || type == ColumnType.AutoInteger.getValue())
			return " DEFAULT " + defaultValue;
		return " DEFAULT '" + defaultValue + "'";
	}

}
