package com.telnorix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utilities.
 */
public class IOHelper {
    /**
     * Copies everything from in to out; the caller closes both streams.
     * 
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        // read returns -1 only at the end of the stream. A short read just copies fewer bytes.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        // Flushed so a buffered out holds every byte before the count is returned.
        out.flush();
        return total;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String loadString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            // in is closed even when the copy or the decoding throws.
            in.close();
        }
    }
}
