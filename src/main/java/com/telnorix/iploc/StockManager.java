/*
 * Keeps a portfolio of Stock entries in memory, loaded once from the "glopex.stocks" XML metadata
 * when the lazily created singleton is built. Read methods total or copy the set. add, remove and
 * update change it, fire a "stock" property change and then try to save. save writes the whole set
 * back to the XML only while the inherited dirty flag is set, then clears that flag.
 */
package com.telnorix.iploc;

import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.xml.XmlMetaData;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeSet;

import org.xml.sax.SAXException;

public class StockManager extends AbstractManager {
	private XmlMetaData xmldata;
	/**
	 * Ordered by Stock.SYMBOL_CMP, so an entry the comparator finds equal to one already held is
	 * not added a second time.
	 */
	private TreeSet stocks;
	
    private static StockManager instance;
    
    private StockManager() throws Exception {    	
    	// Stays null when the file is missing; XmlMetaData is then built from a null reader, the
    	// same as in the parse-failure path.
    	Reader in = null;
    	try {
			in = GlopexMain.getInstance().getReader("glopex.stocks");
    		
    	} catch (FileNotFoundException e) {
    	}
    	try {
    		xmldata = new XmlMetaData("glopex.stocks", in, GlopexMain.getInstance());
    	} catch (SAXException e) {
    		// On a parse error the stored file is overwritten with an empty metadata root, and the
    		// data is rebuilt from a null reader, so startup continues with no stored stocks.
    		e.printStackTrace();
    		Writer out = GlopexMain.getInstance().getWriter("glopex.stocks");
    		out.write(("<?xml version=\"1.0\"?>\n<metadata>\n</metadata>\n").toCharArray());
    		out.close();
    		xmldata = new XmlMetaData("glopex.stocks", null, GlopexMain.getInstance());
    	}
    	this.stocks = new TreeSet(Stock.SYMBOL_CMP);
    	
		// Each "Stock" attribute of the root becomes one Stock. An entry that fails to convert is
		// logged and skipped, so one bad entry does not stop the others loading.
		XmlMetaData.Attribute attr[] = xmldata.getRoot().getAttributes("Stock");					
    	for (int i = 0; i < attr.length; i++) {
    		try {
	    		Stock stk = Stock.newStock(attr[i]);
	    		stocks.add(stk);	
    		} catch (Exception e) {
    			GlopexMain.getInstance().log("StockManager unable to load stk #" + i + ": " + attr[i], e);
    		}
    	}
    	
    	// Defaults are added only when nothing was loaded. The constructor makes no save call, so
    	// they exist only in memory until a later save.
    	if (stocks.size() == 0) {
	    	// add some default stocks
	    	stocks.add(new Stock("IBM", "International Business Machines Corp", 0, "http://www.ibm.com", 0, 0, null, null, 0)); 
			stocks.add(new Stock("MSFT", "Microsoft Corp", 0, "http://www.microsoft.com", 0, 0, null, null, 0)); 
			stocks.add(new Stock("WMT", "Wal-Mart Stores Inc", 0, "http://www.walmart.com", 0, 0, null, null, 0)); 
			stocks.add(new Stock("YHOO", "Yahoo Inc", 0, "http://www.yahoo.com", 0, 0, null, null, 0)); 
			stocks.add(new Stock("AOL", "AOL Time Warner Inc", 0, "http://www.aol.com", 0, 0, null, null, 0)); 
			stocks.add(new Stock("MOT", "Motorola Inc", 0, "http://www.motorola.com", 0, 0, null, null, 0)); 
			stocks.add(new Stock("T", "AT&T Corp", 0, "http://www.att.com", 0, 0, null, null, 0)); 
			stocks.add(new Stock("HD", "Home Depot Inc", 0, "http://www.homedepot.com", 0, 0, null, null, 0)); 
			stocks.add(new Stock("AMZN", "Amazon Com Inc", 0, "http://www.amazon.com", 0, 0, null, null, 0)); 
    	}
    }
    
    /**
     * Fires no property change and does not save.
     */
    public synchronized void clear() {
    	stocks.clear();
    }
    
    public synchronized int size() {
    	return stocks.size();
    }
    
    /**
     * Linear scan matching the symbol without regard to case. Returns the first match's URL, or
     * null when no entry matches.
     */
    public String getURL(String symbol) {
		for (Iterator it = stocks.iterator(); it.hasNext();) {
			Stock stk = (Stock)it.next();
			if (stk.getSymbol().equalsIgnoreCase(symbol)) {
				return stk.getURL();
			}
		}
		return null;
    }
    
