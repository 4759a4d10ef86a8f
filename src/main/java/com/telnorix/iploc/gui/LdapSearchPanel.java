/*
 * Builds a Swing panel that searches LDAP directories and shows the hits as a table of name, email
 * and phone. The constructor lays out four input rows: a server combo with a URL field, a domain
 * field shown only for the Active Directory entry, a filter builder, and a filter list with Clear
 * and Find buttons. Find reads the combo index, the URL and the filter lines, then calls either
 * LdapEntry.lookupActiveDirectory or LdapEntry.lookup. It hands the entries to showResults, which
 * replaces the results panel with a new SortedTable backed by a new LdapModel. The field urli and
 * the combo share one rule: combo item 0 is the type-in prompt, so combo index minus one is the
 * URLS index.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextArea;
import com.telnorix.gui.ReTextField;
import com.telnorix.gui.SortedTable;
import com.telnorix.iploc.event.DispatcherSupport;
import com.telnorix.iploc.tools.LdapEntry;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.util.StringHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.TooManyListenersException;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.NoSuchAttributeException;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * This class implemenst LDAP search capabilities 
 * 
 */
public class LdapSearchPanel extends QueryDialog {

	/**
	 * Table model for LDAP search results
	 * 
	 * 
	 */
	public static class LdapModel extends AbstractTableModel implements
			ListSelectionListener {
		/**
		 * Column headers, read from configuration once per model; their order (name, email, phone)
		 * must match the cases in getValueAt.
		 */
		String[] columnNames;
		/**
		 * Rows in model order; getRowCount reports zero when this is null.
		 */
		LdapEntry[] entries;
		/**
		 * Index of the selected row, or -1 when showResults got no entries; later updated by
		 * valueChanged from the owner's table.
		 */
		int selected;
		/**
		 * Panel whose table field valueChanged reads, so the model must be built by the panel that
		 * owns that table.
		 */
		private final LdapSearchPanel owner;

		/**
		 * Package-private, so only code in this package can build a model; showResults creates a
		 * new one for every search.
		 */
		LdapModel(LdapSearchPanel owner, LdapEntry[] entries) {
			this.owner = owner;
			this.entries = entries;
			columnNames = new String[] {
					ConfigManager.getInstance().getString("glopex.gui.name"),
					ConfigManager.getInstance().getString("glopex.gui.email"),
					ConfigManager.getInstance().getString("glopex.gui.phone") };
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			// Index comes straight from Swing; values outside 0 to 2 fail with an array bounds
			// error.
			return columnNames[column];
		}

		public int getRowCount() {
			if (entries == null) {
				return 0;
			} else {
				return entries.length;
			}
		}

		/**
		 * Row indexes the entries array directly, so it is a model index; column 0 maps to name, 1
		 * to email and 2 to telephone.
		 */
		public Object getValueAt(int row, int column) {
			switch (column) {
			case 0:
				return entries[row].getName();
			case 1:
				return entries[row].getEmail();
			case 2:
				return entries[row].getTelephone();
			}
			// Reached only for a column other than 0, 1 or 2, since each case returns.
			throw new RuntimeException("Illegal column: " + column);
				
		}

		/**
		 * Registered on the table's selection model by showResults; with single selection mode at
		 * most one row is ever reported.
		 */
		public void valueChanged(ListSelectionEvent e) {

			// Skips the interim events fired while a selection is still being dragged, so only the
			// final row is recorded.
			if (e.getValueIsAdjusting()) {
				return;
			}
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			// An empty selection leaves selected at its previous value rather than resetting it to
			// -1.
			if (lsm.isSelectionEmpty()) {

			} else {
				// Reads the row from the owner's current table instead of the event's index range.
				selected = owner.table.getSelectedRow();

			}
		}

	}

