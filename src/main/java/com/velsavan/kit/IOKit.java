/*
 * Small file and stream helpers: closing without throwing, reading classpath resources, files and
 * streams into strings, copying a file, and gzip-compressing files, byte arrays and strings. The
 * readers decode UTF-8 and either rejoin lines with the platform line separator or, in readFile,
 * drop line breaks and squeeze whitespace. Errors are handled in two styles: some methods throw
 * IOException to the caller, while readFile and the in-memory gzip methods log and return null.
 */
package com.velsavan.kit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import lombok.extern.slf4j.Slf4j;

import zx.Resources;

@Slf4j
public class IOKit {

    /**
     * Null is ignored, and any Exception from close() is logged rather than rethrown, so calling
     * this in cleanup code never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (Exception e) {
            log.error("Close closeable error", e);
        }
    }

    public static String readResouce(String fileName) {
        return Resources.read(fileName);
    }

    public static String readFile(String file) {
        StringBuilder fileData = new StringBuilder();
        try {
            // The leading slash makes getResourceAsStream resolve file from the classpath root
            // rather than from this class's package. A missing resource logs and returns null, and
            // so does an IOException.
            try (InputStream inputStream = IOKit.class.getResourceAsStream("/" + file)) {
                if (inputStream == null) {
                    log.error("{}文件不存在", file);
                    return null;
                }

                // Decoded as UTF-8, like the readers below. Line breaks are
                // dropped and runs of two or more whitespace characters become one space, so "a
                // b" and "c" give "a bc".
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    String lineFormat = line.replaceAll("\\s{2,}", " ");
                    fileData.append(lineFormat);
                }
                return fileData.toString();
            }
        } catch (IOException e) {
            log.error(e.getMessage());
        }

        return null;
    }

    public static String readToString(String pathName) throws IOException {
        return readToString(Paths.get(pathName));
    }

    /**
     * Does not close reader; the caller keeps ownership. Lines are rejoined with
     * System.lineSeparator(), so a trailing newline is lost and CRLF input comes back with the
     * platform's separator.
     */
    public static String readToString(BufferedReader reader) {
        return reader.lines().collect(Collectors.joining(System.lineSeparator()));
    }


    public static String readToString(Path path) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return reader.lines().collect(Collectors.joining(System.lineSeparator()));
        }
    }

    /**
     * Closing the reader also closes inputStream, so the caller's stream is consumed and closed
     * when this returns.
     */
    public static String readToString(InputStream inputStream) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.joining(System.lineSeparator()));
        }
    }

    public static void copyFile(File source, File dest) throws IOException {
        // FileOutputStream creates dest or truncates it before copying. Try-with-resources closes
        // both channels, even when the copy fails.
        try (FileChannel sourceChannel = new FileInputStream(source).getChannel(); FileChannel destChannel = new FileOutputStream(dest).getChannel()) {
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        }
    }

    /**
     * 文件压缩 gzip
     *
     * @param from 需要压缩的文件
     * @param dest 目标文件
     */
    public static void compressGZIP(File from, File dest) throws IOException {
        //读取需要压缩的文件
        try (GZIPOutputStream zos = new GZIPOutputStream(new FileOutputStream(dest)); FileInputStream fin = new FileInputStream(from)) {
            // Resources close in reverse order, fin first and then zos, whose close writes the
            // gzip trailer. dest is truncated if it already exists.
            byte[] buffer = new byte[1024];
            //判断文件是否读完
            int read;
            while ((read = fin.read(buffer)) != -1) {
                //读取之后写入
                zos.write(buffer, 0, read);
            }
        }
    }


    public static byte[] compressGZIP(byte[] data) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        GZIPOutputStream gzout;
        try {
            gzout = new GZIPOutputStream(bout);
            gzout.write(data);
            // Closing before toByteArray is required, because close finishes the deflater and
            // writes the trailer; reading bout earlier would give a truncated stream. bout itself
            // holds no system resource and needs no closing.
            gzout.close();
            return bout.toByteArray();
        } catch (IOException e) {
            log.error("gzip", e);
            return null;
        }
    }

    public static byte[] compressGZIP(String str) {
        return compressGZIP(str, Charset.forName("utf-8"));
    }

    public static byte[] compressGZIP(String str, Charset charset) {
        // Null or empty input returns null rather than the bytes of an empty gzip stream, so
        // callers must check for null.
        if (str == null || str.length() == 0) {
            return null;
        }
        return compressGZIP(str.getBytes(charset));
    }
}
