package com.quadalia.freescan.util;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Wire form of the compressed record bodies (upload, update and delete requests, download
 * replies): the UTF-8 bytes of the JSON text, GZIP compressed, sent as raw bytes.
 */
public class StringCompressor {

    public static byte[] compress(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(text.getBytes("UTF-8"));
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Bytes that are not GZIP data throw IllegalArgumentException.
     */
    public static String decompress(byte[] compressed) {
        try {
            return IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(compressed)), "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
