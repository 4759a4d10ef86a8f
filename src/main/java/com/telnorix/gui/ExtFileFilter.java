package com.telnorix.gui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File filter that accepts folders and the files with one of the added extensions (any case).
 */
public class ExtFileFilter extends FileFilter {
    private final ArrayList extensions = new ArrayList();

    public ExtFileFilter() {
    }

    /** An extension without the dot, e.g. "xml". */
    public void addExtension(String ext) {
        // Stored in lower case and compared in lower case, so matching ignores case.
        extensions.add(ext.toLowerCase());
    }

    public boolean accept(File f) {
        // Folders always pass, so the user can still move through them.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts. For example, "a.tar.gz" gives "gz", and "a."
        // gives an empty extension.
        return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }

    /** E.g. "*.xml, *.txt". */
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < extensions.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("*.").append(extensions.get(i));
        }
        return sb.toString();
    }
}
