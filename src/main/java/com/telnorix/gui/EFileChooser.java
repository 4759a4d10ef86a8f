package com.telnorix.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

import com.telnorix.util.PersistLayerI;

/**
 * File chooser that remembers the folder last used: it is kept under the key in the store, read
 * when the chooser is built and written after each approved selection. A store that fails only
 * costs the remembered folder.
 */
public class EFileChooser extends JFileChooser {
    private final String key;
    private final PersistLayerI store;

    public EFileChooser(String key, PersistLayerI store) {
        this.key = key;
        this.store = store;
        try {
            // Any failure here, including a missing entry, keeps the chooser's default folder.
            BufferedReader in = new BufferedReader(store.getReader(key));
            try {
                String path = in.readLine();
                // A remembered folder that no longer exists is ignored.
                if (path != null && new File(path).isDirectory()) {
                    setCurrentDirectory(new File(path));
                }
            } finally {
                in.close();
            }
        } catch (Throwable t) {
            // nothing remembered yet
        }
    }

    public void approveSelection() {
        super.approveSelection();
        try {
            PrintWriter out = new PrintWriter(store.getWriter(key));
            // This stores the folder being shown, not the selected file. It is written after
            // super.approveSelection has run.
            out.println(getCurrentDirectory().getAbsolutePath());
            out.close();
        } catch (Throwable t) {
            // the folder is not remembered this time
        }
    }
}