	/*
	 * MAKE sure you know when you add new URL, you also have edit
	 * ACTIVE_DIR_INDEX below
	 */
	public static String[][] URLS = new String[][] {
			{ "Active Directory", "ldap://localhost:389" },
			{ "Bigfoot Internet Directory", "ldap://ldap.bigfoot.com" },
			{ "Four11", "ldap://ldap.four11.com" },
			{ "InfoSpace Internet Directory", "ldap://ldap.infospace.com" },
			{ "InfoSpace Business Directory", "ldap://ldapbiz.infospace.com" },
			{ "Switchboard Internet Directory", "ldap://ldap.switchboard.com" },
			{ "Yahoo! People Search", "ldap://ldap.yahoo.com" },
			{ "VeriSign Internet Directory ", "ldap://directory.verisign.com" },
			{ "WhoWhere Internet Directory", "ldap://ldap.whowhere.com" },
			{ "University of Akron",
					"ldap://directory.uakron.edu/o=uakron.edu" },
			{ "University of Alabama", "ldap://ldap.uab.edu/o=uab.edu" },
			{ "University of Alaska", "ldap://ldap.uas.alaska.edu" },
			{ "University of Arizona", "ldap://ldap.arizona.edu" },
			{
					"University of Arkansas",
					"ldap://www.uark.edu/o=university%20of%20Arkansas,c=us" },
			{ "Auburn University",
					"ldap://donald.duc.auburn.edu/o=Auburn%20University,c=US" },
			{ "The University of Bath", "ldap://ldap.bath.ac.uk/o=bath.ac.uk" },
			{
					"Baylor University Everyone",
					"ldap://ldap.baylor.edu/ou=People,o=Baylor%20University,c=US" },
			{
					"Baylor Students",
					"ldap://ldap.baylor.edu/ou=Student,ou=People,o=Baylor%20University,c=US" },
			{
					"Baylor Faculty and Staff",
					"ldap://ldap.baylor.edu/ou=Faculty%20and%20Staff,ou=People,o=Baylor%20University,c=US" },
			{ "Boston College",
					"ldap://directory.bc.edu/o=Boston%20College,c=US" },
			{ "Boston University",
					"ldap://ldap.bu.edu/o=Boston%20University,c=US" },
			{ "Bowdoin College",
					"ldap://ldap.bowdoin.edu/ou=people,o=bowdoin%20college,c=us" },
			{ "University of Buffalo",
					"ldap://ldap.buffalo.edu/o=University%20at%20Buffalo,c=US" },
			{ "University of Calgary", "ldap://directory.ucalgary.ca" },
			{ "CalPoly", "ldap://LDAP.openmail.calpoly.edu" },
			{
					"University of California Davis",
					"ldap://ldap.ucdavis.edu/ou=UNIVERSITY%20OF%20CALIFORNIA%20DAVIS,o=UNIVERSITY%20OF%20CALIFORNIA,c=US" },
			{ "University of California at Los Angeles",
					"ldap://directory.ucla.edu" },
			{ "California State Hayward",
					"ldap://bay.csuhayward.edu/o=csuh" },
			{
					"California State at Los Angeles",
					"ldap://ldap.calstatela.edu/o=cal%20state%20los%20angeles,c=us" },
			{ "Carnegie Mellon University",
					"ldap://ldap.andrew.cmu.edu/o=Carnegie%20Mellon%20University" },
			{ "Chapman University",
					"ldap://ldap.chapman.edu/ou=People,o=chapman.edu" },
			{ "Colgate University", "ldap://mailsv03.colgate.edu" },
			{
					"Colorado State University",
					"ldap://directory.colostate.edu/o=Colorado%20State%20University,c=US" },
			{ "Columbia University Overall", "ldap://ldap.columbia.edu" },
			{ "Columbia Law", "ldap://ldap.law.columbia.edu" },
			{ "University of Connecticut",
					"ldap://ldap.uconn.edu/dc=uconn,dc=edu" },
			{ "Delaware Tech Comm", "ldap://ldap.dtcc.edu" },
			{ "DEVON UK", "ldap://www.devon.gov.uk" },
			{ "DTCC Students", "ldap://student.dtcc.edu" },
			{
					"University of Delaware",
					"ldap://mail.udel.edu/o=University%20of%20Delaware,st=Delaware,c=US" },
			{ "Drexel University", "ldap://noc2.irt.drexel.edu/o=drexel,c=us" },
			{ "University of Durham",
					"ldap://ldaphost.dur.ac.uk/o=University%20of%20Durham,c=GB" },
			{ "East Carolina Universit", "ldap://MAIL.ECU.EDU" },
			{ "Eastern Washington University",
					"ldap://directory.ewu.edu/o=ewu,st=wa,c=us" },
			{ "Fermi National Accelerator Laboratory",
					"ldap://ldap.fnal.gov/o=fnal" },
			{ "Argonne National Laboratory", "ldap://ldap-ns.anl.gov" },
			{ "University of Florida",
					"ldap://ldap.ufl.edu/o=University%20of%20Florida,c=US" },
			{ "Gallaudet University", "ldap://mail.gallaudet.edu" },
			{ "George Mason University", "ldap://directory.gmu.edu/o=gmu.edu" },
			{ "Georgetown University",
					"ldap://ldap.georgetown.edu/dc=georgetown,dc=edu" },
			{ "The University of Georgia",
					"ldap://directory.uga.edu/o=uga,c=us" },
			{ "University of Guelph",
					"ldap://directory.uoguelph.ca/o=uoguelph.ca" },
			{ "GHKS", "ldap://ldap.ghks.de/dc=ghks,dc=de" },
			{ "Hong Kong University", "ldap://ldap.ust.hk/o=ust.hk" },
			{ "University of Houston - Clearlake",
					"ldap://bigfoot.cl.uh.edu" },
			{ "Idaho State University", "ldap://ldap.isu.edu/o=isu.edu" },
			{
					"Illinois State University",
					"ldap://ldap.ilstu.edu/ou=People,I=Normal,o=Illinois%20State%20University,c=US" },
			{ "James Madison University", "ldap://ldap.jmu.edu/ou=people,o=jmu" },
			{ "IUP University", "ldap://ldap.iup.edu" },
			{ "IBM Employees", "ldap://whois.ibm.com" },
			{ "University of Kansas", "ldap://ldap.ukans.edu" },
			{ "Lehigh University", "ldap://ldap.lehigh.edu/o=lehigh.edu" },
			{ "Lethbridge University",
					"ldap://ldap.uleth.ca/o=University%20of%20Lethbridge,c=CA" },
			{ "Lynchburg College", "ldap://ldap.lynchburg.edu" },
			{ "University of Maryland", "ldap://ldap.umd.edu/dc=umd.edu" },
			{
					"University of Massachusetts (Amherst)",
					"ldap://home.oit.umass.edu/o=University%20of%20Massachusetts,c=US" },
			{ "University of Massachusetts Boston", "ldap://ems.umb.edu" },
			{ "University of Massachusetts Lowell",
					"ldap://postoffice.uml.edu/o=UMass%20Lowell,c=US" },
			{ "Medical University of South Carolina",
					"ldap://ldap-test1.musc.edu/o=MUSC,c=US" },
			{
					"University of Memphis",
					"ldap://mail.udel.edu/o=The%20University%20of%20Memphis,st=TN,c=us" },
			{ "Metropolital State College of Denver",
					"ldap://ldap.mscd.edu/o=mscd,c=us" },
			{ "University of Michigan", "ldap://ldap.itd.umich.edu" },
			{ "Middle Tennesse State University", "ldap://ldap.mtsu.edu/c=us" },
			{ "University of Minnesota",
					"ldap://x500.umn.edu/o=University%20of%20Minnesota,c=US" },
			{ "University of Missouri", "ldap://ldap.exchange.missouri.edu" },
			{ "University of Missouri, Kansas City",
					"ldap://ldap.exchange.umkc.edu" },
			{ "Monash University",
					"ldap://directory.monash.edu.au/o=Monash%20University,c=AU" },
			{
					"Montclair State University",
					"ldap://mail.montclair.edu/o=Montclair%20State%20University,c=US" },
			{ "National Institute of Health (NIH)",
					"ldap://directory.nih.gov/o=nih,c=us" },
			{
					"University of New Orleans",
					"ldap://ldap.uno.edu/o=UNIVERSITY%20OF%20NEW%20ORLEANS,c=US" },
			{
					"New York University",
					"ldap://ldap.nyu.edu/o=New%20York%20University,st=New%20York,c=US" },
			{ "SUNY Brockport",
					"ldap://ldap.brockport.edu/o=SUNY%20College%20at%20Brockport,c=US" },
			{ "University of North Carolina",
					"ldap://directory.unc.edu/o=UNC-CH,c=US" },
			{ "UNC Employees",
					"ldap://directory.unc.edu/ou=Employees,o=UNC-CH,c=US" },
			{ "UNC Students",
					"ldap://directory.unc.edu/ou=Students,o=UNC-CH,c=US" },
			{ "University of Northern Colorado",
					"ldap://ldap.unco.edu/ou=facstaff,ou=people,o=unco.edu" },
			{ "UNCO Students",
					"ldap://ldap.unco.edu/ou=student,ou=people,o=unco.edu" },
			{ "Northwestern University", "ldap://ldap.nwu.edu/o=nwu.edu" },
			{ "Ohio State", "ldap://ldap.ohio-state.edu" },
			{ "OSWEGO University", "ldap://ldap.oswego.edu" },
			{ "OSLO University", "ldap://ldap.uio.no" },
			{ "University of Pennsylvania",
					"ldap://directory.upenn.edu/ou=People,o=upenn.edu" },
			{ "Pepperdine University", "ldap://GAL.PEPPERDINE.EDU" },
			{
					"Plattsburgh State University",
					"ldap://dir.support.plattsburgh.edu/ou=people,o=Plattsburgh%20state%20university,c=us" },
			{
					"Rochester Institute of Technology",
					"ldap://ldap.rit.edu/o=Rochester%20Institute%20of%20Technology,st=New%20York,c=US" },
			{
					"University of Saskatchewan",
					"ldap://ldapserver.usask.ca/o=University%20of%20Saskatchewan,c=CA" },
			{ "Simon Fraser University",
					"ldap://ldap.sfu.ca:1389/o=SFU,c=CA" },
			{ "Skidmore",
					"ldap://dir.skidmore.edu/o=skidmore%20college,c=us" },
			{ "Sonoma State University", "ldap://it.sonoma.edu" },
			{ "Southern Illinois University",
					"ldap://siu-ds.siu.edu/o=SIU,c=US" },
			{
					"Southern Illinois University School of Medicine",
					"ldap://ldap.siumed.edu/ou=People,o=SIUMED,c=US" },
			{
					"Southwestern University",
					"ldap://ldap.southwestern.edu/o=Southwestern%20University" },
			{ "St Francis Xavier University",
					"ldap://iago.stfx.ca/o=St%20Francis%20Xavier%20University,c=CA" },
			{
					"University of Illinois at UC",
					"ldap://ldaptest.uiuc.edu/o=University%20of%20Illinois%20at%20Urbana-Champaign" },
			{ "University of Tennessee (Knoxville)",
					"ldap://ldap.utk.edu/dc=tennessee,dc=edu" },
			{ "University of Texas",
					"ldap://ldap.utexas.edu/o=The%20University%20of%20Texas%20at%20Austin,c=US" },
			{ "The University of Texas Health",
					"ldap://ldap.uth.tmc.edu/o=The%20University%20of%20Texas%20at%20Houston%20Health%20Science%20Center,st=Texas,c=US" },
			{ "Trent University", "ldap://ldap.trentu.ca/o=trentu" },
			{ "Tulane University",
					"ldap://ldap.tcs.tulane.edu/o=Tulane%20University,c=US" },
			{ "UMIST", "ldap://ldap.umist.ac.uk" },
			{
					"University of Virginia",
					"ldap://ldap.virginia.edu/o=University%20of%20Virginia,c=US" },
			{ "UNM", "ldap://ldap.unm.edu" },
			{ "University of Washington",
					"ldap://directory.washington.edu/o=University%20of%20Washington,c=US" },
			{ "Virginia Tech", "ldap://ldap.vt.edu" },
			{ "Wesleyan University",
					"ldap://www.wesleyan.edu/o=Wesleyan%20University,c=US" },
			{ "West Virginia University",
					"ldap://ldap.wvu.edu/o=West%20Virginia%20University,c=US" },
			{ "Willamette University",
					"ldap://ldap.willamette.edu/o=willamette.edu" },
			{ "NAMEFLOW-PARADISE SERVICE", "ldap://ldap.nameflow.net:1389" },
			{ "FINLANDLDAP server", "ldap://ldap.funet.fi:389" },
			{ "GERMANYLDAP server", "ldap://ldap.directory.dfn.de:17389/c=DE" },
			{ "GREECELDAP server", "ldap://ds.grnet.gr:389/c=GR" },
			{ "NETHERLANDSLDAP server", "ldap://ldap.surfnet.nl:389" },
			{ "NORWAY LDAP server", "ldap://ldap.uninett.no:389/dc=no" },
			{ "SLOVENIA LDAP server", "ldap://x.500.arnes.si:389" },
			{ "SPAIN LDAP server", "ldap://x500.rediris.es:389" },
			{ "THAILAND LDAP server",
					"ldap://gdir.gits.net.th:389/o=GOV, c=TH" },
			{ "UNITED KINGDOM LDAP server", "ldap://ldap.nameflow.net:1389" } };

