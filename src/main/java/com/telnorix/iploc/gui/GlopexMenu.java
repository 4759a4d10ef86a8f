/*
 * Builds the application's menu bar. The constructor adds seven top-level menus, each a nested
 * class whose constructor fills in its items, mostly action objects split into groups by
 * separators. The locale and windows menus extend DynamicMenu and build their entries in
 * populateMenu rather than in the constructor. ConfigManager is the shared state: it supplies
 * labels and mnemonics by key, and the theme, look-and-feel, locale and password items read a
 * saved value to pick their initial selection and write the new value back when chosen. In the
 * View menu, ThemesMenu is built first and handed to an LnFUpdater, which the look-and-feel items
 * call with the chosen class name.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.DynamicMenu;
import com.telnorix.gui.GenericMenu;
import com.telnorix.gui.themes.AquaTheme;
import com.telnorix.gui.themes.CharcoalTheme;
import com.telnorix.gui.themes.ContrastTheme;
import com.telnorix.gui.themes.EmeraldTheme;
import com.telnorix.gui.themes.RubyTheme;
import com.telnorix.gui.util.SwingUtil;
import com.telnorix.iploc.ApplicationI;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.gui.actions.AboutAction;
import com.telnorix.iploc.gui.actions.AirportDistanceAction;
import com.telnorix.iploc.gui.actions.AlarmAction;
import com.telnorix.iploc.gui.actions.AppointmentAction;
import com.telnorix.iploc.gui.actions.AstroAction;
import com.telnorix.iploc.gui.actions.BuyAction;
import com.telnorix.iploc.gui.actions.CalendarAction;
import com.telnorix.iploc.gui.actions.ConsoleAction;
import com.telnorix.iploc.gui.actions.CountryInfoAction;
import com.telnorix.iploc.gui.actions.DateCalcAction;
import com.telnorix.iploc.gui.actions.DefaultLocationAction;
import com.telnorix.iploc.gui.actions.DirectionAction;
import com.telnorix.iploc.gui.actions.ExitAction;
import com.telnorix.iploc.gui.actions.FavoriteLocationAction;
import com.telnorix.iploc.gui.actions.ForexAction;
import com.telnorix.iploc.gui.actions.KaabaFinderAction;
import com.telnorix.iploc.gui.actions.LdapSearchAction;
import com.telnorix.iploc.gui.actions.LicenseAction;
import com.telnorix.iploc.gui.actions.LicensePropertiesAction;
import com.telnorix.iploc.gui.actions.MapAction;
import com.telnorix.iploc.gui.actions.MetricAction;
import com.telnorix.iploc.gui.actions.NewAlarmAction;
import com.telnorix.iploc.gui.actions.NtpAction;
import com.telnorix.iploc.gui.actions.PrayersAction;
import com.telnorix.iploc.gui.actions.PrayersConfigAction;
import com.telnorix.iploc.gui.actions.PreferencesAction;
import com.telnorix.iploc.gui.actions.PropertiesAction;
import com.telnorix.iploc.gui.actions.RegistrationAction;
import com.telnorix.iploc.gui.actions.ReportBugAction;
import com.telnorix.iploc.gui.actions.ShadowAction;
import com.telnorix.iploc.gui.actions.StocksAction;
import com.telnorix.iploc.gui.actions.StopWatchAction;
import com.telnorix.iploc.gui.actions.TickerAction;
import com.telnorix.iploc.gui.actions.TipsAction;
import com.telnorix.iploc.gui.actions.TranslateAction;
import com.telnorix.iploc.gui.actions.UpgradeAction;
import com.telnorix.iploc.gui.actions.UsenetSearchAction;
import com.telnorix.iploc.gui.actions.WeatherAction;
import com.telnorix.iploc.gui.actions.WorldTimeByLocationAction;
import com.telnorix.iploc.gui.actions.WorldTimeByTimeZoneAction;
import com.telnorix.iploc.gui.actions.YahooSearchAction;
import com.telnorix.iploc.license.LicenseManager;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Menu bar whose submenus are all static nested classes, so each one can be built without a bar
 * instance and can be nested in another menu, as EncodingMenu and MuslimsMenu are.
 */
