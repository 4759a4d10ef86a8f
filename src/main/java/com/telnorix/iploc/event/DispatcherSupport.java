/*
 * Central event hub shared through a lazily created singleton: callers register listeners under a
 * string key, and fire methods hand delivery to the default ThreadPool. Each non-focus event kind
 * takes the same path. Its add and remove methods go through the synchronized addListener and
 * removeListener on lookupTable. A fire overload builds the event with this dispatcher as source.
 * The queued Runnable snapshots the listeners with getListenersCopy and calls them in registration
 * order. Focus events enter differently: the dispatcher registers itself as the FocusListener of
 * components and relays their AWT focus changes to its own focus listeners.
 */
package com.telnorix.iploc.event;

import com.telnorix.iploc.Location;
import com.telnorix.iploc.util.LongTaskManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DispatcherSupport implements FocusListener {
	
	// Event types
	public final static String FOCUS_LISTENER = "FocusListener";
	/**
	 * These names serve as keys into lookupTable; a kind's add, remove and fire methods must use
	 * the same key, or fired events never reach its listeners.
	 */
	public final static String LONG_TASK_LISTENER = "LongTaskListener";
	public final static String ERROR_LISTENER = "ErrorListener";
	public final static String CONNECTION_LISTENER = "NetConnectionListener";
	public final static String PRAYERS_CONFIG_LISTENER = "PrayersConfigListener";	
	public final static String LOCATION_LISTENER = "LocationListener";		
	public final static String LICENSE_LISTENER = "LicenseListener";		
	public final static String MESSAGE_STATUS_LISTENER = "MessageStatusListener";	
	public final static String CLIPBOARD_SELECTION_LISTENER = "ClipboardSelectionListener";
	
	/**
	 * Maps each event-type key to a Vector of its listeners; getListeners creates entries on first
	 * use and nothing removes them, so a kind whose listeners are all removed keeps an empty
	 * Vector.
	 */
	private Hashtable lookupTable;
	/**
	 * Shared dispatcher, created by the first getInstance call and cleared by reset.
	 */
	private static DispatcherSupport instance;

	/**
	 * After reset, the next getInstance builds a new dispatcher with an empty table. Listeners
	 * registered before are not reached by events fired through it, while components passed to
	 * addFocusableComponent still report focus changes to the old instance.
	 */
	public synchronized static void reset() {
		instance = null;
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls create a single instance.
	 */
	public synchronized static DispatcherSupport getInstance() {
		if(instance == null) {
			instance = new DispatcherSupport();
		}
		return instance;
	}

	private DispatcherSupport() {
		lookupTable = new Hashtable();
	}
	
	//-------------------------------------------------------------------------	
	// Focus events management
	//-------------------------------------------------------------------------
	public void addFocusableComponent(Component component) {
		// Registers the dispatcher itself as the component's AWT focus listener; focusGained and
		// focusLost then forward that component's focus changes to listeners added with
		// addFocusListener.
		component.addFocusListener(this);
	}

	public void addFocusListener(FocusListener l) {
		addListener(FOCUS_LISTENER, l);
	}

	public void removeFocusListener(FocusListener l) {
		removeListener(FOCUS_LISTENER, l);
	}

	/**
	 * The FocusEvent is passed on unchanged, so its source is the AWT component, not this
	 * dispatcher; listeners are called from the Runnable given to the default ThreadPool, not
	 * directly inside this method.
	 */
	public void focusGained(final FocusEvent event) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                // Copying means listeners added or removed during delivery, including by a
                // listener itself, do not change this round, and iteration runs without holding
                // the dispatcher's lock.
                Enumeration en = getListenersCopy(FOCUS_LISTENER).elements();
                while (en.hasMoreElements()) {
                    ((FocusListener) en.nextElement()).focusGained(event);
                }
            }
        });
	}

	public void focusLost(final FocusEvent event) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                Enumeration en = getListenersCopy(FOCUS_LISTENER).elements();
                while (en.hasMoreElements()) {
                    ((FocusListener) en.nextElement()).focusLost(event);
                }
            }
        });
	}
	
	//-------------------------------------------------------------------------	
	// Long task events management
	//-------------------------------------------------------------------------
	public void addLongTaskListener(LongTaskListener l) {
		addListener(LONG_TASK_LISTENER, l);
	}

	public void removeLongTaskListener(LongTaskListener l) {
		removeListener(LONG_TASK_LISTENER, l);
	}

	/**
	 * Convenience overload that wraps the type, such as LongTaskEvent.START or END, and the task
	 * entry in an event whose source is this dispatcher.
	 */
	public void fireLongTaskEvent(int type, LongTaskManager.TaskEntry entry) {
		fireLongTaskEvent(new LongTaskEvent(this, type, entry));
	}
	
	/**
	 * The listener list is copied when the Runnable runs, not when this method is called, so a
	 * listener registered in between still receives the event; every listener gets the same event
	 * instance.
	 */
	public void fireLongTaskEvent(final LongTaskEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                Enumeration en = getListenersCopy(LONG_TASK_LISTENER).elements();
                while (en.hasMoreElements()) {
                	((LongTaskListener) en.nextElement()).longTask(evt);
                }
            }
        });
	}	
	
	//-------------------------------------------------------------------------	
	// Error events management
	//-------------------------------------------------------------------------
	public void addErrorListener(ErrorListener l) {
		addListener(ERROR_LISTENER, l);
	}

	public void removeErrorListener(ErrorListener l) {
		removeListener(ERROR_LISTENER, l);
	}

	/**
	 * The message and throwable are stored as given, so either may be null and listeners must
	 * allow for that.
	 */
	public void fireErrorEvent(String message, Throwable e) {
		fireErrorEvent(new ErrorEvent(this, message, e));
	}
	
	public void fireErrorEvent(final ErrorEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                Enumeration en = getListenersCopy(ERROR_LISTENER).elements();
                while (en.hasMoreElements()) {
                	((ErrorListener) en.nextElement()).handleError(evt);
                }
            }
        });
	}	
	

	//-------------------------------------------------------------------------	
	// License events management
	//-------------------------------------------------------------------------
	public void addLicenseListener(LicenseListener l) {
		addListener(LICENSE_LISTENER, l);
	}

	public void removeLicenseListener(LicenseListener l) {
		removeListener(LICENSE_LISTENER, l);
	}

	public void fireLicenseEvent(boolean valid, boolean business) {
		fireLicenseEvent(new LicenseEvent(this, valid, business));
	}
	
	public void fireLicenseEvent(final LicenseEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                Enumeration en = getListenersCopy(LICENSE_LISTENER).elements();
                while (en.hasMoreElements()) {
                	((LicenseListener) en.nextElement()).licenseChecked(evt);
                }
            }
        });
	}
	
	
	//-------------------------------------------------------------------------	
	// Prayers Config events management
	//-------------------------------------------------------------------------
	public void addPrayersConfigListener(PrayersConfigListener l) {
		addListener(PRAYERS_CONFIG_LISTENER, l);
	}

	public void removePrayersConfigListener(PrayersConfigListener l) {
		removeListener(PRAYERS_CONFIG_LISTENER, l);
	}

	/**
	 * PrayersConfigEvent carries no data beyond its source, so listeners only learn that a change
	 * was signalled.
	 */
	public void firePrayersConfigEvent() {
		firePrayersConfigEvent(new PrayersConfigEvent(this));
	}
	
	public void firePrayersConfigEvent(final PrayersConfigEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                Enumeration en = getListenersCopy(PRAYERS_CONFIG_LISTENER).elements();
                while (en.hasMoreElements()) {
                	((PrayersConfigListener) en.nextElement()).prayersConfigChanged(evt);
                }
            }
        });
	}
	
	//-------------------------------------------------------------------------	
	// Location events management
	//-------------------------------------------------------------------------
	public void addLocationListener(LocationListener l) {
		addListener(LOCATION_LISTENER, l);
	}

	public void removeLocationListener(LocationListener l) {
		removeListener(LOCATION_LISTENER, l);
	}

	/**
	 * LocationEvent keeps this Location reference, so every listener sees the same object.
	 */
	public void fireLocationEvent(final Location location) {
		fireLocationEvent(new LocationEvent(this, location));
	}

	public void fireLocationEvent(final LocationEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                Enumeration en = getListenersCopy(LOCATION_LISTENER).elements();
                while (en.hasMoreElements()) {
                	((LocationListener) en.nextElement()).locationChanged(evt);
                }
            }
        });
	}

	//-------------------------------------------------------------------------	
	// Net connection events management
	//-------------------------------------------------------------------------
	public void addNetConnectionListener(NetConnectionListener l) {
		addListener(CONNECTION_LISTENER, l);
	}

	public void removeNetConnectionListener(NetConnectionListener l) {
		removeListener(CONNECTION_LISTENER, l);
	}

	/**
	 * type is meant to be NetConnectionEvent.CONNECTION_ONLINE or CONNECTION_OFFLINE; it is not
	 * checked, and any other value is delivered and reads as offline through isOnline.
	 */
	public void fireNetConnectionEvent(int type) {
		fireNetConnectionEvent(new NetConnectionEvent(this, type));
	}
	
	public void fireNetConnectionEvent(final NetConnectionEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                Enumeration en = getListenersCopy(CONNECTION_LISTENER).elements();
                while (en.hasMoreElements()) {
                	((NetConnectionListener) en.nextElement()).connectionChanged(evt);
                }
            }
        });
	}

	//-------------------------------------------------------------------------	
	// Clipboard Selection events management
	//-------------------------------------------------------------------------
	public void addClipboardSelectionListener(ClipboardSelectionListener l) {
		addListener(CLIPBOARD_SELECTION_LISTENER, l);
	}

	public void removeClipboardSelectionListener(ClipboardSelectionListener l) {
		removeListener(CLIPBOARD_SELECTION_LISTENER, l);
	}

	/**
	 * type and selection are stored in the event as given.
	 */
	public void fireClipboardSelectionEvent(int type, String selection) {
		fireClipboardSelectionEvent(new ClipboardSelectionEvent(this, type, selection));
	}
	
	public void fireClipboardSelectionEvent(final ClipboardSelectionEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
                Enumeration en = getListenersCopy(CLIPBOARD_SELECTION_LISTENER).elements();
                while (en.hasMoreElements()) {
                	((ClipboardSelectionListener) en.nextElement()).clipboardSelection(evt);
                }
            }
        });
	}
	
	//-------------------------------------------------------------------------	
	// MessageStatus events management
	//-------------------------------------------------------------------------
	public void addMessageStatusListener(MessageStatusListener l) {
		addListener(MESSAGE_STATUS_LISTENER, l);
	}

	public void removeMessageStatusListener(MessageStatusListener l) {
		removeListener(MESSAGE_STATUS_LISTENER, l);
	}

	public void fireMessageStatusEvent(String message) {
		fireMessageStatusEvent(new MessageStatusEvent(this, message));
	}
	
	public void fireMessageStatusEvent(final MessageStatusEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				Enumeration en = getListenersCopy(MESSAGE_STATUS_LISTENER).elements();
				while (en.hasMoreElements()) {
					((MessageStatusListener) en.nextElement()).messageStatus(evt);
				}
			}
		});
	}

	//-------------------------------------------------------------------------	
	// Generic listener mapping
	//-------------------------------------------------------------------------
	protected synchronized Vector getListeners(String name) {
		Vector listeners = (Vector) lookupTable.get(name);
		if (listeners == null) {
			listeners = new Vector();
			lookupTable.put(name, listeners);
		}
		return listeners;
	}

	/**
	 * Returns a shallow clone taken under the lock: the Vector is new but holds the same listener
	 * objects, so fire methods can iterate while other threads add or remove.
	 */
	protected synchronized Vector getListenersCopy(String name) {
		return (Vector) getListeners(name).clone();
	}

	/**
	 * Duplicates are detected with equals through indexOf. For example, add(l) then add(l) leaves
	 * size 1, because the second indexOf returns 0, so a single removeListener call fully
	 * unregisters l.
	 */
	protected synchronized void addListener(String name, Object l) {
		Vector v = getListeners(name);
		if (v.indexOf(l) == -1) {
			v.addElement(l);
		}
	}

	/**
	 * Removes the first equal entry, which is the only one because addListener blocks duplicates;
	 * removing an unregistered listener changes nothing except creating an empty Vector for an
	 * unseen key.
	 */
	protected synchronized void removeListener(String name, Object l) {
		Vector v = getListeners(name);
		int n = v.indexOf(l);
		if (n != -1) {
			v.removeElementAt(n);
		}
	}
}