	/**
	 * Position of the Active Directory entry in URLS; the combo shows it at this value plus one,
	 * so with 0 here the Active Directory item has combo index 1.
	 */
	public static final int ACTIVE_DIR_INDEX = 0;

	/**
	 * Last combo index seen: -1 until the first combo or text event, 0 for the type-in prompt,
	 * otherwise the URLS index plus one.
	 */
	int urli;
	ReTextField urlF;
	JComboBox urlCB;
	ReTextField filterF;
	JLabel domainL;
	ReTextField domainF;
	JComboBox filterCB;
	ReTextArea filtersF;

	LdapModel model;

	SortedTable table;
	/**
	 * Maps each display name in URLS to its URL; a repeated display name would keep only the last
	 * URL put.
	 */
	Hashtable urlTable;
	/**
	 * Passed as credentials to both lookup calls, together with password.
	 */
	String user;
	String password;

	/**
	 * Rows are added to inputPanel top to bottom by the vertical BoxLayout. Listeners that use
	 * fields assigned further down only run after construction, when those fields are set.
	 */
	public LdapSearchPanel() {
		super(ConfigManager.getInstance().getString("glopex.gui.ldapsearchDesc"));
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		JPanel urlPanel = new JPanel();
		urlPanel.setLayout(new FlowLayout());
		JPanel domainPanel = new JPanel();
		domainPanel.setLayout(new FlowLayout());
		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout());
		JPanel filtersPanel = new JPanel();
		filtersPanel.setLayout(new FlowLayout());
		urlCB = new JComboBox();
		// Prompt added first so that every URLS entry sits one combo slot after its array index.
		urlCB.addItem(ConfigManager.getInstance().getString("glopex.gui.typeinurl"));
		urlTable = new Hashtable();
		// Fills the combo and urlTable from the same URLS row, keeping display names and URLs in
		// step.
		for (int i = 0; i < URLS.length; i++) {
			urlCB.addItem(URLS[i][0]);
			urlTable.put(URLS[i][0], URLS[i][1]);

		}

