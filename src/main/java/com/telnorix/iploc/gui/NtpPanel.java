/*
 * Builds a panel that asks an NTP server for the local clock's offset, shows the corrected and
 * current times for the selected location, and hands the corrected time to DateUtil.setTime when
 * the two differ by a second or more. The constructor lays out a read-only HTML pane and a server
 * combo box whose selection is mirrored in the server field. calculate() reads that field, and
 * showDialog() writes it back to ConfigManager once the inherited dialog call returns. A clock
 * change is followed by a prayers-config event so that listeners such as the prayers panel rebuild
 * their date lists.
 */
package com.telnorix.iploc.gui;

import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.NtpAdapter;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.net.NtpClient;
import com.telnorix.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NtpPanel extends AbstractLocationPanel {
    protected JEditorPane htmlPane;
    /**
     * Host used by calculate(). It starts as the configured NTP server and follows the combo box
     * after each user selection.
     */
    protected String server;

    public NtpPanel() throws IOException, ClassNotFoundException {
        super();
        this.calcB
                .setText(ConfigManager.getInstance().getString("glopex.gui.gettime"));
        this.htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");

        JScrollPane scroller = new JScrollPane(htmlPane);
        scroller.setPreferredSize(new Dimension(200, 200));
        scroller.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        inputPanel.setLayout(new BorderLayout());
        inputPanel.add(scroller, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        panel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("glopex.gui.ntp")));
        panel.add(new JLabel(ConfigManager.getInstance().getString(
                "glopex.gui.ntpserver")));

        // The combo shows column 1 of each SERVERS_INFO row, so the configured server is
        // preselected only when it equals one of those strings; otherwise the non-editable combo
        // keeps its first entry while server still holds the configured value.
        String srvs[] = new String[NtpAdapter.SERVERS_INFO.length];
        for (int i = 0; i < srvs.length; i++) {
            srvs[i] = NtpAdapter.SERVERS_INFO[i][1];
        }
        this.server = ConfigManager.getInstance().getNtpServer();
        final JComboBox srvC = new JComboBox(srvs);
        srvC.setSelectedItem(this.server);
        panel.add(srvC);

        srvC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                server = (String) srvC.getSelectedItem();
            }
        });
        inputPanel.add(panel, BorderLayout.NORTH);
    }

    protected void calculate() {
        try {
            Location loc = locsL.getSelectedLocation();

            // A location with a city is required because its formatDate renders both times;
            // throwing here goes to the catch below and is reported as an error event.
            if (loc == null || !loc.hasCity()) {
                throw new IOException("Location does not have city name");
            }
            NtpClient client = new NtpClient(server);
            long offset = client.correction();
            if (offset == Long.MAX_VALUE) // no answer: leave the clock alone
                throw new IOException("No answer from " + server);
            // The offset is in milliseconds: for an offset of 5000 the corrected time is five
            // seconds after the local clock.
            long newTime = offset + System.currentTimeMillis();

            StringBuffer out = new StringBuffer();
            StringBuffer err = new StringBuffer();

            // Offsets under one second in either direction only display the two times and leave
            // the clock unchanged; an offset of exactly -1000 falls through to the ahead branch.
            if (Math.abs(offset) < 1000) {
                htmlPane.setText(ConfigManager.getInstance()
                        .messageFormatWithKey(
                                "glopex.gui.curtimeno",
                                new Object[] { loc.formatDate(new Date(newTime)),
                                        loc.formatDate(new Date()), }));
            } else if (offset > 0) {
                htmlPane.setText(ConfigManager.getInstance()
                        .messageFormatWithKey(
                                "glopex.gui.curtimebehind",
                                new Object[] {
                                        loc.formatDate(new Date(newTime)),
                                        loc.formatDate(new Date()),
                                        DateUtil.toElapsedString(offset) }));
                // The out and err buffers collect what setTime reports and are written to the
                // debug log; the prayers-config event afterwards lets listeners work from the new
                // clock.
                DateUtil.setTime(newTime, out, err);
                DispatcherSupport.getInstance().firePrayersConfigEvent();
                GlopexMain.getInstance().debug(
                        "setTime Out " + out + ", err " + err);
            } else {
                htmlPane.setText(ConfigManager.getInstance()
                        .messageFormatWithKey(
                                "glopex.gui.curtimeahead",
                                new Object[] { loc.formatDate(new Date(newTime)),
                                        loc.formatDate(new Date()),
                                        DateUtil.toElapsedString(offset) }));
                DateUtil.setTime(newTime, out, err);
                DispatcherSupport.getInstance().firePrayersConfigEvent();
                GlopexMain.getInstance().debug(
                        "setTime Out " + out + ", err " + err);
            }
            // Repack so the dialog fits the new HTML text.
            dialog.pack();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to get ntp time", t);
        }
    }

    public void showDialog() {
        // Stores the last selected server in ConfigManager after the inherited dialog call
        // returns; a null server is not written.
        super.showDialog(ConfigManager.getInstance().getString("glopex.gui.ntp"));
        if (this.server != null) {
            ConfigManager.getInstance().setNtpServer(this.server);
        }
    }
}
