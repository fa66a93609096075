package com.velsavan.domain.api;

import lombok.Data;

// API 写入的字段：取请求字段 alias（默认 name），缺省取 value
@Data
public class Parameter {
	private String name;
	private String alias;
	private boolean required;
	private String value;
}
