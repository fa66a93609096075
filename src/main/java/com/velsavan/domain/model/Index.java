/*
 * Pairs an IndexType with the ordered column names it covers.
 */
package com.velsavan.domain.model;

import java.util.List;

import lombok.Data;

import zx.IndexType;

@Data
public class Index {
	private IndexType index;
	private List<String> columns;
}
