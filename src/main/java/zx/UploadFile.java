/*
 * Holds one uploaded file's name and bytes in memory; getInputStream wraps the same array in a new
 * stream each call, so the content can be read repeatedly.
 */
package zx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

// multipart 上传的文件
public class UploadFile {

    private final String fileName;
    private final byte[] content;

    public UploadFile(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }

    // 文件名，非文件字段为 null
    public String getFileName() {
        return fileName;
    }

    // 文件内容
    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(content);
    }
}