    /**
     * Each per-share change is weighted by share count; the percentage totals are fractions of
     * the value at the open and of the price paid: 2 shares opening at 100 and 1 share opening at
     * 50 that gain 3 in all give 0.012.
     */
    public synchronized double[] getGain() {
    	double gain_today = 0, 
    			openValue = 0, 
    			initialGain = 0, 
    			paidValue = 0;

		for (Iterator it = stocks.iterator(); it.hasNext();) {
			Stock stk = (Stock)it.next();
			gain_today += stk.getTodayChange() * stk.getCount();
			openValue += stk.getOpen() * stk.getCount();

			initialGain += stk.getInitialChange() * stk.getCount();
			paidValue += stk.getInitialPrice() * stk.getCount();
		}
		
		// Order is today's gain, its fraction of the open value, gain since purchase, and its
		// fraction of the paid value. A zero denominator gives 0 rather than a division result.
		return new double[]{gain_today, openValue > 0 ? gain_today / openValue : 0, initialGain, paidValue > 0 ? initialGain / paidValue : 0};

    }
    
    /**
     * Returns market value, value at purchase price, their difference and that difference as a
     * fraction. For 10 shares priced at 12 and bought at 10, this gives 120, 100, 20 and 0.2.
     */
    public synchronized double[] getMarketValue() {
    	double marketValue = 0, 
    			initialValue = 0; 
    	
		for (Iterator it = stocks.iterator(); it.hasNext();) {
			Stock stk = (Stock)it.next();
			marketValue += stk.getPrice() * stk.getCount();
			initialValue += stk.getInitialPrice() * stk.getCount();
		} 
		
		final double initialMarketValueGain = marketValue - initialValue;
		final double pInitialMarketValueGain = initialValue > 0 ? (marketValue - initialValue)/initialValue : 0;

		return new double[]{marketValue, initialValue, initialMarketValueGain, pInitialMarketValueGain};
    }
    
    /**
     * Copies the set in comparator order. The Stock objects themselves are shared, so a caller
     * that edits one should pass it to update.
     */
    public synchronized Stock[] getAll() {
    	Stock stk[] = new Stock[stocks.size()];
		int idx = 0;
		for (Iterator it = stocks.iterator(); it.hasNext();) {
			stk[idx++] = (Stock)it.next();
		}
		return stk;
    }

    /**
     * If an equal entry already exists the set is unchanged, but the event still fires and a save
     * is still attempted.
     */
    public synchronized void add(Stock stk) {
    	stocks.add(stk);
    	firePropertyChange("stock", null, stk.toString());
    	safeSave();
    }
    
    public synchronized boolean remove(Stock stk) {
    	if (stocks.remove(stk)) {
	    	firePropertyChange("stock", stk.toString(), null);
	    	safeSave();
	    	return true;
    	}
    	return false;
    }

    public synchronized void update(Stock oldStk, Stock newStk) {
		for (Iterator it = stocks.iterator(); it.hasNext();)
			if (it.next() == newStk) it.remove(); // edited in place, so it may sit out of order
		// oldStk is found by the comparator, and newStk is then inserted at its correct sorted
		// position.
		stocks.remove(oldStk);
		stocks.add(newStk);
    	firePropertyChange("stock", oldStk.toString(), newStk.toString());
    	safeSave();
    }
    
    /**
     * Logs save failures instead of throwing them, so the mutators never fail because of I/O.
     */
    public void safeSave() {
    	try {
    		save();
    	} catch (Exception e) {
    		GlopexMain.getInstance().log("Failed to save", e);
    	}
    }

    public synchronized void save() throws Exception {
    	if (!dirty) return;
    	
    	// replace all stored stock entries with the current set
		XmlMetaData.Attribute attr[] = xmldata.getRoot().getAttributes("Stock");					
    	for (int i = 0; i < attr.length; i++) {
    		if (!xmldata.removeAttribute(attr[i])) {
    			System.out.println("#### StockManager.save unable to remote attr " + attr[i]);
    		}
    	}
		for (Iterator it = stocks.iterator(); it.hasNext();) {
			Stock stk = (Stock)it.next();
			xmldata.addAttribute(stk.toXml());
		}
		xmldata.save();
		ConfigManager.getInstance().markDirty("glopex.stocks");
	    dirty = false;
    }

    /**
     * Built on first use. If the constructor throws, instance stays null and the next call tries
     * again.
     */
    public static synchronized StockManager getInstance() throws Exception {
        if (instance == null) {
           instance = new StockManager();
        }
        return instance;
    }
    
    public static void main(String[] args) throws Exception {
    	Stock[] stk = StockManager.getInstance().getAll();
    	for (int i = 0; i < stk.length; i++) System.out.println(stk[i]);
    }
}
