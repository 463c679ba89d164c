/*
 * Builds a multipart/form-data body in memory for an Apache HttpClient request. addPart appends a
 * token field and a file field to the `parts` buffer; the closing boundary is never stored there
 * but added by body() whenever the body is asked for. getContentLength, getContent and writeTo
 * therefore all produce the same bytes, and the entity can be sent more than once.
 */
package com.normelor.lingdong.tomoloo.utils;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 上传头像用的 multipart/form-data 请求体（分隔符 AaB03x）：token 一段，文件一段
 */
public class MultipartEntity extends AbstractHttpEntity {
    private static final String BOUNDARY = "AaB03x";
    /**
     * Every part written so far, without the final boundary.
     */
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    public MultipartEntity() {
        setContentType("multipart/form-data; boundary=" + BOUNDARY);
    }

    /** 加入 token 与文件 field（文件名 fileName，内容读自 in） */
    public void addPart(String token, String field, String fileName, InputStream in) {
        // Each call writes both a token part and a file part, so calling it twice repeats the
        // token field.
        try {
            write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n");
            write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            byte[] buffer = new byte[4096];
            // Copies the stream in 4 KB chunks until read returns -1; the stream is not closed
            // here.
            for (int n; (n = in.read(buffer)) != -1; ) {
                parts.write(buffer, 0, n);
            }
            // CRLF ends the file content before the next boundary line.
            write("\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write(String text) throws IOException {
        parts.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * After one addPart the body is the two parts followed by "--AaB03x--\r\n"; the whole buffer
     * is copied on every call.
     */
    private byte[] body() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(parts.toByteArray(), 0, parts.size());
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
        body.write(end, 0, end.length);
        return body.toByteArray();
    }

    @Override
    public boolean isRepeatable() {
        // True because the body is rebuilt from bytes held in memory.
        return true;
    }

    @Override
    public long getContentLength() {
        return body().length;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(body());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(body());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
