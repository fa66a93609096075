package com.velsavan.domain;

// http 请求方式
public enum HttpMode {
    GET, POST_AS_FORM, POST_AS_JSON
}
