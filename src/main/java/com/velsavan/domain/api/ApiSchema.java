package com.velsavan.domain.api;

import com.velsavan.domain.model.Order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ApiSchema implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name; // API 名称
	private String type; // 表类型
	private String table; // 对应的表
	private String msg; // 描述消息

	private Where where; // where 组合

	private int role; // 执行的角色
	private List<Parameter> params; // API 参数
	/**
	 * outputs starts as an empty list, so it is non-null unless set; params stays null until set.
	 */
	private List<String> outputs = new ArrayList<>(); // 查询的字段
	private Order order; // 排序
}
