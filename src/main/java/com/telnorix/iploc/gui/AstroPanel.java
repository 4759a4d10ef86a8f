package com.telnorix.iploc.gui;

import com.ibm.icu.util.CalendarAstronomer;
import com.telnorix.iploc.AstroHelper;
import com.telnorix.iploc.AstroInfo;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Date;

import javax.swing.JScrollPane;

/**
 * AstroPanel calculates sun and moon times for the given date and
 * location.
 */

public class AstroPanel extends AbstractLocDatePanel {
    protected SunTable table;

    public AstroPanel() throws IOException, ClassNotFoundException {
        super();
        table = new SunTable();
        table.setPreferredSize(new Dimension(300, 200));
        inputPanel.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * calculates sun and moon times and displays them in the table
     */
    protected void calculate() {
        Location loc = locsL.getSelectedLocation();
        if (loc == null)
            throw new RuntimeException("Please Select Location");
        // CalendarAstronomer takes the longitude before the latitude.
        CalendarAstronomer ca = new CalendarAstronomer(loc.getLongitude(), loc
                .getLatitude());
        ca.setDate(model.getDate());
        // CalendarAstronomer gives absolute (GMT) times like AstroHelper, so no offset is added.
        int offset = 0;
        loc.setTime(model.getDate());
        AstroHelper.SunTime suntime;
        suntime = AstroHelper.calcSun(loc, 0, 0, 0, 0, 0, 0);
        AstroInfo astroInfo = new AstroInfo(suntime.getSunrise(), 
                new Date(offset+ca.getSunRiseSet(true)), suntime.getSunset(),
                new Date(offset+ca.getSunRiseSet(false)), suntime.getSolnoon(),
                new Date(offset+ca.getMoonRiseSet(true)),
                new Date(offset+ca.getMoonRiseSet(false)), ca.getMoonPhase(),
                new Date(offset+ca.getMoonTime(CalendarAstronomer.FULL_MOON, false)),
                new Date(offset+ca.getMoonTime(CalendarAstronomer.FULL_MOON, true)));
        // times and dates are shown on the selected location's clock
        SunTable.timeF.setTimeZone(loc.getTz());
        SunTable.shortF.setTimeZone(loc.getTz());
        table.refresh(astroInfo);
    }

    public void showDialog() {
        showDialog(ConfigManager.getInstance().getString("glopex.gui.astro")); //$NON-NLS-1$
    }

}