public class GlopexMenu extends JMenuBar {

	static class TimeMenu extends GenericMenu {
        static class WorldTimeMenu extends GenericMenu {
            WorldTimeMenu() {
                // Label and mnemonic come from configuration keys. Every menu here does this
                // except EncodingMenu, which hard-codes its text and 'L'.
                super(ConfigManager.getInstance().getString("glopex.gui.worldTime"));
                setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.worldTimeMnemonic"));
				add(new WorldTimeByTimeZoneAction());
				add(new WorldTimeByLocationAction());
			}
		}

        TimeMenu() {
            super(ConfigManager.getInstance().getString("glopex.gui.time"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.timeMnemonic"));
			add(new WorldTimeMenu());
			add(new StopWatchAction());
			addSeparator();
			add(new CalendarAction());
			addSeparator();
			add(new DateCalcAction());
			add(new NtpAction());
			addSeparator();
			add(new ExitAction());
		}
	}

	/**
	 * Puts the locale submenu between the appointment and alarm items and the search items.
	 * Because EncodingMenu is dynamic, its entries are built in its own populateMenu and not here.
	 */
	static class EditMenu extends GenericMenu {
		EditMenu() {
            super(ConfigManager.getInstance().getString("glopex.gui.edit"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.editMnemonic"));
            add(new AppointmentAction());
	        add(new AlarmAction());
            add(new NewAlarmAction());
	        addSeparator();
			add(new EncodingMenu());
			addSeparator();
			add(new LdapSearchAction());
            add(new YahooSearchAction());
			add(new UsenetSearchAction());
        }
    }

	static class CalendarMenu extends GenericMenu {
		CalendarMenu() {
            super(ConfigManager.getInstance().getString("glopex.gui.calendar"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.calendarMnemonic"));
            add(new CalendarAction());
       }
	}
	
	static class ViewMenu extends GenericMenu {
		static class ThemesMenu extends GenericMenu {
			/**
			 * Radio item that installs a Metal colour theme. Subclasses pass a different theme and
			 * label, then overwrite the action command, tooltip and mnemonic that this constructor
			 * set from the default-theme keys.
			 */
			static class DefaultThemeMenu extends JRadioButtonMenuItem
					implements ActionListener {
				/**
				 * Fixed per item at construction and installed by actionPerformed.
				 */
				protected DefaultMetalTheme theme;

				DefaultThemeMenu(DefaultMetalTheme theme, 
						final String text) {
					super(text);
					this.theme = theme;
					setActionCommand("defaultTheme");
					setToolTipText(ConfigManager.getInstance().getString(
							"glopex.gui.defaultThemeDesc"));
					setMnemonic(ConfigManager.getInstance().getChar(
							"glopex.gui.defaultThemeMnemonic"));
					addActionListener(this);
				}
				
				DefaultThemeMenu() {
					this(new DefaultMetalTheme(), 
							ConfigManager.getInstance().getString(
							"glopex.gui.defaultTheme"));
				}

				/**
				 * Does nothing unless the saved look and feel is exactly Metal's class name, since
				 * a Metal theme only affects Metal. In that case it installs the theme, saves this
				 * item's class name as the theme, and reinstalls Metal. The event argument is
				 * never read.
				 */
				public void actionPerformed(ActionEvent e) {
					String lnf = ConfigManager.getInstance().getLnf();
					if (lnf != null
							&& lnf
									.equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
						MetalLookAndFeel.setCurrentTheme(theme);
						// The stored value is the binary class name, for example one ending in
						// ViewMenu$ThemesMenu$AquaThemeMenu. ThemesMenu compares it with
						// getClass().getName() at startup, so renaming or moving these classes
						// loses the saved selection.
						ConfigManager.getInstance().setTheme(
                                this.getClass().getName());
						// Any failure while refreshing the frame is dropped, so it never leaves
						// the listener. The theme has already been set and saved by this point.
						// Metal reads the theme's colours only when it is installed.
						try {
							javax.swing.UIManager.setLookAndFeel(new MetalLookAndFeel());
							SwingUtilities.updateComponentTreeUI(GlopexMain
									.getInstance().getFrame());
						} catch(Throwable t) {
						}
					}
				}
			}

            /**
             * Each theme subclass below follows the same pattern: it passes its theme and label
             * key, then replaces the three default-theme settings with its own keys.
             */
            static class AquaThemeMenu extends DefaultThemeMenu {
				AquaThemeMenu() {
					super(new AquaTheme(), ConfigManager.getInstance()
							.getString("glopex.gui.aquaTheme"));
					setActionCommand("aquaTheme");
					setToolTipText(ConfigManager.getInstance().getString(
                            "glopex.gui.aquaThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "glopex.gui.aquaThemeMnemonic"));
				}
			}

            static class CharcoalThemeMenu extends DefaultThemeMenu {
				CharcoalThemeMenu() {
					super(new CharcoalTheme(), ConfigManager.getInstance()
							.getString("glopex.gui.charcoalTheme"));
					setActionCommand("charcoalTheme");
					setToolTipText(ConfigManager.getInstance().getString(
                            "glopex.gui.charcoalThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "glopex.gui.charcoalThemeMnemonic"));
				}
			}

            static class ContrastThemeMenu extends DefaultThemeMenu {
				ContrastThemeMenu() {
					super(new ContrastTheme(), ConfigManager.getInstance()
							.getString("glopex.gui.contrastTheme"));
					setActionCommand("contrastTheme");
					setToolTipText(ConfigManager.getInstance().getString(
                            "glopex.gui.contrastThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "glopex.gui.contrastThemeMnemonic"));
				}
			}

            static class EmeraldThemeMenu extends DefaultThemeMenu {
				EmeraldThemeMenu() {
					super(new EmeraldTheme(), ConfigManager.getInstance()
							.getString("glopex.gui.emeraldTheme"));
					setActionCommand("emeraldTheme");
					setToolTipText(ConfigManager.getInstance().getString(
                            "glopex.gui.emeraldThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "glopex.gui.emeraldThemeMnemonic"));
				}
			}

            static class RubyThemeMenu extends DefaultThemeMenu {
				RubyThemeMenu() {
					super(new RubyTheme(), ConfigManager.getInstance()
							.getString("glopex.gui.rubyTheme"));
					setActionCommand("rubyTheme");
					setToolTipText(ConfigManager.getInstance().getString(
                            "glopex.gui.rubyThemeDesc"));
                    setMnemonic(ConfigManager.getInstance().getChar(
                            "glopex.gui.rubyThemeMnemonic"));
				}
			}
			/**
			 * Adds all six theme items to one ButtonGroup so that only one shows as selected. It
			 * then selects the item whose class name equals the saved theme. A null, empty or
			 * unmatched saved name falls back to DefaultThemeMenu; for example, a name left from a
			 * class that no longer exists selects and applies the default theme.
			 */
			ThemesMenu() {
				super(ConfigManager.getInstance().getString("glopex.gui.themes"));
				String themeClassName = null;
				
				final ButtonGroup group = new ButtonGroup();
				final DefaultThemeMenu defaultThemeMenu = new DefaultThemeMenu();				
				final DefaultThemeMenu aquaThemeMenu = new AquaThemeMenu();
				final DefaultThemeMenu charcoalThemeMenu = new CharcoalThemeMenu();
				final DefaultThemeMenu contrastThemeMenu = new ContrastThemeMenu();
				final DefaultThemeMenu emeraldThemeMenu = new EmeraldThemeMenu();
				final DefaultThemeMenu rubyThemeMenu = new RubyThemeMenu();
                add(defaultThemeMenu);
				add(aquaThemeMenu);
				add(charcoalThemeMenu);
				add(contrastThemeMenu);
				add(emeraldThemeMenu);
				add(rubyThemeMenu);
				group.add(defaultThemeMenu);
				group.add(aquaThemeMenu);
				group.add(charcoalThemeMenu);
				group.add(contrastThemeMenu);
				group.add(emeraldThemeMenu);
				group.add(rubyThemeMenu);
				// Read only after every item exists, because the comparison uses each item's
				// runtime class name.
				themeClassName = ConfigManager.getInstance().getTheme();
				if (themeClassName != null && themeClassName.length() != 0) {
					if (themeClassName.equals(defaultThemeMenu.getClass().getName())) {
						defaultThemeMenu.setSelected(true);
						// The theme is applied on the event thread, after the constructor, not
						// inline. actionPerformed ignores its event, so passing null is allowed.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								defaultThemeMenu.actionPerformed(null);
							}
						});
					} else if (themeClassName.equals(aquaThemeMenu.getClass().getName())) {
						aquaThemeMenu.setSelected(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								aquaThemeMenu.actionPerformed(null);
							}
						});
					} else if (themeClassName.equals(charcoalThemeMenu.getClass().getName())) {
						charcoalThemeMenu.setSelected(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								charcoalThemeMenu.actionPerformed(null);
							}
						});
					} else if (themeClassName.equals(contrastThemeMenu.getClass().getName())) {
						contrastThemeMenu.setSelected(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								contrastThemeMenu.actionPerformed(null);
							}
						});
					} else if (themeClassName.equals(emeraldThemeMenu.getClass().getName())) {
						emeraldThemeMenu.setSelected(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								emeraldThemeMenu.actionPerformed(null);
							}
						});
					} else if (themeClassName.equals(rubyThemeMenu.getClass().getName())) {
						rubyThemeMenu.setSelected(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								rubyThemeMenu.actionPerformed(null);
							}
						});
					} else {
						defaultThemeMenu.setSelected(true);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								defaultThemeMenu.actionPerformed(null);
							}
						});
					}
				} else {
					defaultThemeMenu.setSelected(true);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							defaultThemeMenu.actionPerformed(null);
						}
					});
				}					
			}
		}
		
		/**
		 * Offers only the look and feels that SwingUtil reports as available, each as a radio item
		 * in one group. Unlike ThemesMenu, the constructor applies the saved choice inline while
		 * it builds the items, not through invokeLater.
		 */
		static class LookNFeelMenu extends GenericMenu {
			static class DefaultLnFMenu extends JRadioButtonMenuItem
					implements ActionListener {
				/**
				 * Fully qualified look-and-feel class name. It is passed to the updater and saved
				 * to configuration.
				 */
				protected String lnf;

				protected LnFUpdater updater;

				/**
				 * text, toolTip and mnemonic are configuration keys resolved here, while lnf and
				 * actionCommand are used verbatim.
				 */
				DefaultLnFMenu(LnFUpdater updater, String lnf, 
					String actionCommand, String text, String toolTip, String mnemonic) {
					super(ConfigManager.getInstance().getString(text));
					this.updater = updater;
					this.lnf = lnf;
					setActionCommand(actionCommand);
					setToolTipText(ConfigManager.getInstance().getString(
							toolTip));
					setMnemonic(ConfigManager.getInstance().getChar(
							mnemonic));
					addActionListener(this);
				}

				/**
				 * Applies the look and feel through the shared updater first and then saves the
				 * name. The constructor calls this with a null event at startup, which is allowed
				 * because the event is never read.
				 */
				public void actionPerformed(ActionEvent e) {
				    this.updater.update(lnf);
					ConfigManager.getInstance().setLnf(lnf);
				}
			}

			static class MetalLnFMenu extends DefaultLnFMenu {
				MetalLnFMenu(LnFUpdater updater) {
					super(updater, 
							"javax.swing.plaf.metal.MetalLookAndFeel", 
							"metalLnF",
							"glopex.gui.metalLnF", 
							"glopex.gui.metalLnFDesc",
							"glopex.gui.metalLnFMnemonic");
				}
			}

			static class MacLnFMenu extends DefaultLnFMenu {
				MacLnFMenu(LnFUpdater updater) {
					super(updater, 
							"com.sun.java.swing.plaf.mac.MacLookAndFeel", 
							"macLnF",
							"glopex.gui.macLnF", 
							"glopex.gui.macLnFDesc",
							"glopex.gui.macLnFMnemonic");
				}
			}

			static class MotifLnFMenu extends DefaultLnFMenu {
				MotifLnFMenu(LnFUpdater updater) {
					super(updater, 
							"com.sun.java.swing.plaf.motif.MotifLookAndFeel", 
							"motifLnF",
							"glopex.gui.motifLnF", 
							"glopex.gui.motifLnFDesc",
							"glopex.gui.motifLnFMnemonic");
				}
			}

			static class WindowsLnFMenu extends DefaultLnFMenu {
				WindowsLnFMenu(LnFUpdater updater) {
					super(updater, 
							"com.sun.java.swing.plaf.windows.WindowsLookAndFeel", 
							"windowsLnF",
							"glopex.gui.windowsLnF", 
							"glopex.gui.windowsLnFDesc",
							"glopex.gui.windowsLnFMnemonic");
				}
			}
			
			LookNFeelMenu(LnFUpdater updater) {
				super(ConfigManager.getInstance().getString("glopex.gui.lnf"));
				// Metal is the fallback when no saved look and feel matches
				DefaultLnFMenu metalMenu = null;
				setMnemonic(ConfigManager.getInstance().getChar(
						"glopex.gui.lnfMnemonic"));
				final ButtonGroup group = new ButtonGroup();
				String lnf = ConfigManager.getInstance().getLnf();
				boolean lnfSet = false;
				if (SwingUtil.isMetalAvailable()) {
					metalMenu = new MetalLnFMenu(updater);
					add(metalMenu);
					group.add(metalMenu);
					if (lnf != null
							&& lnf.equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
						metalMenu.setSelected(true);
						metalMenu.actionPerformed(null);
						lnfSet = true;
					}
				}
				
				if (SwingUtil.isMacAvailable()) {
	                DefaultLnFMenu menu = new MacLnFMenu(updater);
					add(menu);
					group.add(menu);
					if (lnf != null
							&& lnf.equals("com.sun.java.swing.plaf.mac.MacLookAndFeel")) {
						menu.setSelected(true);
						menu.actionPerformed(null);
						lnfSet = true;
					}
				}
				
				if (SwingUtil.isMotifAvailable()) {
	                DefaultLnFMenu menu = new MotifLnFMenu(updater);
					add(menu);
					group.add(menu);
					if (lnf != null
							&& lnf.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
						menu.setSelected(true);
						menu.actionPerformed(null);
						lnfSet = true;
					}
				}
				
				if (SwingUtil.isWindowsAvailable()) {
					DefaultLnFMenu menu = new WindowsLnFMenu(updater);
					add(menu);
					group.add(menu);
					if (lnf != null
							&& lnf.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
						menu.setSelected(true);
						menu.actionPerformed(null);
						lnfSet = true;
					}
				}				
				// Reached when the saved name is null, unknown or not available on this platform.
				// For example, a saved Windows look and feel where isWindowsAvailable is false
				// selects Metal, and actionPerformed then overwrites the saved value with Metal's
				// name. If Metal is also unavailable, nothing is selected or applied.
				if (!lnfSet && metalMenu != null) {
					metalMenu.setSelected(true);
					metalMenu.actionPerformed(null);
				}
					
			}
		}
		
		/**
		 * Build order matters. The updater takes ThemesMenu as its argument, and LookNFeelMenu
		 * calls the updater from its own constructor, so both must exist first. The look-and-feel
		 * submenu is still added above the themes.
		 */
		ViewMenu() {
			super(ConfigManager.getInstance().getString("glopex.gui.view"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.viewMnemonic"));
			ThemesMenu menu = new ThemesMenu();
			LnFUpdater updater = new LnFUpdater(menu);
			add(new LookNFeelMenu(updater)); 
			add(menu);
			addSeparator();
		}
	}

	/**
	 * Locale chooser whose entries are built in populateMenu. The constructor only sets the
	 * hard-coded label, tooltip and mnemonic.
	 */
	static class EncodingMenu extends DynamicMenu {

		/**
		 * Plain item labelled with the locale's country. Its action command joins language and
		 * country with a dot; for example, Locale("en", "US") gives "en.US".
		 */
		static class LocaleMenu extends JMenuItem implements
				ActionListener {
			private Locale locale;

			LocaleMenu(Locale locale) {
				super(locale.getDisplayCountry());
				setToolTipText(locale.getDisplayName());
				setActionCommand(locale.getLanguage() + "."
						+ locale.getCountry());
			}

			public void actionPerformed(ActionEvent e) {
				ConfigManager.getInstance().setLocale(locale);
				GlopexMain.getInstance().debug(
						this.getClass().getName() + " changed locale to "
								+ locale);
			}
		}

        /**
         * Radio variant labelled with the full display name. populateMenu attaches its own
         * listener to each instance.
         */
        static class CommonLocaleMenu extends JRadioButtonMenuItem implements
                ActionListener {
            private Locale locale;

            CommonLocaleMenu(Locale locale) {
                super(locale.getDisplayName());
                setToolTipText(locale.getDisplayName());
                setActionCommand(locale.getLanguage() + "."
                        + locale.getCountry());
            }

            public void actionPerformed(ActionEvent e) {
                ConfigManager.getInstance().setLocale(locale);
                GlopexMain.getInstance().debug(
                        this.getClass().getName() + " changed locale to "
                                + locale);
            }
        }
		EncodingMenu() {
			super("Locale/Language");
			setToolTipText("Locale/Language");
			setMnemonic('L');
		}

		/**
		 * Builds one radio item per locale from CalendarFrame.getG7Locales, puts them all in one
		 * group, and selects the one equal to the configured locale. Each item's anonymous
		 * listener captures its own locale in xloc, since Java does not let an anonymous class
		 * read the changing loop index.
		 */
		protected void populateMenu() {
			GlopexMain.getInstance().debug(
					this.getClass().getName() + " populateMenu()");
            Locale[] locales = CalendarFrame.getG7Locales();
            final ButtonGroup group          = new ButtonGroup();
            Locale locale = ConfigManager.getInstance().getLocale();
            boolean foundDefault = false;
            for(int i = 0; i < locales.length; i++) {
            	final Locale xloc = locales[i];
                JRadioButtonMenuItem item =  new CommonLocaleMenu(locales[i]);
                group.add(item);
                item.addActionListener(new ActionListener() {
				    public void actionPerformed(ActionEvent e) {
    		            ConfigManager.getInstance().setLocale(xloc);
                        GlopexMain.getInstance().debug(
                                getClass().getName() + " changed locale to "
                                        + xloc);
				    }
                });
                add(item);
                if (locales[i].equals(locale)) {
                	foundDefault = true;
                    item.setSelected(true);
                    GlopexMain.getInstance().debug(
                            getClass().getName() + " selecting default menu "
                                    + locale);
                }
            }
            // When the configured locale is not among the G7 ones, one extra selected item for it
            // is appended to the same group. If the configured locale is null, no G7 item matches
            // and building this item throws NullPointerException in getDisplayName. That is caught
            // and logged, which leaves no item selected.
            if (foundDefault == false) {
            	try {
            		JRadioButtonMenuItem item =  new CommonLocaleMenu(locale);
            		item.setSelected(true);
            		group.add(item);
            		add(item);
            	} catch(Throwable t) {
                    GlopexMain.getInstance().log(
                                this.getClass().getName() + " failed to default locale "
                                        + locale);            		
            	}
            }
		}
	}

	static class WindowsMenu extends DynamicMenu {
		WindowsMenu() {
            super(ConfigManager.getInstance().getString("glopex.gui.windows"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.windowsMnemonic"));
		}

		/**
		 * Console and license entries always come first. A separator follows only when the desktop
		 * has at least one internal frame, then one entry per frame in list order. The list is
		 * raw, so each element is cast to JInternalFrame.
		 */
		protected void populateMenu() {
			add(new ConsoleAction());
			add(new LicenseAction());
			ArrayList iframes = GlopexMain.getInstance().getDesktop()
					.getIframes();
			if (iframes.size() > 0) {
				this.addSeparator();
			}
			Iterator itr = iframes.iterator();
			while (itr.hasNext()) {
				JInternalFrame jif = (JInternalFrame) itr.next();
				add(new WindowFrameMenu(jif));
			}
		}
	}

	static class ToolsMenu extends GenericMenu {
		/**
		 * Check box that mirrors ConfigManager's password-protect flag. The constructor reads its
		 * initial state from that flag.
		 */
		static class PasswordProtectMenu extends JCheckBoxMenuItem implements
				ActionListener {
			PasswordProtectMenu() {
                super(ConfigManager.getInstance().getString("glopex.gui.passwordProtect"));
				setActionCommand("passwordProtect");
				setToolTipText(ConfigManager.getInstance().messageFormatWithKey(
						"glopex.gui.passwordProtectDesc",
						new Object[] { ApplicationI.APP_NAME, ApplicationI.APP_VERSION }));
                setMnemonic(ConfigManager.getInstance().getString(
                        "glopex.gui.passwordProtectMnemonic").charAt(0));
				setState(ConfigManager.getInstance().isPasswordProtect());
				addActionListener(this);
                setIcon(new ImageIcon(this.getClass().getResource("/resources/images/Key.gif")));
			}

			/**
			 * Turning protection off needs no password. Turning it on opens AppPasswordDialog,
			 * reads getPassword after show returns, and enables protection only for a non-empty
			 * string; null or empty leaves it off. Any failure is reported through
			 * DispatcherSupport instead of propagating.
			 */
			public void actionPerformed(ActionEvent e) {
				try {
					if (ConfigManager.getInstance().isPasswordProtect()) {
						ConfigManager.getInstance().setPasswordProtect(false);
					} else {
						AppPasswordDialog dlg = new AppPasswordDialog(true);
						dlg.show();
						String password = dlg.getPassword();
						if (password != null && password.length() > 0) {
							ConfigManager.getInstance().setPasswordProtect(
									true);
							ConfigManager.getInstance().setAppPassword(password);
						}
					}
				} catch (Throwable t) {
					DispatcherSupport.getInstance().fireErrorEvent(
							this.getClass().getName() + ".actionPerformed failed",
							t);
				} finally {
					// A check box toggles its own state when clicked, so this resets it from the
					// stored flag whatever happened. For example, an empty password unchecks the
					// box again.
					setState(ConfigManager.getInstance().isPasswordProtect());
				}
			}
		}

		/**
		 * Enabled only while password protection is on. It listens for every property change from
		 * ConfigManager, whatever the property, and re-reads the flag, so a change that
		 * ConfigManager reports updates this item.
		 */
		static class LockScreenMenu extends JMenuItem implements
				ActionListener, PropertyChangeListener {
			LockScreenMenu() {
				super(ConfigManager.getInstance().getString("glopex.gui.lockScreen"));
				setActionCommand("lockScreen");
				setToolTipText(ConfigManager.getInstance().getString(
						"glopex.gui.lockScreenDesc"));
				setMnemonic(ConfigManager.getInstance().getString(
                            "glopex.gui.lockScreenMnemonic").charAt(0));
				setEnabled(ConfigManager.getInstance().isPasswordProtect());
				addActionListener(this);
				ConfigManager.getInstance().addPropertyChangeListener(this);
                setIcon(new ImageIcon(this.getClass().getResource("/resources/images/Lock.gif")));
			}

			public void propertyChange(PropertyChangeEvent e) {
				setEnabled(ConfigManager.getInstance().isPasswordProtect());
			}

			/**
			 * Checks the flag again before locking, so an enabled state that is out of date cannot
			 * lock when protection is off. Errors go to DispatcherSupport, and finally brings the
			 * enabled state back in line with the flag.
			 */
			public void actionPerformed(ActionEvent e) {
				try {
					if (ConfigManager.getInstance().isPasswordProtect()) {
						LockScreen.lock(-1, false);
					}
				} catch (Throwable t) {
					DispatcherSupport.getInstance().fireErrorEvent(
							this.getClass().getName() + ".actionPerformed failed",
							t);
				} finally {
					setEnabled(ConfigManager.getInstance().isPasswordProtect());
				}
			}
		}
		/**
		 * Three items depend on licensing: BuyAction only with a demo license, UpgradeAction only
		 * when JNLP is not enabled, and LicensePropertiesAction only in debug mode with JNLP
		 * enabled. The last two therefore never appear together.
		 */
		ToolsMenu() {
			super(ConfigManager.getInstance().getString("glopex.gui.tools"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.toolsMnemonic"));
			add(new FavoriteLocationAction());
			add(new DefaultLocationAction());
			addSeparator();
			add(new TickerAction());
			add(new CountryInfoAction());
			add(new TranslateAction());
			add(new ForexAction());
			add(new AirportDistanceAction());
			add(new WeatherAction());
			add(new MapAction());
			add(new StocksAction());
			addSeparator();
			add(new MetricAction());
			addSeparator();
			if (LicenseManager.isDemoLicense()) {
				add(new BuyAction());
			}
			add(new RegistrationAction());
			add(new PasswordProtectMenu());
			add(new LockScreenMenu());
			addSeparator();
			add(new PreferencesAction());
			add(new PropertiesAction());
			add(new ReportBugAction());
			if (LicenseManager.isJnlpEnabled() == false) {
				addSeparator();
				add(new UpgradeAction());
			}
			if (ConfigManager.getInstance().isDebug() && LicenseManager.isJnlpEnabled()) {
				addSeparator();
				add(new LicensePropertiesAction());
			}
		}
	}

	static class HelpMenu extends GenericMenu {
		HelpMenu() {
            super(ConfigManager.getInstance().getString("glopex.gui.help"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.helpMnemonic"));
			add(new TipsAction());
			addSeparator();
			add(new AboutAction());
		}
	}

	/**
	 * Entry for one internal frame. The title is copied into the label, tooltip and accessible
	 * description at construction, so a later title change does not show here.
	 */
	static class WindowFrameMenu extends JMenuItem implements
			ActionListener {
		JInternalFrame jif;

		public WindowFrameMenu(JInternalFrame jif) {
			super(jif.getTitle());
			this.jif = jif;
			setToolTipText(jif.getTitle());
			getAccessibleContext().setAccessibleDescription(jif.getTitle());
			addActionListener(this);
			this.jif.setRequestFocusEnabled(true);
		}

		/**
		 * Restores the frame if it is iconified. A veto of that change is ignored, and the frame
		 * is still shown and brought to the front.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				jif.setIcon(false);
			} catch (PropertyVetoException pve) {
			}
			jif.show();
			jif.moveToFront();
		}
	}

	/**
	 * Puts MuslimsMenu after a separator, so it appears as a submenu here and not on the bar.
	 */
	static class AstronomyMenu extends GenericMenu {
		AstronomyMenu() {
            super(ConfigManager.getInstance().getString("glopex.gui.astronomy"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.astronomyMnemonic"));
            add(new AstroAction());
			add(new DirectionAction());
			add(new ShadowAction());
			addSeparator();
			add(new MuslimsMenu());
        }
    }

	static class MuslimsMenu extends GenericMenu {
		MuslimsMenu() {
            super(ConfigManager.getInstance().getString("glopex.gui.muslims"));
            setMnemonic(ConfigManager.getInstance().getChar("glopex.gui.muslimsMnemonic"));
            add(new KaabaFinderAction());
			add(new PrayersAction());
			addSeparator();
			add(new PrayersConfigAction());
        }
    }
	
	/**
	 * Menus appear on the bar left to right in the order they are added.
	 */
	public GlopexMenu() {
		this.setBorder(new BevelBorder(BevelBorder.RAISED));
		add(new TimeMenu());
		add(new EditMenu());
        add(new ViewMenu());
		add(new AstronomyMenu());
		add(new ToolsMenu());
		add(new WindowsMenu());
		HelpMenu helpMenu = new HelpMenu();
		add(helpMenu);
		try {
			// Swing's JMenuBar.setHelpMenu throws an Error because it is not implemented, so the
			// catch lets construction finish. The help menu still sits last because of the add
			// above.
			setHelpMenu(helpMenu);
		} catch (Throwable t) {
		}

	}

}
