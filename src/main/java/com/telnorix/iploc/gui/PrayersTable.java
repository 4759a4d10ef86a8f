/*
 * Shows one row per day of prayer times in a Swing table and supplies the calendars, month symbols
 * and formats that PrayersPrinter reuses. The nested DatesModel holds a list of PrayerTiming.Times
 * and maps each entry to eight columns: a Gregorian date, an Islamic date and six times, with both
 * dates taken from the day's sunrise. Three renderer classes format those cells through the shared
 * calendars, locking a calendar while it is reset, and color red the row whose sunrise falls on
 * the day captured by setLocation. The static helpers size columns and rows from what the
 * renderers produce.
 */
package com.telnorix.iploc.gui;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.IslamicCalendar;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.PrayerTiming;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PrayersTable extends JTable {
    /**
     * The model field initializer has already run when this body starts, so setModel installs the
     * DatesModel and its eight columns exist for the renderer lookups below. The location
     * parameter only seeds the calendars. The location field and today's day, month and year stay
     * unset until setLocation runs, and since no day of month is 0, no row is highlighted before
     * then.
     */
    public PrayersTable(final Location location) {
        super();
        setModel(model);
        int i = 0;
        getColumn(getColumnName(i++)).setCellRenderer(new ADDateRenderer(this));
        getColumn(getColumnName(i++)).setCellRenderer(new AHDateRenderer(this));
        for (int l = 7; i <= l; i++) {
            getColumn(getColumnName(i)).setCellRenderer(new TimeRenderer(this));
        }
        islCal = location.newIslamicCalendar();
        islCal.setTime(new Date());
        locCal = location.newGregorianCalendar();
        locCal.setTime(new Date());
        gregSymbols = new DateFormatSymbols(locCal, ConfigManager.getInstance().getLocale());
        islSymbols = new DateFormatSymbols(islCal, ConfigManager.getInstance().getLocale());
    }
  
    public void add(PrayerTiming.Times t) {
        model.add(t);
    }
    
    public synchronized void remove(PrayerTiming.Times t) {
        model.remove(t);
    }
   
    /**
     * Stores the given list itself instead of a copy, so the caller, the model and getDates all
     * share one list object.
     */
    public void refresh(ArrayList dates) {
        model.refresh(dates);
    }
    
    public void setMaxRowHeight() {
        super.setRowHeight(getMaxRowHeight());    
    }
    
    /**
     * Takes the largest height over all columns. With no rows the result is 0, and
     * JTable.setRowHeight rejects heights below 1, so setMaxRowHeight needs at least one row.
     */
    public int getMaxRowHeight() {
        int maxRowHeight = 0;

        int columnCount = getColumnCount();

        for (int c = 0; c < columnCount; c++) {
            TableColumn column = getColumnModel().getColumn(c);
            int rowHeight = getMaxRowHeightForColumn(column);

            maxRowHeight = Math.max( rowHeight, maxRowHeight );
        }

        return maxRowHeight;
    }
    
  
    /**
     * Asks the renderer to prepare every row of the column as unselected and unfocused, and keeps
     * the tallest maximum size. The cost grows with the row count.
     */
    public int getMaxRowHeightForColumn(TableColumn column) {
        int maxRowHeight = 0;

        int column_index = column.getModelIndex();

        int row_count = getRowCount();

        for (int r = 0; r < row_count; r++) {
            // get a renderer for this cell
            TableCellRenderer renderer = getCellRenderer(r, column_index);

            // get component for this cell including insets
            Component component = renderer.getTableCellRendererComponent( this, 
                getValueAt(r, column_index), false, false, r, column_index);

            Dimension maximumSize = component.getMaximumSize();

            int rowHeight = maximumSize.height;

            maxRowHeight = Math.max(rowHeight, maxRowHeight);
        }

        return maxRowHeight;
    }

  /**
   * Pins each column to one width by setting its minimum and maximum to the same value: the
   * preferred width clamped between mindatewidth and maxdatewidth. These default to 10 and to an
   * equal share of the table width when they are not positive. Leftover space is then shared among
   * the capped columns. For example, with width 800, cap 100, two columns preferring 150 and 250
   * and six preferring 60, cwidth is 560 and diff is 240. The shares are 90 and 150, so the final
   * widths are 190 and 250.
   */
  public  void resizeTable(int mindatewidth, int maxdatewidth) {
        int width = getSize().width;
        int cols = getColumnCount();
        if (mindatewidth <= 0)
            mindatewidth = 10;
        if (maxdatewidth <= 0)
            maxdatewidth = width / cols;
        TableColumn column = null;
        int totoversized = 0;
       Vector oversizedcols = new Vector();
        int cwidth = 0;
        for (int c = 0; c < cols; c++) {
            column = getColumn(getColumnName(c));
            int pref = getPreferredWidthForColumn( this, column);
            if (pref < mindatewidth)
                pref = mindatewidth;
            else if (pref > maxdatewidth) {
                oversizedcols.addElement(new Object[] { column,
                        new Integer(pref) });
                totoversized += pref;
                pref = maxdatewidth;
            }
            column.setMinWidth(pref);
            column.setMaxWidth(pref);
            cwidth += pref;

        }
        // A table of width 0 skips redistribution. When no column was capped, the loop body never
        // runs and the leftover space is not assigned.
        if (width != 0 && cwidth < width) {
            int diff = width - cwidth;
            int ndiff = 0;
            for (int i = 0, count = oversizedcols.size(); i < count; i++) {
                Object[] objArray = (Object[]) oversizedcols.elementAt(i);
                TableColumn col = (TableColumn) objArray[0];
                int oldValue = ((Integer) objArray[1]).intValue();
                // Each gets its share of diff: a column of width 200 out of 400 oversized, with
                // diff 50, gets 200/400*50 = 25.
                int newValue = (int) ((float) oldValue / totoversized * diff);
                ndiff += newValue;
                // The last oversized column also takes the remainder diff - ndiff, which the
                // shares dropped by rounding down, once ndiff holds every share.
                if (i == count - 1) {
                    int lastentry = diff - ndiff;
                    col.setMinWidth(maxdatewidth + newValue + lastentry);
                    col.setMaxWidth(maxdatewidth + newValue + lastentry);
                } else {
                    col.setMinWidth(maxdatewidth + newValue);
                    col.setMaxWidth(maxdatewidth + newValue);
                }
            }
        }
        sizeColumnsToFit(0);
    }
    
  /**
   * The <code>getPreferredSize</code> method determines the preferred size of
   * the passed in table column by testing to see what the widest cell is and
   * what the preferred width of the header is.
   */
  protected static int getPreferredWidthForColumn( JTable table,
      TableColumn tableColumn) {
    if (table == null)
      throw new IllegalArgumentException(
          "getPreferredWidthForColumn null table");
    if (tableColumn == null)
      throw new IllegalArgumentException(
          "getPreferredWidthForColumn null table column");

    // Widths of the column header and of the widest cell, with a small margin.
    int headerWidth = columnHeaderWidth(table, tableColumn) + 2;
    int columnWidth = widestCellInColumn(table, tableColumn) + 2;

    return Math.max( headerWidth, columnWidth);
  }
    
    

    /**
     * Returns the model's own list rather than a copy. Changes made directly through it fire no
     * table events.
     */
    public ArrayList getDates() {
        return model.times;
    }
    
    /**
     * One JLabel serves every cell in its column, so each call must reset the text, tooltip and
     * both colors. Otherwise values from the previous cell would carry over.
     */
    public static class ADDateRenderer extends JLabel implements TableCellRenderer {
        public ADDateRenderer(PrayersTable pt) {
            super();
            this.pt = pt;
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setOpaque(true); // paint the background
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Date d = (Date) value;
            StringBuffer sb = new StringBuffer();
            boolean matched = false;
            if (pt.locCal != null) {
                // Holds the calendar lock across setTime, the zone change and the field reads.
                // isMatchedToday takes the same lock again, which Java monitors allow, and resets
                // the calendar to this row's sunrise. That is also the value shown in column 0, so
                // the fields read next still describe d.
                synchronized (pt.locCal) {
                    pt.locCal.setTime(d);
                    if (pt.location != null)
                        pt.locCal.setTimeZone(pt.location.getTz());
                    matched = pt.isMatchedToday(row);
                    String month = pt.gregSymbols.getMonths()[pt.locCal.get(Calendar.MONTH)];
                    sb.append(month.substring(0, Math.min(3, month.length())));
                    sb.append(" " + pt.locCal.get(Calendar.DAY_OF_MONTH));
                    sb.append(" " + pt.locCal.get(Calendar.YEAR));
                    setText(sb.toString());
                }
            } else
                setText(PrayersTable.shortF.format(d));
            setToolTipText(getText());
            // Selection colors take precedence over the red highlight. An unselected cell gets red
            // text only when its row's sunrise is today.
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {

                if (matched) {
                    // highlight
                    super.setForeground(Color.red);
                } else
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
            return this;
        }
        
        private final PrayersTable pt;
    }
    
    public static class AHDateRenderer extends JLabel implements TableCellRenderer {
        public AHDateRenderer(PrayersTable pt) {
            super();
            this.pt = pt;
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setOpaque(true); // paint the background
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Date d = (Date) value;
            StringBuffer sb = new StringBuffer();
            // The highlight test uses the Gregorian calendar even for this Islamic column, so both
            // date cells of today's row turn red together.
            boolean matched = pt.isMatchedToday(row);
            if (pt.islCal != null) {
                synchronized (pt.islCal) {
                    pt.islCal.setTime(d);
                    String month = pt.islSymbols.getMonths()[pt.islCal.get(Calendar.MONTH)];
                    // Adds a suffix to this month after cutting it to three letters so the two
                    // Jumada months stay distinct, matching the printed output.
                    sb.append(month.substring(0, Math.min(3, month.length())));
                    if (pt.islCal.get(Calendar.MONTH) == IslamicCalendar.JUMADA_2) {
                        sb.append("I");
                    } 
                    sb.append(" " + pt.islCal.get(Calendar.DAY_OF_MONTH));
                    sb.append(" " + pt.islCal.get(Calendar.YEAR));
                    setText(sb.toString());
                }
            } else
                setText(PrayersTable.shortF.format(d));
            setToolTipText(getText());
            
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                if (matched) {
                    // highlight
                    super.setForeground(Color.red);
                } else
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
            return this;
        }
        
        private final PrayersTable pt;
    }
    
    public static class TimeRenderer extends JLabel implements TableCellRenderer {
        public TimeRenderer(PrayersTable pt) {
            super();
            this.pt = pt;
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            setOpaque(true); // paint the background
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            // The static formats are shared by every table and by PrayersPrinter, so their zone is
            // set again on each call. Without a location, they keep whatever zone was set last.
            Date d = (Date) value;
            // the formats are shared with SalaatFrame: times go on the shown location's clock
            if (pt.location != null) {
                timeF.setTimeZone(pt.location.getTz());
                dateF.setTimeZone(pt.location.getTz());
            }
            setText(timeF.format(d));
            setToolTipText(dateF.format(d));
            boolean matched = pt.isMatchedToday(row);
            
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                if (matched) {
                    // highlight
                    super.setForeground(Color.red);
                } else
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
            }
            
            return this;
        }
        private final PrayersTable pt;
    }
    
    /**
     * Rows are PrayerTiming.Times objects in list order. Each mutating method locks the model and
     * fires a full data-changed event, so every row is redrawn.
     */
    public static class DatesModel extends AbstractTableModel implements TableModelListener {
        
        public DatesModel(PrayersTable pt) {
            this.pt = pt;
            columnNames = new String[] {
                ConfigManager.getInstance().getString("glopex.gui.addate"),
                ConfigManager.getInstance().getString("glopex.gui.ahdate"),
                ConfigManager.getInstance().getString("glopex.gui.fajr"),
                ConfigManager.getInstance().getString("glopex.gui.sunrise"),
                ConfigManager.getInstance().getString("glopex.gui.zuhr"),
                ConfigManager.getInstance().getString("glopex.gui.asr"),
                ConfigManager.getInstance().getString("glopex.gui.maghrib"),
                ConfigManager.getInstance().getString("glopex.gui.isha")
            };
            times = new ArrayList();
        }
         
        /**
         * An entry already present, as judged by equals, is ignored, so adding the same day twice
         * leaves one row and fires no event.
         */
        protected synchronized void add(PrayerTiming.Times t) {
            if (times.indexOf(t) == -1) {
                times.add(t);
                fireTableDataChanged();
            }
        }
        
        protected synchronized void remove(PrayerTiming.Times t) {
            int index = times.indexOf(t);
            if (index != -1) {
                times.remove(index);
                fireTableDataChanged();
            }
        }
        
        protected synchronized void update() {
            this.fireTableDataChanged();
        }
        
        /**
         * The Asr rule is read from the configuration only here, so a change to that setting shows
         * only after the next refresh. Until the first refresh, shafi is false and column 5 shows
         * the Hanafi time.
         */
        protected synchronized void refresh(ArrayList times) {
            shafi = ConfigManager.getInstance().isAsrModeShafi();
                this.times = times;
                fireTableDataChanged();
        }
        
        public synchronized void tableChanged(TableModelEvent evt)   {
        }
        
        // editing is not allowed
        public boolean isCellEditable(int row, int col) {
            return false; 
        }
        
        public int getColumnCount() { return columnNames.length; } 
        
        public String getColumnName(int col) { return columnNames[col]; } 
        
        public synchronized int getRowCount() { return times.size(); }
        
        /**
         * Columns 0, 1 and 3 all return the sunrise, because the two date renderers derive their
         * day from it. A column outside 0 to 7 yields null.
         */
        public synchronized Object getValueAt(int row, int col) {
            PrayerTiming.Times t = (PrayerTiming.Times) times.get(row);
            switch (col) {
            case 0: return t.getSunrise();
            case 1: return t.getSunrise();
            case 2: return t.getFajr();
            case 3: return t.getSunrise();
            case 4: return t.getZuhr();
            case 5:
                return shafi ? t.getAsrShafi() : t.getAsrHanafi();
            case 6:
                return t.getMaghrib();
            case 7:
                return t.getIsha();
            }
            return null;
        }
        
        private final PrayersTable pt;
        protected  ArrayList times;
        protected  boolean shafi;
        protected  String[] columnNames;
    }
    
    /**
     * Compares the row's sunrise, read in the location's zone, with the day, month and year
     * captured by the last setLocation call. That stored date does not advance by itself, so rows
     * keep matching the old day after midnight until setLocation runs again.
     */
    protected boolean isMatchedToday(int row) {
        Date d = ((PrayerTiming.Times) model.times.get(row)).getSunrise();
        if (locCal != null) {
            synchronized (locCal) {
                locCal.setTime(d);
                if (location != null)
                    locCal.setTimeZone(location.getTz());
                return today == locCal.get(Calendar.DAY_OF_MONTH) 
                    && tomonth == locCal.get(Calendar.MONTH) 
                    && toyear == locCal.get(Calendar.YEAR);
            }
        } else
            return false;
        }
    
     /**
       * @return the width of column header.
       */
      protected static int columnHeaderWidth( JTable table, TableColumn tableColumn) {
        int width = 0;

        //
        // Get width of column header
        //
        TableCellRenderer renderer = tableColumn.getHeaderRenderer();

        if (renderer == null) {
          //  Get default header renderer
          renderer = table.getTableHeader().getDefaultRenderer();
        }

        Component comp = renderer.getTableCellRendererComponent( table,
          tableColumn.getHeaderValue(), false, false, 0, 0);
        width = comp.getPreferredSize().width;

        return width;
      }

      /**
       * @return the width of the widest cell in this column
       */
      protected static int widestCellInColumn( JTable table,  TableColumn column) {
        if (table == null)
          throw new IllegalArgumentException("widestCellInColumn null table");
        if (column == null)
          throw new IllegalArgumentException("widestCellInColumn null table column");

        int column_index = column.getModelIndex();
        int width = 0;
        int widest = 0;
        int row_count = table.getRowCount();
        TableCellRenderer renderer;
        Component component;

        // Walks the rows the same way getMaxRowHeightForColumn does, but keeps the widest
        // preferred width. An empty table gives 0, which leaves the header width to decide.
        for (int r = 0; r < row_count; r++) {
          // get a renderer for this cell
          renderer = table.getCellRenderer(r, column_index);

          // get component for this cell including insets
          component = renderer.getTableCellRendererComponent(table,
              table.getValueAt(r, column_index), false, false, r, column_index);
          width = component.getPreferredSize().width;
          widest = (width > widest) ? width : widest;
        }

        return widest;
      }  
      
      protected void setLocation(Location l) {
          this.location  = l;
          // Null sets today and tomonth to -1 and drops locCal. This turns off highlighting and
          // sends the Gregorian date renderer to the numeric pattern. toyear keeps its previous
          // value.
          if (l == null) {
              today = tomonth = -1;
              locCal = null;
          } else {
              // Both calendars are set to now and then switched to the location's zone. The
              // captured day, month and year are therefore today's date at the location, not on
              // the local clock. An existing locCal is reused.
              islCal.setTime(new Date());
              islCal.setTimeZone(l.getTz());
              if (locCal == null)
                  locCal = l.newGregorianCalendar();
              locCal.setTime(new Date());
              locCal.setTimeZone(l.getTz());
              today = locCal.get(Calendar.DAY_OF_MONTH);
              tomonth = locCal.get(Calendar.MONTH);
              toyear = locCal.get(Calendar.YEAR);
          }
      }
    protected int toyear, today, tomonth;
    /**
     * Shared by the renderers, isMatchedToday and PrayersPrinter, which synchronize on the
     * calendar object before resetting its time.
     */
    protected Calendar locCal;
    protected IslamicCalendar islCal;
    protected DatesModel model = new DatesModel(this);
    protected  Location location;
    protected DateFormatSymbols gregSymbols, islSymbols;
    /**
     * These formats use the configured locale and are shared by all tables. Their time zone is
     * whichever one was set last.
     */
    protected final static DateFormat timeF = new SimpleDateFormat("h:mm a", ConfigManager.getInstance().getLocale());
    protected final static DateFormat shortF = new SimpleDateFormat("MM dd/yyyy", ConfigManager.getInstance().getLocale());
    protected final static SimpleDateFormat dateF = new SimpleDateFormat("E, MMMMM dd, yyyy h:mm:ss a", ConfigManager.getInstance().getLocale());
}
