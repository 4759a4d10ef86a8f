/*
 * Builds and runs the application's main window inside a caller-supplied JFrame. The constructor
 * checks the license, builds the menu, toolbar and an MdiDesktopPane while a splash screen
 * advances, and installs a global error-dialog listener. It then shows the frame and defers the
 * rest of startup to the event dispatch thread once the frame is showing. Auxiliary windows
 * (console, stopwatch, calendar, license, map, ticker, Salaat) are each held in a field that stays
 * non-null while the window is open, so repeat requests focus the existing window. Upgrades can
 * start from a delayed background thread or from the user, and upgrade() hands the dialog work to
 * the EDT.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.MdiDesktopPane;
import com.telnorix.gui.Nagware;
import com.telnorix.iploc.ApplicationI;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.event.ErrorEvent;
import com.telnorix.iploc.event.ErrorListener;
import com.telnorix.iploc.event.PrayersConfigEvent;
import com.telnorix.iploc.event.PrayersConfigListener;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.license.User;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;


/**
 * Only one instance per JVM can be constructed: the static flag is set before any setup runs, so
 * even a constructor that fails partway blocks every later attempt.
 */
public class GlopexDesktop extends JPanel implements ComponentListener,
		PrayersConfigListener {
	/**
	 * Opened both externally through ConfigManager.showDocument and inside an internal HtmlViewer
	 * by createMapFrame.
	 */
	public static final String MAP_URL = "http://www.lib.utexas.edu/maps/world.html";
	/**
	 * Case-sensitive prefix that isWindowsPlatform matches against the os.name system property.
	 */
	private static final String WIN_ID = "Windows";
	/**
	 * Built lazily by getUpgrader and then reused for availability checks, the download and the
	 * restart rename.
	 */
	private Upgrader upgrader;
	private MdiDesktopPane desktop;
	private JFrame frame;
	private JMenuBar menuBar;
	private JToolBar toolbar;
	/**
	 * Read once from the configured application size; it refits the ticker, time table, Salaat
	 * frame and background icon, and later window resizes do not update it.
	 */
	private JPanel popup;
	private Dimension screenSize;
	/**
	 * Each window field below is non-null only while its window is open; the closed-listener
	 * installed with the window resets it to null.
	 */
	private StatusBar statusFrame;
	private ConsoleFrame consoleFrame;
	private StopWatch stopwatchFrame;
	private SalaatFrame salatFrame;
	private CalendarFrame calendarFrame;
	private HtmlViewer licenseFrame;
	private HtmlViewer mapFrame;

	private JMenuItem iframesMenu;
	/**
	 * Raw list of internal frames added through addInternalFrame that have not yet been closed;
	 * getIframes hands out this same list.
	 */
	private ArrayList iframes;
	private Nagware nagware;

	/**
	 * Next cascade position for a new clock window, advanced by 20 and 30 pixels per clock and
	 * wrapped in addInternalFrame.
	 */
	private int lastClockX = 0;
	private int lastClockY = 0;

	// Singleton pattern
	private static boolean invokedConstructor = false;

	/**
	 * Throws the license exceptions only after one Registration dialog has failed to fix them; any
	 * other checked failure is printed and rethrown as a RuntimeException.
	 */
	public GlopexDesktop(JFrame parentFrame) throws IllegalLicenseException,
			LicenseExpireException {
		// Locking on the class makes the check-and-set atomic, so two threads constructing at once
		// cannot both pass the guard.
		synchronized (getClass()) {
			if (invokedConstructor)
				throw new RuntimeException(
						"Multiple calls to GlopexDesktop's construction");
			invokedConstructor = true;
		}
		try {
			DefaultEventQueue eventQueue = new DefaultEventQueue();
			// The queue is pushed before any component is built, so every AWT event from here on
			// is dispatched through it.
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);

			// Setup UI local to JOptionPane
			UIManager.put("OptionPane.yesButtonText", ConfigManager
					.getInstance().getString("glopex.gui.yes"));
			// Button captions for all later JOptionPane dialogs come from the localized config
			// strings, so the dialogs below use the application's language.
			UIManager.put("OptionPane.noButtonText", ConfigManager
					.getInstance().getString("glopex.gui.no"));
			UIManager.put("OptionPane.okButtonText", ConfigManager
					.getInstance().getString("glopex.gui.ok"));
			UIManager.put("OptionPane.cancelButtonText", ConfigManager
					.getInstance().getString("glopex.gui.cancel"));

			this.frame = parentFrame;
			// Lets componentMoved and componentResized persist the frame's location and size back
			// into the configuration.
			this.frame.addComponentListener(this);

			try {
				// The URL content is cast to ImageProducer; a missing resource or any other
				// content type is swallowed and the frame keeps its default icon.
				URL imageURL = this.getClass().getResource(
						"/resources/images/World.gif");
				if (imageURL != null) {
					frame.setIconImage(Toolkit.getDefaultToolkit()
							.createImage((ImageProducer) imageURL.getContent()));
				}
			} catch (Exception ige) {
				// ignore if icon cannot be found
			}

			// The main Splash Screen
			SplashScreen splash = new SplashScreen();
			// Set the master layout
			this.setLayout(new BorderLayout());
			// The preferred size is read from the config file
			screenSize = ConfigManager.getInstance().getAppSize();
			// The application size from the config becomes both the panel's preferred size and,
			// later, the frame size.
			this.setPreferredSize(screenSize);
			// Now, on the Menu Panel add a Menu and a toolbar on an adjacent
			// panel
			JPanel menuPanel = new JPanel();
			menuPanel.setLayout(new BorderLayout());
			this.add(menuPanel, java.awt.BorderLayout.NORTH);

			// Splash screen progress bar
			splash.updateProgress(10);
			splash.setProgressString(ConfigManager.getInstance().getString(
					"glopex.gui.check_license"));
			// Now checking license
			for (int t = 0; t < 2; t++) {
				try {
					LicenseManager.getInstance().checkLicense();
				} catch (IllegalLicenseException ile) {
					if (t == 0)
						new Registration().showDialog();
					else
						throw ile;
				} catch (LicenseExpireException lee) {
					if (t == 0)
						new Registration().showDialog();
					else
						throw lee;
				}
			}

			// Splash screen progress bar
			splash.updateProgress(20);
			splash.setProgressString(ConfigManager.getInstance().getString(
					"glopex.gui.loading_menu"));
			// Add the menu to the menu panel
			this.menuBar = new GlopexMenu();
			menuPanel.add(this.menuBar, java.awt.BorderLayout.NORTH);

			JPanel toolPanel = new JPanel();
			toolPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			toolPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

			// Splash screen progress bar
			splash.updateProgress(40);
			splash.setProgressString(ConfigManager.getInstance().getString(
					"glopex.gui.loading_toolbar"));

			this.toolbar = new GlopexToolbar();
			toolPanel.add(this.toolbar, java.awt.BorderLayout.CENTER);
			menuPanel.add(toolPanel, BorderLayout.SOUTH);

			// Create a desktop pane
			splash.updateProgress(60);
			splash.setProgressString(ConfigManager.getInstance().getString(
					"glopex.gui.loading_desktop"));
			// The desktop pane hosts every internal frame and the status bar, ticker, time table
			// and background icon added later.
			desktop = new MdiDesktopPane();
			this.add(desktop, java.awt.BorderLayout.CENTER);

			// Created here, before showGUI runs, because addInternalFrame and its closed-listeners
			// depend on this list.
			iframes = new ArrayList();

			// Splash screen progress bar
			splash.updateProgress(100);
			splash.setProgressString(ConfigManager.getInstance().getString(
					"glopex.gui.finished_loading"));
			// Destroy the splash window
			splash.destroy();

			this.frame.getContentPane().setLayout(new BorderLayout());
			this.frame.getContentPane().add(this, BorderLayout.CENTER);

			// Location and size are restored before the frame is shown; componentMoved only saves
			// while the frame is showing, so this restore is not written straight back.
			this.frame.setLocation(ConfigManager.getInstance().getAppLocation());
			this.frame.setSize(ConfigManager.getInstance().getAppSize());

			// Every error fired through DispatcherSupport ends here: it is logged, then shown in a
			// dialog, with a bug-report offer for errors other than IOException.
			DispatcherSupport.getInstance().addErrorListener(
					new ErrorListener() {
						public void handleError(ErrorEvent event) {
							try {
								// The title falls back to "Error" when the event has no message;
								// otherwise the message serves as both the title and the first
								// line of the text.
								String title = "Error";
								StringBuffer buff = new StringBuffer();
								if (event.message != null) {
									buff.append(event.message + "\n");
									title = event.message;
								}
								// Logging happens before any text is appended, so the log gets
								// only the trimmed message plus the throwable, not the bug-report
								// prompt.
								GlopexMain.getInstance().log(
										buff.toString().trim(), event.error);

								JEditorPane textArea = new JEditorPane();
								textArea.setContentType("text/plain");
								textArea.setPreferredSize(new Dimension(300,
										200));
								textArea.setEditable(false);
								// A null error or an IOException takes the plain message branch
								// with no bug-report offer.
								if (event.error != null
										&& !(event.error instanceof IOException)) {
									// Should we ask user if he wants to report
									// a bug
									if (event.error != null)
										buff.append(event.error.toString());
									buff.append("\n"
											+ ConfigManager.getInstance()
													.getString(
															"glopex.gui.askReportBug"));
									textArea.setText(buff.toString());
									// Text over 80 characters goes into the fixed 300x200
									// read-only editor pane; shorter text is passed as the message
									// itself. For example, a 30-character message plus a
									// 60-character exception string selects the editor pane.
									if (buff.length() > 80) {
										if (JOptionPane.showConfirmDialog(
												null,
												textArea, title,
												JOptionPane.YES_NO_OPTION,
												JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
											GlopexMain.reportBug();
										}
									} else if (JOptionPane.showConfirmDialog(
											null,
											buff, title,
											JOptionPane.YES_NO_OPTION,
											JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
										GlopexMain.reportBug();
									}
								} else {
									if (event.error != null)
										buff.append(event.error.toString());
									textArea.setText(buff.toString());
									if (buff.length() > 80) {
										JOptionPane.showMessageDialog(
												null,
												textArea, title,
												JOptionPane.ERROR_MESSAGE);
									} else {
										JOptionPane.showMessageDialog(
												null,
												buff, title,
												JOptionPane.ERROR_MESSAGE);
									}
								}
							} catch (Throwable t) {
								// Failures inside the handler are only printed, never re-fired, so
								// a broken error dialog cannot recurse into this listener.
								t.printStackTrace(System.out);
							}
						}
					});
			// The frame must be visible before showGUI, because its pooled thread polls
			// frame.isShowing() before building the rest of the UI.
			frame.setVisible(true);
			// We show the gui on a separated thread to allow
			// the frame to finish its construction
			showGUI();

			// Upgrade after 100 seconds
			if (ConfigManager.getInstance().isCheckUpgrade())
				(new Thread(new Runnable() {
					public void run() {
						try {
							// Waits 100000 ms on this plain thread, then calls upgrade(false),
							// which adds its own 5-second wait before checking.
							Thread.currentThread().sleep(100000);
						} catch (InterruptedException ie) {
						}
						upgrade(false);
					}
				})).start();
			// Make us the prayers config listener
			DispatcherSupport.getInstance().addPrayersConfigListener(this);

		} catch (LicenseExpireException lee) {
			// Both license exceptions and runtime exceptions pass through unchanged; only other
			// checked throwables are wrapped below.
			throw lee;
		} catch (IllegalLicenseException ile) {
			throw ile;
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable th) {
			th.printStackTrace(System.out);
			// Only the throwable's string reaches the caller; its stack trace survives only in the
			// printout above.
			throw new RuntimeException(th.toString());
		}
	}

	/**
	 * Opens the Salaat window when adhan playback is enabled, or focuses it if it is already open;
	 * otherwise closes any open one, and its closed-listener then clears the field.
	 */
	public void prayersConfigChanged(final PrayersConfigEvent pce) {
		if (ConfigManager.getInstance().isPlayAdhan()) {
			createSalatFrame();
		} else if (salatFrame != null) {
			salatFrame.close();
		}
	}

	/**
	 * A non-interactive call does nothing unless the license manager allows sending registration.
	 * Non-interactive calls wait 5 seconds on the calling thread first. The dialog step in
	 * _upgrade runs directly when already on the EDT, otherwise it is queued with invokeLater.
	 */
	public void upgrade(final boolean interactive) {
		if (interactive
				|| LicenseManager.getInstance().canSendRegistration()) {
			if (SwingUtilities.isEventDispatchThread()) {
				try {
					try {
						if (!interactive)
							Thread.currentThread().sleep(5000);
					} catch (InterruptedException ie) {
					}
					_upgrade(interactive);
				} catch (Throwable t) {
					// ignore if it fails
					t.printStackTrace();
				}
			} else {
				try {
					if (!interactive) {
						// Off the EDT, this check only runs the availability query early on the
						// background thread; its result and any failure are discarded, and
						// _upgrade checks again on the EDT.
						Thread.currentThread().sleep(5000);
						getUpgrader().upgradeAvailable();
					}
				} catch (Throwable ie) {
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							_upgrade(interactive);
						} catch (Throwable t) {
							// ignore if it fails
							t.printStackTrace();
						}
					}

				});
			}
		}
	}

	/**
	 * The availability check short-circuits, so a JNLP launch never queries the upgrader and is
	 * always treated as having no upgrade. An interactive caller gets an information dialog and a
	 * background caller only a debug log. Any failure, including during download or restart, is
	 * fired as an error event and shown by the constructor's listener.
	 */
	protected void _upgrade(boolean interactive) {
		try {
			if (LicenseManager.isJnlpEnabled() || !getUpgrader().upgradeAvailable()) {
				if (interactive) {
					JOptionPane
							.showMessageDialog(
									null,
									ConfigManager
											.getInstance()
											.messageFormatWithKey(
													"glopex.gui.upgrade_notavailable",
													new Object[] { ApplicationI.APP_NAME,
															ApplicationI.APP_VERSION }),
									ConfigManager
											.getInstance()
											.messageFormatWithKey(
													"glopex.gui.upgrade_plexglobe",
													new Object[] { ApplicationI.APP_NAME,
															ApplicationI.APP_VERSION }),
									JOptionPane.INFORMATION_MESSAGE);
				} else {
					GlopexMain.getInstance().debug(
							"GlopexDesktop didn't find any upgrade");
				}
			} else {
				// Need to ask if user want us to download delta from server
				Object[] options = {
						ConfigManager.getInstance().getString(
								"glopex.gui.upgrade_now"),
						ConfigManager.getInstance().getString(
								"glopex.gui.no_thanks")};

				String upgradeTitle = "Check Upgrade at startup";
				// The checkbox writes the startup-check preference the moment it is toggled,
				// whether or not the user then accepts the upgrade.
				final JCheckBox upgradeCB = new JCheckBox(upgradeTitle);
				upgradeCB.setSelected(ConfigManager.getInstance()
						.isCheckUpgrade());
				upgradeCB.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						ConfigManager.getInstance().setCheckUpgrade(
								upgradeCB.isSelected());
					}
				});
				String answer = (String) JOptionPane
						.showInputDialog(
								this,
								new Object[] {
										ConfigManager
												.getInstance()
												.messageFormatWithKey(
														"glopex.gui.upgrade_available",
														new Object[] {
																ApplicationI.APP_NAME,
																ApplicationI.APP_VERSION }),
										upgradeCB},
								ConfigManager
										.getInstance()
										.messageFormatWithKey(
												"glopex.gui.upgrade_plexglobe",
												new Object[] { ApplicationI.APP_NAME,
														ApplicationI.APP_VERSION }),
								JOptionPane.QUESTION_MESSAGE, null, options,
								options[0]);

				// If yes then download and install the update
				if (answer == options[0]) {
					// showInputDialog returns the chosen option object itself, so an identity
					// comparison with options[0] works; dismissing the dialog yields null and
					// skips the upgrade.
					getUpgrader().upgrade();
					// Restart GLOPEX
					if (JOptionPane
							.showConfirmDialog(
									frame,
									ConfigManager
											.getInstance()
											.getString(
													"glopex.gui.upgradesucceeded"),
									ConfigManager
											.getInstance()
											.messageFormatWithKey(
													"glopex.gui.upgrade_plexglobe",
													new Object[] { ApplicationI.APP_NAME,
															ApplicationI.APP_VERSION }),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
						// Restart only happens after a successful download and the user's
						// confirmation; declining leaves the downloaded upgrade pending.
						restart();
					}
				}

			}
		} catch (Throwable e) {
			// Routed to the error dialog listener, which logs it and, for errors other than
			// IOException, offers a bug report.
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to upgrade", e);
		}
	}

	/**
	 * Returns false when os.name is absent; the match is a case-sensitive prefix test against
	 * WIN_ID.
	 */
	public static boolean isWindowsPlatform() {
		String osName = System.getProperty("os.name");
		if (osName != null && osName.startsWith(WIN_ID))
			return true;
		return false;
	}

	protected void restart() throws IOException {
		// The upgrader's rename step runs before termination; if it throws IOException,
		// GlopexMain.terminate is never reached.
		getUpgrader().rename();
		GlopexMain.terminate(true);
	}

	/**
	 * Deferred to the EDT because prayersConfigChanged and _showGUI may call it from any thread.
	 */
	public void createSalatFrame() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_createSalatFrame();
			}
		});
	}

	/**
	 * Focuses an existing window. Without a usable default location (lookup failure, null, or
	 * isNull) it silently creates nothing. The frame is added straight to the desktop at index 0,
	 * so it is neither cascaded nor tracked in iframes.
	 */
	private void _createSalatFrame() {
		if (salatFrame != null) {
			salatFrame.requestFocus();
			return;
		}
		Location location = null;
		try {
			location = GlopexMain.getInstance().getFavoriteLocations()
					.getDefaultLocation();
		} catch (Exception e) {
		}
		if (location == null || location.isNull()) {
			return;
		}

		salatFrame = new SalaatFrame(location);

		InternalFrameListener ifl = new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent ie) {
			}

			public void internalFrameClosed(InternalFrameEvent ie) {
				salatFrame = null;
			}

			public void internalFrameClosing(InternalFrameEvent ie) {
			}

			public void internalFrameDeactivated(InternalFrameEvent ie) {
			}

			public void internalFrameDeiconified(InternalFrameEvent ie) {
			}

			public void internalFrameIconified(InternalFrameEvent ie) {
			}

			public void internalFrameOpened(InternalFrameEvent ie) {
			}
		};
		salatFrame.addInternalFrameListener(ifl);
		salatFrame.refit(screenSize);
		desktop.add(salatFrame, 0);
	}

	/**
	 * Runs on the caller's thread, unlike createSalatFrame; the closed-listener clears the field,
	 * so the next call builds a new console.
	 */
	public void createConsoleFrame() {
		if (consoleFrame != null) {
			consoleFrame.requestFocus();
			return;
		}
		consoleFrame = new ConsoleFrame();

		InternalFrameListener ifl = new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent ie) {
			}

			public void internalFrameClosed(InternalFrameEvent ie) {
				consoleFrame = null;
			}

			public void internalFrameClosing(InternalFrameEvent ie) {
			}

			public void internalFrameDeactivated(InternalFrameEvent ie) {
			}

			public void internalFrameDeiconified(InternalFrameEvent ie) {
			}

			public void internalFrameIconified(InternalFrameEvent ie) {
			}

			public void internalFrameOpened(InternalFrameEvent ie) {
			}
		};
		consoleFrame.addInternalFrameListener(ifl);
		addInternalFrame(consoleFrame);
	}

	/**
	 * Same open-once rule as the console: while the field is set, later calls only request focus.
	 */
	public void createStopWatch() {
		if (stopwatchFrame != null) {
			stopwatchFrame.requestFocus();
			return;
		}
		stopwatchFrame = new StopWatch();
		InternalFrameListener ifl = new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent ie) {
			}

			public void internalFrameClosed(InternalFrameEvent ie) {
				stopwatchFrame = null;
			}

			public void internalFrameClosing(InternalFrameEvent ie) {
			}

			public void internalFrameDeactivated(InternalFrameEvent ie) {
			}

			public void internalFrameDeiconified(InternalFrameEvent ie) {
			}

			public void internalFrameIconified(InternalFrameEvent ie) {
			}

			public void internalFrameOpened(InternalFrameEvent ie) {
			}
		};
		stopwatchFrame.addInternalFrameListener(ifl);
		addInternalFrame(stopwatchFrame);
	}

	/**
	 * Location lookup failures propagate to the caller; if construction throws, the field stays
	 * null and a later call tries again.
	 */
	public void createCalendarFrame() throws Exception {
		if (calendarFrame != null) {
			calendarFrame.requestFocus();
			return;
		}

		calendarFrame = new CalendarFrame(GlopexMain.getInstance()
				.getFavoriteLocations().getDefaultLocation());

		InternalFrameListener ifl = new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent ie) {
			}

			public void internalFrameClosed(InternalFrameEvent ie) {
				calendarFrame = null;
			}

			public void internalFrameClosing(InternalFrameEvent ie) {
			}

			public void internalFrameDeactivated(InternalFrameEvent ie) {
			}

			public void internalFrameDeiconified(InternalFrameEvent ie) {
			}

			public void internalFrameIconified(InternalFrameEvent ie) {
			}

			public void internalFrameOpened(InternalFrameEvent ie) {
			}
		};
		calendarFrame.addInternalFrameListener(ifl);
		addInternalFrame(calendarFrame);
	}

	/**
	 * An already open ticker is neither focused nor duplicated. The ticker is sized from the
	 * startup screen size and placed directly at desktop index 0, bypassing addInternalFrame.
	 * Construction and placement failures are only printed.
	 */
	public void createTickerFrame() {
		if (ticker != null)
			return;

		InternalFrameListener ifl = new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent ie) {
			}

			public void internalFrameClosed(InternalFrameEvent ie) {
				ticker = null;
			}

			public void internalFrameClosing(InternalFrameEvent ie) {
			}

			public void internalFrameDeactivated(InternalFrameEvent ie) {
			}

			public void internalFrameDeiconified(InternalFrameEvent ie) {
			}

			public void internalFrameIconified(InternalFrameEvent ie) {
			}

			public void internalFrameOpened(InternalFrameEvent ie) {
			}
		};
		try {
			ticker = new TickerFrame();
			ticker.refit(screenSize);
			desktop.add(ticker, 0);
			// Invokes the desktop pane's resize handling with no event once the ticker is in
			// place.
			desktop.componentResized(null);
			ticker.addInternalFrameListener(ifl);
		} catch (Throwable th) {
			th.printStackTrace(System.out);
		}
	}

	/**
	 * Shows the bundled license text in an HtmlViewer titled by a localized string; if the
	 * resource is missing or unreadable, the viewer still opens, just empty.
	 */
	public void createLicenseFrame() {
		// Check first to see if is already open.
		if (licenseFrame != null) {
			licenseFrame.requestFocus();
			return;
		}

		licenseFrame = new HtmlViewer(ConfigManager.getInstance().getString(
				"glopex.gui.license"));

		InputStream licenseStream = getClass().getResourceAsStream(
				"/resources/PlexIpLoc/LICENSE");
		if (licenseStream != null) {
			try {
				licenseFrame
						.getViewerPane()
						.read(licenseStream,
								ConfigManager.getInstance().getString(
										"glopex.gui.license"));
			} catch (Exception e) {
			}
		}

		InternalFrameListener ifl = new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent ie) {
			}

			public void internalFrameClosed(InternalFrameEvent ie) {
				licenseFrame = null;
			}

			public void internalFrameClosing(InternalFrameEvent ie) {
			}

			public void internalFrameDeactivated(InternalFrameEvent ie) {
			}

			public void internalFrameDeiconified(InternalFrameEvent ie) {
			}

			public void internalFrameIconified(InternalFrameEvent ie) {
			}

			public void internalFrameOpened(InternalFrameEvent ie) {
			}
		};
		licenseFrame.addInternalFrameListener(ifl);
		addInternalFrame(licenseFrame);
	}

	public void createMapFrame() {
		try {
			// Attempts the external browser on every call, even when the internal map window is
			// already open and only gets focus.
			ConfigManager.getInstance().showDocument(GlopexDesktop.MAP_URL);
		} catch (Throwable e) {
			// ignore failure if it fails
		}
		// Check first to see if is already open.
		if (mapFrame != null) {
			mapFrame.requestFocus();
			return;
		}

		mapFrame = new HtmlViewer(ConfigManager.getInstance().getString(
				"glopex.gui.worldmap"));

		if (getClass().getResourceAsStream("/resources/PlexIpLoc/LICENSE") != null) {
			try {
				mapFrame.setPage(GlopexDesktop.MAP_URL);
			} catch (Exception e) {
				// A page-load failure is reported through the error dialog, but the empty viewer
				// is still added to the desktop.
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to show MAP URL", e);
			}
		}

		InternalFrameListener ifl = new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent ie) {
			}

			public void internalFrameClosed(InternalFrameEvent ie) {
				mapFrame = null;
			}

			public void internalFrameClosing(InternalFrameEvent ie) {
			}

			public void internalFrameDeactivated(InternalFrameEvent ie) {
			}

			public void internalFrameDeiconified(InternalFrameEvent ie) {
			}

			public void internalFrameIconified(InternalFrameEvent ie) {
			}

			public void internalFrameOpened(InternalFrameEvent ie) {
			}
		};
		mapFrame.addInternalFrameListener(ifl);
		addInternalFrame(mapFrame);
	}

	/**
	 * When a time table exists, locations are added as rows in it and no clock window is created.
	 * Otherwise each call opens a clock for the location passed in, so startup opens one clock per
	 * favourite.
	 */
	public void addClock(Location location) {
		try {
			// The time table exists only if table clock mode was configured when _showGUI ran; a
			// null location then just brings the table to the front.
			if (timetable != null) {
				if (location != null) {
					timetable.add(location);
				}
				timetable.requestFocus();
			} else if (ConfigManager.getInstance().isClockModeAnalog()) {
				addInternalFrame(new AnalogClock(location, true));
			} else {
				addInternalFrame(new DigitalClock(location));
			}
		} catch (Exception e) {
			// Clock construction failures are printed and swallowed, so one bad favourite does not
			// stop _showGUI from adding the rest.
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Synchronized on this desktop, which also guards the cascade counters and the iframes list. A
	 * frame already tracked (by equals) is ignored, so re-adding an open frame neither moves nor
	 * duplicates it.
	 */
	public synchronized void addInternalFrame(final JInternalFrame jif) {
		if (iframes.indexOf(jif) != -1)
			return;
		// Cascade new clocks across the desktop, wrapping near its edges
		if (jif instanceof DigitalClock || jif instanceof AnalogClock) {
			final Dimension dim = desktop.getSize();
			// Wraps at 80% of the current desktop size. On a 1000x800 desktop clocks go to (0,0),
			// (20,30), (40,60), and so on; the 23rd clock finds y at 660, above 640, so y restarts
			// at 0 while x continues at 440. A zero-size desktop resets both counters on every
			// call after the first, so each clock lands at (0,0).
			if (lastClockX > dim.width * 4 / 5)
				lastClockX = 0;
			if (lastClockY > dim.height * 4 / 5)
				lastClockY = 0;
			jif.setLocation(lastClockX, lastClockY);
			lastClockX += 20;
			lastClockY += 30;
		}
		desktop.add(jif, 0);

		iframes.add(jif);
		jif.addInternalFrameListener(new InternalFrameListener() {
			public void internalFrameOpened(InternalFrameEvent e) {
			}

			public void internalFrameClosing(InternalFrameEvent e) {
			}

			// Dropping the frame on close lets the same instance be added again later without the
			// duplicate check rejecting it.
			public void internalFrameClosed(InternalFrameEvent e) {
				int index = iframes.indexOf(jif);
				if (index != -1)
					iframes.remove(index);
			}

			public void internalFrameIconified(InternalFrameEvent e) {
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
			}

			public void internalFrameActivated(InternalFrameEvent e) {
			}

			public void internalFrameDeactivated(InternalFrameEvent e) {
			}
		});
	}

	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Hands out the live list, so callers see additions and removals as frames open and close.
	 */
	public ArrayList getIframes() {
		return iframes;
	}

	public Frame getFrame() {
		return frame;
	}

	public void componentHidden(ComponentEvent ce) {
	}

	/**
	 * Only saved while the frame is showing, so positioning done during construction is not
	 * persisted.
	 */
	public void componentMoved(ComponentEvent ce) {
		if (this.frame != null && this.frame.isShowing())
			ConfigManager.getInstance().setAppLocation(
					ce.getComponent().getLocationOnScreen());
	}

	/**
	 * A null event is tolerated and changes nothing.
	 */
	public void componentResized(ComponentEvent ce) {
		if (ce != null && this.frame != null && this.frame.isShowing())
			ConfigManager.getInstance().setAppSize(ce.getComponent().getSize());
	}

	public void componentShown(ComponentEvent ce) {
	}

	/**
	 * Sized from the desktop's current size rather than screenSize; it is called from _showGUI
	 * after the frame is showing.
	 */
	private void createStatusFrame() {
		statusFrame = new StatusBar();
		statusFrame.refit(desktop.getSize());
		desktop.add(statusFrame, 0);
	}

	/**
	 * The synchronized block covers only handing the task to the pool. The pooled thread polls
	 * every 300 ms until the frame is showing, then queues _showGUI on the EDT.
	 */
	private synchronized void showGUI() {
		// Wait until the frame is showing, then build the rest on the EDT
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				while (!frame.isShowing()) {
					try {
						Thread.currentThread().sleep(300);
					} catch (InterruptedException inte) {
					}
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_showGUI();
					}
				});
			}
		});
	}

	/**
	 * Startup order matters: lock screen, Nagware reminder, Salaat window, status bar, then the
	 * time table before the favourite clocks so addClock routes into it. The registration prompt,
	 * default-location wizard, tips and background image follow. Any throwable aborts the
	 * remaining steps and is only printed.
	 */
	private synchronized void _showGUI() {
		try {
			if (ConfigManager.getInstance().isPasswordProtect()) {
				// Lets create a lock screen
				LockScreen.lock(3, true);
			}

			String nagwareTitle = ConfigManager.getInstance().getString(
					"glopex.gui.nagwareTitle");
			String nagwareMsg = ConfigManager.getInstance()
					.messageFormatWithKey(
							"glopex.gui.nagwareMessage",
							new Object[] {
									LicenseManager.getInstance().getUser()
											.getName(),
									new Date(LicenseManager.getInstance()
											.getLicense().getInstallDate()),
									new Date(LicenseManager.getInstance()
											.getLicense().getExpireTime())});
			// Nagware
			if (!ConfigManager.getInstance().isPlayAdhan()
					&& LicenseManager.isDemoLicense()) {
				// The reminder is created only for a demo license outside adhan mode, with a
				// 20-minute interval; its callback re-checks the license each time, so registering
				// mid-session can stop it.
				nagware = new Nagware(
						frame,
						nagwareTitle,
						nagwareMsg,
						"http://www.vendor.example/software/product",
						20 * 60000, /* Milliseconds 20 min */
						new Nagware.DemoLicenseCallback() {
							public boolean isDemoLicense() {
								return LicenseManager.isDemoLicense();
							}
						});
			}
			// Open the Salah Frame if necessary
			if (ConfigManager.getInstance().isPlayAdhan()) {
				createSalatFrame();
			}

			createStatusFrame();
			if (ConfigManager.getInstance().isClockModeTable()) {
				timetable = new TimeFrame();
				timetable.refit(screenSize);
				desktop.add(timetable, 0);
			}
			{
				// One addClock call per favourite, either as a row in the time table or as a
				// separate cascaded clock window.
				Location[] favs = GlopexMain.getInstance().getFavoriteLocations()
						.getAll();
				for (int i = 0; i < favs.length; i++) {
					addClock(favs[i]);
				}
			}

			// Registration.
			try {
				// The registration dialog appears when either the user name or the email is empty;
				// failures here are printed and startup continues.
				User user = (User) LicenseManager.getInstance().getUser();
				if (user.getName() == null || user.getName().length() == 0
						|| user.getEmail() == null
						|| user.getEmail().length() == 0) {
					new Registration().showDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Location loc = GlopexMain.getInstance().getFavoriteLocations()
					.getDefaultLocation();
			// The wizard runs when the default location is missing, null-valued, or lacks latitude
			// or longitude, and its result becomes the new default.
			if (loc == null || loc.isNull() || !loc.hasLatitude() || !loc.hasLongitude()) {
				String defaultLocDesc = ConfigManager.getInstance().getString(
						"glopex.gui.defaultlocDesc");
				Location location = new LocationWizard(null, true, true)
						.showDialog(defaultLocDesc, true);
				GlopexMain.getInstance().getFavoriteLocations()
						.setDefaultLocation(location);
			}

			if (ConfigManager.getInstance().showTips())
				new TipsDialog();
			if (ConfigManager.getInstance().isPlayAdhan()) {
				JLabel desktopIcon = new JLabel("",
						new ImageIcon(
								GlopexDesktop.this
										.getClass()
										.getResource("/resources/images/kabah008.jpg")),
						SwingConstants.CENTER);
				desktopIcon.setVerticalAlignment(SwingConstants.CENTER);
				desktopIcon.setHorizontalAlignment(SwingConstants.CENTER);
				desktopIcon.setBounds(0, 0, screenSize.width, screenSize.height);
				// Placed at layer Integer.MIN_VALUE so the image sits below every internal frame
				// and fills the startup screen size.
				desktop.add(desktopIcon, new Integer(Integer.MIN_VALUE));
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	// Tile window arrangement
	public void tile() {
		// Delegates layout to the desktop pane.
		desktop.tile();
	}

	// Cascade window arrangement
	public void cascade() {
		// Delegates layout to the desktop pane.
		desktop.cascade();
	}

	/**
	 * Synchronized because both the background upgrade thread and the EDT reach it; if the
	 * constructor throws, the field stays null and the next call retries.
	 */
	public synchronized Upgrader getUpgrader() throws MalformedURLException,
			IOException {
		if (upgrader == null)
			upgrader = new Upgrader();
		return upgrader;
	}

	private static java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
	private static java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();

	/**
	 * Set only in _showGUI when table clock mode is configured; once set, addClock routes every
	 * location into it.
	 */
	private TimeFrame timetable;

	/**
	 * Non-null from a successful construction in createTickerFrame until the ticker's
	 * closed-listener clears it.
	 */
	private TickerFrame ticker;
}
