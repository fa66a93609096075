/*
 * Holds one node of a nested where tree. getOperatorType converts the stored int operator code
 * through OperatorType.of.
 */
package com.velsavan.domain.api;

import java.util.List;

import lombok.Data;

import zx.OperatorType;

@Data
public class Where {

	private String relate;
	private List<Where> exprs;
	private int operator;
	private String column;
	private String alias;
	private int from;
	private boolean need;
	private String value;

	public OperatorType getOperatorType() {
		return OperatorType.of(operator);
	}
}
