/*
 * Sends HTTP requests with the JDK HttpClient and returns the response body as a string, bytes, a
 * parsed object, a map or a stream. Most public methods are thin wrappers that pick a mode (GET,
 * form POST or JSON POST) and pass through to sendForString or sendForBytes. Those build the
 * request, send it on one lazily created shared client, and return the body only when the status
 * is 200, otherwise null. The download methods build their own client per call and return the open
 * body stream. The typed and map variants hand the text on to JsonKit.
 */
package com.velsavan.kit;

import com.google.common.base.Strings;
import com.velsavan.domain.HttpMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HttpKit {

    /**
     * Shared client, null until getHttpClient first builds it. Every call through sendForString
     * and sendForBytes reuses it, so its connect timeout is fixed by the config value read on that
     * first call.
     */
    private static HttpClient httpClient = null;

    public static void initProxy() {
    }

    /**
     * get请求
     *
     * @param url 地址
     * @return 返回字符串
     */
    public static String get(String url) {
        return sendForString(url, null, HttpMode.GET, null);
    }

    public static String getWithHeader(String url, Map<String, String> header) {
        return sendForString(url, null, HttpMode.GET, header);
    }

    /**
     * get请求，返回 json 转换后成的实体类
     *
     * @param url   地址
     * @param clazz 实体类
     * @return 实体类对象 data
     */
    public static <T> T get(String url, Class<T> clazz) {
        // A null body (non-200 status or a failed send) or an empty one returns null without
        // reaching JsonKit.parse.
        String strJson = sendForString(url, null, HttpMode.GET, null);
        if (Strings.isNullOrEmpty(strJson))
            return null;
        return JsonKit.parse(strJson, clazz);
    }


    /**
     * get请求，返回 json 转换后成的实体类
     *
     * @param url   地址
     * @param map   参数
     * @param clazz 实体类
     * @return 实体类对象 data
     */
    public static <T> T get(String url, Map<String, Object> map, Class<T> clazz) {
        String strJson = sendForString(url, map, HttpMode.GET, null);
        if (Strings.isNullOrEmpty(strJson))
            return null;
        return JsonKit.parse(strJson, clazz);
    }

    /**
     * post 请求
     *
     * @param url    地址
     * @param params 参数
     * @return 返回字符串
     */
    public static String postAsForm(String url, Map<String, Object> params) {
        return sendForString(url, params, HttpMode.POST_AS_FORM, null);
    }

    /**
     * post 请求
     *
     * @param url    地址
     * @param params 参数
     * @return 返回字符串
     */
    public static String post(String url, Map<String, Object> params) {
        return sendForString(url, params, HttpMode.POST_AS_JSON, null);
    }

    /**
     * Despite the name, this sends params as a JSON POST body; the three-argument form lets the
     * caller choose GET or form encoding instead.
     */
    public static byte[] getBytes(String url, Map<String, Object> params) {
        return sendForBytes(url, params, HttpMode.POST_AS_JSON, null);
    }

    /**
     * mode decides where params go: GET appends them to the URL query, POST_AS_FORM and
     * POST_AS_JSON put them in the request body.
     */
    public static byte[] getBytes(String url, Map<String, Object> params, HttpMode mode) {
        return sendForBytes(url, params, mode, null);
    }

    public static String postWidthHeader(String url, Map<String, Object> params, Map<String, String> headers) {
        return sendForString(url, params, HttpMode.POST_AS_JSON, headers);
    }

    /**
     * post 请求，返回 json 转换后成的实体类
     *
     * @param url   地址
     * @param clazz 实体类
     * @return 实体类对象 data
     */
    public static <T> T post(String url, Map<String, Object> map, Class<T> clazz) {
        // Same null-or-empty guard as the GET variants, with the map sent as a JSON body.
        String strJson = sendForString(url, map, HttpMode.POST_AS_JSON, null);
        if (Strings.isNullOrEmpty(strJson))
            return null;
        return JsonKit.parse(strJson, clazz);
    }

    /**
     * get请求，返回 json 转换后成的map数据
     *
     * @param url 地址
     * @return 返回 map
     */
    public static Map<String, Object> getAsMap(String url) {
        // Unlike get(url, clazz), nothing checks the body before parsing, so a failed request
        // passes null straight to JsonKit.parseAsMap.
        return JsonKit.parseAsMap(sendForString(url, null, HttpMode.GET, null));
    }

    public static Map<String, Object> getAsMapWithHeaders(String url, Map<String, String> headers) {
        return JsonKit.parseAsMap(sendForString(url, null, HttpMode.GET, headers));
    }

    /**
     * get请求，返回 json 转换后成的map数据
     *
     * @param url   地址
     * @param param 参数
     * @return 返回 map
     */
    public static Map<String, Object> getAsMap(String url, Map<String, Object> param) {
        return JsonKit.parseAsMap(sendForString(url, param, HttpMode.GET, null));
    }


    public static Map<String, Object> getAsMapWithHeaders(String url, Map<String, Object> param, Map<String, String> headers) {
        return JsonKit.parseAsMap(sendForString(url, param, HttpMode.GET, headers));
    }

    /**
     * post请求，返回 json 转换后成的map数据
     *
     * @param headers 请求头
     * @param url     地址
     * @param params  参数
     * @return 返回 map
     */
    public static Map<String, Object> postAsMapWidthHeader(String url, Map<String, Object> params, Map<String, String> headers) {
        return JsonKit.parseAsMap(sendForString(url, params, HttpMode.POST_AS_JSON, headers));
    }

    public static Map<String, Object> postAsMap(String url, Map<String, Object> params) {
        return JsonKit.parseAsMap(sendForString(url, params, HttpMode.POST_AS_JSON, null));
    }

    /**
     * Builds a fresh client on every call instead of the shared one, so the configured connect
     * timeout does not apply here. On a 200 response the still-open body stream is returned and
     * the caller must close it; any other status closes the stream and returns null.
     */
    public static InputStream downloadWidthHeader(String url, Map<String, String> header) {
        HttpClient client = HttpClient.newHttpClient();
        URI uri = URI.create(url);
        HttpRequest.Builder builder = HttpRequest.newBuilder().uri(uri);
        if (header != null)
            header.forEach(builder::header);

        HttpRequest request = builder.build();
        try {
            HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() != 200) {
                response.body().close();
                return null;
            }
            return response.body();
        } catch (IOException | InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here to let callers further up still see the interruption; either failure gives
            // null.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            e.printStackTrace();
            return null;
        }
    }

    public static InputStream download(String url) {
        return downloadWidthHeader(url, null);
    }

    /**
     * 获得共享的 httpClient，连接超时取自配置
     */
    private static HttpClient getHttpClient() {
        // Lazy setup on first use: the timeout is read as whole seconds from config key
        // zen.httpTimeout, default 15. A value that is not an integer makes Integer.parseInt throw
        // NumberFormatException out of whichever request triggered the build.
        if (httpClient == null) {
            String timeout = ConfigKit.get("zen" + ".httpTimeout", "15");

            httpClient = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(Integer.parseInt(timeout)))
                    .build();
        }
        return httpClient;
    }

    /**
     * 发送请求
     */
    private static byte[] sendForBytes(String url, Map<String, Object> params, HttpMode httpMode, Map<String, String> headers) {
        HttpClient client = getHttpClient();
        HttpRequest request;
        // Three encodings: form mode joins URL-encoded key=value pairs into the body, JSON mode
        // serializes params with JsonKit, and any other mode, GET included, appends them to the
        // URL query.
        if (httpMode == HttpMode.POST_AS_FORM) {
            // form 提交请求

            HttpRequest.Builder builder = HttpRequest.newBuilder()
                    .uri(URI.create(url));

            // Form mode needs non-null params with non-null values, since keySet() and toString()
            // are called on them. For example, {k: "a&b", n: 2} gives the body k=a%26b&n=2, in the
            // map's key order.
            StringBuilder formData = new StringBuilder();
            // 遍历参数，构造form数据
            for (String key : params.keySet()) {
                // 如果不是第一个参数，则添加&符号
                if (!formData.isEmpty()) {
                    formData.append("&");
                }
                formData.append(URLEncoder.encode(key, StandardCharsets.UTF_8));
                formData.append('=');
                formData.append(URLEncoder.encode(params.get(key).toString(), StandardCharsets.UTF_8));
            }

            request = builder
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(formData.toString()))
                    .build();

        } else if (httpMode == HttpMode.POST_AS_JSON) {
            // json 提交请求

            request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(JsonKit.stringify(params)))
                    .build();

        } else {
            // get 方式请求
            if (params != null) {
                List<String> mapAsList = new ArrayList<>();
                for (String key : params.keySet()) {
                    // Keys and values are URL-encoded. A null value becomes "null".
                    mapAsList.add(URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(params.get(key)), StandardCharsets.UTF_8));
                }
                if (url.contains("?")) {
                    url = url + "&" + String.join("&", mapAsList);
                } else {
                    url = url + "?" + String.join("&", mapAsList);
                }
            }

            request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .build();
        }

        try {
            HttpResponse<byte[]> response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
            // Only exactly 200 counts as success; any other status, 201 or 204 included, is logged
            // with its body and falls through to return null.
            if (response.statusCode() == 200) {
                return response.body();
            } else {
                System.out.println("请求失败：" + response.body());
                log.error("请求异常:{}", response.body());
            }
        } catch (IOException | InterruptedException e) {
            // Restores the interrupt flag, then logs the target URL (with any GET query already
            // appended) and falls through to null.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            System.out.println("请求超时：timeout url = " + url);
            log.error("请求异常", e);
        }

        return null;
    }

    /**
     * 发送请求
     */
    private static String sendForString(String url, Map<String, Object> params, HttpMode httpMode, Map<String, String> headers) {
        // Builds requests the same way as sendForBytes, but in each mode also copies the caller's
        // headers into the builder, and reads the body as text.
        HttpClient client = getHttpClient();
        HttpRequest request;
        if (httpMode == HttpMode.POST_AS_FORM) {
            // form 提交请求

            HttpRequest.Builder builder = HttpRequest.newBuilder()
                    .uri(URI.create(url));
            // Caller headers go in before Content-Type is set. Builder.header adds a value rather
            // than replacing one, so a caller-supplied Content-Type is sent alongside the one
            // added below.
            if (headers != null) {
                headers.forEach(builder::header);
            }

            StringBuilder formData = new StringBuilder();
            // 遍历参数，构造form数据
            for (String key : params.keySet()) {
                // 如果不是第一个参数，则添加&符号
                if (!formData.isEmpty()) {
                    formData.append("&");
                }
                formData.append(URLEncoder.encode(key, StandardCharsets.UTF_8));
                formData.append('=');
                formData.append(URLEncoder.encode(params.get(key).toString(), StandardCharsets.UTF_8));
            }

            request = builder
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(formData.toString()))
                    .build();
        } else if (httpMode == HttpMode.POST_AS_JSON) {
            // json 提交请求

            HttpRequest.Builder builder = HttpRequest.newBuilder()
                    .uri(URI.create(url));

            if (headers != null) {
                headers.forEach(builder::header);
            }

            request = builder.header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(JsonKit.stringify(params)))
                    .build();
        } else {
            // get 方式请求
            if (params != null) {
                List<String> mapAsList = new ArrayList<>();
                for (String key : params.keySet()) {
                    mapAsList.add(URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(params.get(key)), StandardCharsets.UTF_8));
                }
                if (url.contains("?")) {
                    url = url + "&" + String.join("&", mapAsList);
                } else {
                    url = url + "?" + String.join("&", mapAsList);
                }
            }

            HttpRequest.Builder builder = HttpRequest.newBuilder()
                    .uri(URI.create(url));

            if (headers != null) {
                headers.forEach(builder::header);
            }

            request = builder.build();
        }

        try {
            // BodyHandlers.ofString decodes with the charset named in the response's Content-Type
            // header, or UTF-8 when none is given.
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Same 200-only rule as sendForBytes; every other outcome ends in null.
            if (response.statusCode() == 200) {
                return response.body();
            } else {
                System.out.println("请求失败：" + response.body());
                log.error("请求异常:{}", response.body());
            }
        } catch (IOException | InterruptedException e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            System.out.println("请求超时：timeout url = " + url);
            log.error("请求异常", e);
        }

        return null;
    }

}
