/*
 * Sort setting used by ApiSchema: a name plus an int type code.
 */
package com.velsavan.domain.model;

import lombok.Data;

@Data
public class Order {
	private String name;
	private int type;
}
