/*
 * Lombok name and value pair; DataEngine.params builds one for each column it writes.
 */
package com.velsavan.domain.api;

import lombok.AllArgsConstructor;
import lombok.Data;

// 参数与其取得的值
@Data
@AllArgsConstructor
public class ParameterValue {
	private String name;
	private Object value;
}
