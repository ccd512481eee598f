/*
 * Zlib-compresses and decompresses whole byte arrays in memory, draining Deflater and Inflater
 * through a 1 KB buffer into a growing output stream. Both methods use the default zlib format, so
 * decompress reverses compress.
 */
package com.x.video.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compressor {

    public static byte[] compress(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.reset();
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
        try {
            byte[] buf = new byte[1024];
            while (!deflater.finished()) {
                int index = deflater.deflate(buf);
                bos.write(buf, 0, index);
            }
            // Assigned only after the loop completes; if an exception occurs the original input
            // array is returned unchanged.
            bytes = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // end releases the native zlib state; the object cannot be used after it.
        deflater.end();
        return bytes;
    }

    public static byte[] decompress(byte[] bytes) {
        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(bytes);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
        try {
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                // Throws DataFormatException on bytes that are not zlib data; the catch below then
                // returns the input as it was.
                int index = inflater.inflate(buf);
                // truncated input: no more data can be produced
                if (index == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                bos.write(buf, 0, index);
            }
            bytes = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        inflater.end();
        return bytes;
    }
}