		// No selection has been seen yet; the Find button recomputes urli before using it.
		urli = -1;

		// Shows the domain row only for the Active Directory item and copies the chosen entry's
		// URL into urlF; the prompt item is not a key in urlTable, so its lookup finds no URL.
		urlCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				try {
					urli = urlCB.getSelectedIndex();
					// the first combo entry is the "type in URL" item, so shift by one
					if (urli - 1 == ACTIVE_DIR_INDEX) {
						domainL.setVisible(true);
						domainF.setVisible(true);
					} else {
						domainL.setVisible(false);
						domainF.setVisible(false);
					}
					urlF
							.setText((String) urlTable.get(urlCB
									.getSelectedItem()));

				} catch (Exception e) {
					// Errors go to the application's error dispatcher rather than escaping into
					// the Swing event thread.
					DispatcherSupport.getInstance().fireErrorEvent(
							getClass().getName() + ".actionPerformed failed", e);
				}
			}
		});
		urlPanel.add(urlCB);
		urlPanel.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.url")));
		// Starts with the scheme prefix so a typed URL only needs host and path.
		urlF = new ReTextField(this, "ldap://", 15);
		try {
			// Any text set or typed in the URL field re-reads the combo index into urli.
			urlF.addTextListener(new ReTextField.TextListener() {
				public void setText(String string) {
					urli = urlCB.getSelectedIndex();
				}

				public void becameNonEmpty() {
					urli = urlCB.getSelectedIndex();
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException e) {
		}
		urlPanel.add(urlF);
		inputPanel.add(urlPanel);
		// Domain row, passed to the Active Directory lookup and hidden for every other server.
		domainL = new JLabel(ConfigManager.getInstance().getString("glopex.gui.windowsDomain")); //$NON-NLS-1$
		domainPanel.add(domainL);
		domainF = new ReTextField(this, "", 20);
		try {
			domainF.addTextListener(new ReTextField.TextListener() {
				public void setText(String string) {
					urli = urlCB.getSelectedIndex();
				}

				public void becameNonEmpty() {
					urli = urlCB.getSelectedIndex();
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException e) {
		}
		domainPanel.add(domainF);
		// Hidden at start because no combo item has been picked yet.
		domainL.setVisible(false);
		domainF.setVisible(false);

		inputPanel.add(domainPanel);
		filterCB = new JComboBox();
		// Labels come from configuration keys built from GUI_NAMES, in the same order, so a combo
		// index is also a GUI_NAMES index; the Add button relies on this.
		for (int i = 0; i < LdapEntry.GUI_NAMES.length; i++) {
			String text = ConfigManager.getInstance().getString("glopex.gui.ldap."+LdapEntry.GUI_NAMES[i]);
			filterCB.addItem(text);
		}

		filterPanel.add(filterCB);
		filterF = new ReTextField(this, "", 15);
		filterPanel.add(filterF);
		JButton addButton = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.add"));

		filterPanel.add(addButton);
		// Appends one name=value line built from the chosen attribute and the trimmed text; blank
		// input adds nothing and errors are ignored.
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				try {
					String str = filterF.getText().trim();
					if (str.length() > 0) {
						int index = filterCB.getSelectedIndex();
						String f = LdapEntry.GUI_NAMES[index] + '=' + str;

						// Duplicate test is a substring search, so for example cn=Ann is not added
						// when cn=Anna is already listed.
						if (filtersF.getText().indexOf(f) == -1) {
							filtersF.append(f + "\n");
						}
					}
				} catch (Exception e) {
				}
			}
		});
		inputPanel.add(filterPanel);
		filtersPanel
				.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.ldapFilter")));
		filtersF = new ReTextArea(this, "", 3, 20);
		filtersPanel.add(filtersF);
		JButton clearButton = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.clear"));
		filtersPanel.add(clearButton);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				filtersF.setText("");
			}
		});
		filtersPanel.add(clearButton);
		JButton findButton = new GenericButton(ConfigManager.getInstance().getString("glopex.gui.find"));

		filtersPanel.add(findButton);
		// Find recomputes the mode and URL from the current combo state, collects filters, runs
		// the lookup and shows the results or an error text.
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionevent) {
				try {

					urli = urlCB.getSelectedIndex();
					boolean active = false;
					// Active Directory mode is chosen only when combo index minus one equals
					// ACTIVE_DIR_INDEX, for example combo index 1.
					if (urli - 1 == ACTIVE_DIR_INDEX) {
						active = true;
					}
					String url;
					// The text field is used for the prompt (0), for no selection yet (-1) and for
					// Active Directory; for other presets the URL comes from urlTable, so edits to
					// urlF are ignored for them.
					if (urli <= 0 || urli - 1 == ACTIVE_DIR_INDEX) {
						url = urlF.getText().trim();
					} else {
						url = (String) urlTable.get(urlCB.getSelectedItem());
					}

					// Without a URL the status text asks the user to pick a server and no lookup
					// runs.
					if (url == null || url.trim().length() == 0) {
						setText(ConfigManager.getInstance().getString("glopex.gui.selectLDAP"));
						return;
					}
					StringBuffer cns = new StringBuffer();
					String domain = domainF.getText().trim();
					// Case-insensitive attribute IDs, so mail and MAIL name the same attribute.
					Attributes attributes = new BasicAttributes(true);
					// Splits the filter text with the separator string ";\n"; a null result makes
					// the loop run zero times.
					String[] filters = StringHelper.split(filtersF.getText(),
							";\n");
					for (int i = 0; filters != null && i < filters.length; i++) {
						try {
							// attr[0] is used as the attribute name and attr[1] as its value; any
							// line that fails here is skipped without a message.
							String[] attr = LdapEntry.parse(filters[i]);
							// Active Directory takes cn filters as a DN fragment
							if (active && attr[0].equalsIgnoreCase("cn")) {
								String cn = attr[0] + '=' + attr[1];
								// Wrapping both sides in commas makes the test match whole items:
								// with cns cn=Ann,cn=Bob, cn=Bob is found and skipped, while cn=Bo
								// is not found and is appended.
								if (("," + cns + ",").indexOf("," + cn + ",") == -1) {
									if (cns.length() > 0)
										cns.append(',');
									cns.append(cn);
								}
							} else {
								// Attributes.put replaces an attribute with the same ID, so of two
								// filters on one name only the later value is searched.
								attributes.put(new BasicAttribute(attr[0],
										attr[1]));
							}
						} catch (Exception e) {
						}
					}

					try {
						LdapEntry[] entries;
						// Active Directory uses the domain and the cn string; other servers use
						// simple authentication with the collected attributes.
						if (active) {
							entries = LdapEntry.lookupActiveDirectory(user,
									password, url, domain, cns.toString());
						} else {
							entries = LdapEntry.lookup("simple", user,
									password, url, attributes, 5);
						}
						showResults(entries);
					} catch (NoSuchAttributeException nsae) {
						// A missing attribute is shown as an empty result table instead of an
						// error.
						showResults(new LdapEntry[0]);
					} catch (Throwable e1) {
						// Any other failure prints its stack trace and shows the configured
						// failure text filled with the URL and the exception message.
						e1.printStackTrace(System.out);
						setText(ConfigManager
								.getInstance().messageFormatWithKey(
										"glopex.gui.ldapFailed",
										new Object[] { url, e1.getMessage() }));
					}
				} catch (Throwable e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							getClass().getName() + ".actionPerformed failed", e);
				}
			}
		});
		inputPanel.add(filtersPanel);
	}

	/**
	 * Each call builds a new model and table and drops the old ones, so listeners and selection
	 * from earlier searches are not carried over; entries must not be null because its length is
	 * read below.
	 */
	public void showResults(LdapEntry[] entries) {
		model = new LdapModel(this, entries);
		table = new SortedTable(model);

		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(model);
		// Selects the first row and sets selected directly as well, so the model is correct even
		// before a selection event arrives.
		if (model.entries.length > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
			model.selected = 0;
		} else {
			model.selected = -1;
		}
		// Clears earlier results and resets the layout before adding the scrollable table in the
		// center.
		resultsPanel.removeAll();
		resultsPanel.setLayout(new BorderLayout());
		resultsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		// dialog may be null; when present it is packed to fit the new table.
		if (dialog != null)
			dialog.pack();
	}
}
