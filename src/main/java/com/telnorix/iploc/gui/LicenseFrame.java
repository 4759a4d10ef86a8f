/*
 * Opens a viewer that lists every license property from LicenseManager as key:value lines, read
 * once when the frame is built. No content type is set here, so the pane keeps JEditorPane's
 * default plain text and the lines appear as written, in the enumeration order of Properties,
 * which is not sorted.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class displays license properties
 * 
 */
public class LicenseFrame extends HtmlViewer {
    public LicenseFrame() throws IOException {
        super(ConfigManager.getInstance().getString(
                "glopex.gui.license_properties"));

        Properties props = LicenseManager.getInstance().getProperties();
        Enumeration keys = props.propertyNames();
        StringBuffer sb = new StringBuffer();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String val = props.getProperty(key);
            sb.append(new StringBuffer().append(key).append(":").append(val)
                    .append(ConfigManager.lineSeparator).toString());
        }
        htmlPane.setText(sb.toString());
    }
}
