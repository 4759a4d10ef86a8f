/*
 * Adds an object-height field and a result field to the inherited location and date form. On
 * calculate, it works out the sun's elevation for the selected location at the chosen date and
 * time, then writes the matching shadow length or a message into the result field.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.util.Calendar;
import com.telnorix.iploc.AstroHelper;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;

import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ShadowPanel extends AbstractLocDatePanel {
    protected JTextField height;

    protected JTextField result;

    public ShadowPanel() throws IOException, ClassNotFoundException {
        datePanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.shadowheight")));

        // Defaults to 10; the text must parse as an int, otherwise calculate reports an error
        // event.
        height = new JTextField("10", 10);
        datePanel.add(height);
        result = new JTextField(20);

        inputPanel.add(result);
    }

    protected void calculate() {

        try {
            Location location = locsL.getSelectedLocation();
            if(location == null) {
                throw new RuntimeException("Please Select Location");
            }

            // The model's date is loaded into the location's calendar, and its month is shifted
            // from zero-based to 1-12 before being passed to calcSun.
            Calendar cal = location.getCalendar();
            cal.setTime(model.getDate());
            AstroHelper.SunTime calcSun = AstroHelper.calcSun(location, cal
                    .get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal
                    .get(Calendar.DAY_OF_MONTH), cal
                    .get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal
                    .get(Calendar.SECOND));

            // no shadow when the sun is below the horizon
            if (calcSun.getElevation() < 0
                    || calcSun.getElevation() > 90) {
                result.setText("Cannot calculate shadow in dark");
                return;
            }

            // parseInt rejects text such as "1.5", which ends in the catch below.
            double len = AstroHelper.calculateShadowLength(calcSun
                    .getElevation(), Integer.parseInt(height.getText()));
            result.setText(String.valueOf(len));
        } catch (Throwable ex) {
            // Errors, including the missing-location case thrown above, go to the dispatcher
            // instead of the result field.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Unable to calculate shadow", ex);
        }
    }

    public void showDialog() {
        showDialog(ConfigManager.getInstance().getString("glopex.gui.calcshadow"));
    }
}
