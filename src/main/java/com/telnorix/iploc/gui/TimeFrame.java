/*
 * Shows a TimeTable of locations in an internal frame whose title bar is removed so it cannot be
 * dragged. After a three-second wait on a pool thread, the frame subscribes to the favourite
 * locations, and each change from then on reloads the whole list into the table. MainMenu supplies
 * a File menu whose CloseAction closes a given frame. The remaining public methods pass locations
 * straight through to the table.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.FixedInternalFrame;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericMenu;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * This class displays TimeTable in a frame.
 */
public class TimeFrame extends FixedInternalFrame implements TableModelListener,
        PropertyChangeListener {
    /**
     * Menu bar with a single File menu holding a CloseAction bound to the given frame.
     */
    public static class MainMenu extends JMenuBar {
        static class FileMenu extends GenericMenu {
            private final MainMenu mainMenu;

            FileMenu(MainMenu mainMenu) {
                super(ConfigManager.getInstance().getString("glopex.gui.file"));
                this.mainMenu = mainMenu;
                this.setMnemonic(ConfigManager.getInstance().getChar(
                        "glopex.gui.fileMnemonic"));
                add(new CloseAction(mainMenu.timeFrame));
            }
        }

        private final TimeFrame timeFrame;

        public MainMenu(TimeFrame timeFrame) {
            this.timeFrame = timeFrame;
            this.setBorder(new BevelBorder(BevelBorder.RAISED));
            add(new FileMenu(this));
        }
    }

    /**
     * Closes the given frame. Any failure goes to DispatcherSupport as an error event instead of
     * propagating out of the Swing action.
     */
    public static class CloseAction extends GenericAction {
        private final TimeFrame timeFrame;

        public CloseAction(TimeFrame timeFrame) {
            this.timeFrame = timeFrame;
            this.setName(ConfigManager.getInstance().getString(
                    "glopex.gui.close"));
            this.setCommand("close");
            this
                    .setToolTipText(ConfigManager.getInstance().getString(
                            "glopex.gui.closeDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "glopex.gui.closeMnemonic"));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                this.timeFrame.close();
            } catch (Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName() + ".actionPerformed failed", t);
            }
        }
    }

    private TimeTable table;

    /**
     * Counts table-change calls received while the frame is showing; it is never reset.
     */
    private int packRequests;

    public TimeFrame() {
        super(ConfigManager.getInstance().getString("glopex.gui.worldTime"),
                false, // resizable
                false, // closable
                false, // maximizable
                false, // iconifiable
                0f, 0f, // topX, topY
                60f, 70f); // width, height
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent e) {
            }

            public void internalFrameClosed(InternalFrameEvent e) {
                close();
            }

            public void internalFrameClosing(InternalFrameEvent e) {
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
            }

            public void internalFrameDeiconified(InternalFrameEvent e) {
            }

            public void internalFrameIconified(InternalFrameEvent e) {
            }

            public void internalFrameOpened(InternalFrameEvent e) {
            }
        });
        this.setRequestFocusEnabled(true);
        // do not allow to move
        ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        this.setVisible(true);
        Container c = this.getContentPane();
        c.setLayout(new FlowLayout());
        table = new TimeTable(true);
        c.add(new JScrollPane(table));
        // Subscribes from a pool thread after sleeping three seconds. Any exception is dropped,
        // and the frame then never subscribes, since nothing retries.
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                try {
                    Thread.currentThread().sleep(3000L);
                    GlopexMain.getInstance().getFavoriteLocations()
                            .addPropertyChangeListener(TimeFrame.this);
                } catch (Exception t) {
                }
            }
        });
    }

    /**
     * Reloads the full favourites list on every change, whatever the event reports. A failure is
     * logged and the table keeps its old rows.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        try {
            this.refresh(GlopexMain.getInstance().getFavoriteLocations()
                    .getAsList());
        } catch (Exception e) {
            GlopexMain.getInstance().log("Failed to update model", e);
        }
    }

    /**
     * Ignores calls while the frame is not displayable or not showing. Of the counted calls, the
     * first five do nothing and each later one packs the frame to its contents' preferred size.
     */
    public void tableChanged(TableModelEvent e) {
        if (this.isDisplayable() && this.isShowing()) {
            if (++this.packRequests > 5) {
                pack();
            }
        }
    }

    /**
     * A veto of the close is reported as an error event, and the frame stays open.
     */
    private synchronized void close() {
        try {
            this.setClosed(true);
        } catch (PropertyVetoException ex) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Unable to close window", ex);
        }
    }

    public void add(Location location) {
        table.add(location);
    }

    public synchronized void remove(Location location) {
        table.remove(location);
    }

    public void refresh(ArrayList locations) {
        table.refresh(locations);
    }

    public ArrayList getLocations() {
        return table.getLocations();
    }
}
