/*
 * Static facade over Storage for saving, reading, locating, pre-signing and deleting stored
 * content by path, plus copying a remote image into storage through HttpKit.download. The put
 * overloads take the path first and reorder the arguments for Storage. Streams passed in or
 * created here are not closed by these methods.
 */
package com.velsavan.kit;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import zx.Storage;

/**
 * @apiNote: 上传工具
 */
public class UploadKit {

    /**
     * 转存网络图片
     */
    public static String image(String url, String path) {
        InputStream inputStream;
        // When the download yields no stream, nothing is stored and the given path is returned
        // unchanged; otherwise the result is whatever Storage.put returns.
        if ((inputStream = HttpKit.download(url)) != null) {
            return Storage.put(inputStream, path);
        }

        return path;
    }

    /**
     * 转存二进制图片
     */
    public static String image(byte[] bytes, String path) {
        // ByteArrayInputStream wraps the array directly without copying it.
        InputStream inputStream = new ByteArrayInputStream(bytes);
        return Storage.put(inputStream, path);
    }

    /**
     * 上传内容
     */
    public static String put(String path, String content) {
        return Storage.put(path, content);
    }

    /**
     * 上传文件流
     */
    public static String put(String path, InputStream inputStream) {
        return Storage.put(inputStream, path);
    }

    /**
     * 获取内容
     */
    public static String get(String path) {
        return Storage.get(path);
    }

    /**
     * 获取文件URL
     */
    public static String getURL(String path) {
        return Storage.getURL(path);
    }

    /**
     * 获取文件上传URL
     */
    public static Map<String, String> preSign(String filename) {
        return Storage.preSign(filename);
    }

    /**
     * 移除内容
     */
    public static void remove(String path) {
        Storage.remove(path);
    }

    /**
     * 获取为流
     */
    public static InputStream getAsStream(String path) {
        return Storage.getAsStream(path);
    }

}
