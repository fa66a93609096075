/*
 * A value tree node whose children nest recursively; operator is kept as an OperatorType, not an
 * int.
 */
package com.velsavan.domain.api;

import java.util.List;

import lombok.Data;

import zx.OperatorType;

@Data
public class WhereValue {
	private String name;
	private String relate;
	private Object value;
	private List<WhereValue> children;
	private int type;
	private OperatorType operator;
}
