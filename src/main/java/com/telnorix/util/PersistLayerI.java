package com.telnorix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * A store of named files (the per-user data of the application). A name that is not stored
 * yet makes the readers throw FileNotFoundException; the writers create it.
 */
public interface PersistLayerI {
    /**
     * Callers in this program close the streams they get.
     */
    InputStream getInputStream(String name) throws IOException;

    OutputStream getOutputStream(String name) throws IOException;

    /**
     * Reader and Writer carry text; the charset is up to the implementation.
     */
    Reader getReader(String name) throws IOException;

    Writer getWriter(String name) throws IOException;
}
