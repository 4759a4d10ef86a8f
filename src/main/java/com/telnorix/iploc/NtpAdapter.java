/*
 * Supplies a clock: the base time comes from a Location when one is given, otherwise from the
 * system clock, and an NtpClient built for the configured server adds a correction to it. The
 * adapter passes itself to that client as its CurrentTimer, so one object provides both the base
 * time and the corrected time. Two static helpers sit beside the instance methods. One times a
 * correction request against each host in SERVERS_INFO and picks the quickest. The other scrapes a
 * web page of servers and prints it as Java source in the shape of SERVERS_INFO.
 */
package com.telnorix.iploc;

import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.tools.net.NtpClient;
import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NtpAdapter implements NtpClient.CurrentTimer {
	/**
	 * Page read by getServers; each list item on it is parsed as one server entry.
	 */
	public static final String TARGET = "http://ntp-list.example/ntp/clock1.htm";
	
	/**
	 * Each row is {country code, host name}. findFastestServer reads only the host at index 1 and
	 * falls back to row 0, so the array must not be empty.
	 */
	public static final String[][] SERVERS_INFO = new String[][] {new String[] {"AU", "ntp.ise.canberra.edu.au"},
		new String[] {"AU", "ntp.cs.mu.OZ.AU"},
		new String[] {"AU", "ntp.mel.nml.CSIRO.AU"},
		new String[] {"AU", "ntp.nml.csiro.au"},
		new String[] {"AU", "ntp.per.nml.csiro.au"},
		new String[] {"BR", "ntp1.rnp.br"},
		new String[] {"CA", "clock.cmc.ec.gc.ca"},
		new String[] {"CA", "clock.uregina.ca"},
		new String[] {"CA", "tick.usask.ca"},
		new String[] {"CA", "tock.usask.ca"},
		new String[] {"CH", "ntp.metas.ch"},
		new String[] {"CH", "swisstime.ethz.ch"},
		new String[] {"CL", "ntp.dgf.uchile.cl"},
		new String[] {"CZ", "ntp.cesnet.cz"},
		new String[] {"DE", "ntp0.fau.de"},
		new String[] {"DE", "ntp1.fau.de"},
		new String[] {"DE", "ntp2.fau.de"},
		new String[] {"DE", "ntp3.fau.de"},
		new String[] {"DE", "ntps1-0.cs.tu-berlin.de"},
		new String[] {"DE", "ntps1-0.uni-erlangen.de"},
		new String[] {"DE", "ntps1-1.cs.tu-berlin.de"},
		new String[] {"DE", "ntps1-1.uni-erlangen.de"},
		new String[] {"DE", "ntps1-2.uni-erlangen.de"},
		new String[] {"DE", "ptbtime1.ptb.de"},
		new String[] {"DE", "ptbtime2.ptb.de"},
		new String[] {"DE", "rustime01.rus.uni-stuttgart.de"},
		new String[] {"DK", "Denmark"},
		new String[] {"DK", "Denmark"},
		new String[] {"FR", "canon.inria.fr"},
		new String[] {"FR", "chronos.cru.fr"},
		new String[] {"FR", "ntp-p1.obspm.fr"},
		new String[] {"FR", "ntp-sop.inria.fr"},
		new String[] {"HK", "clock.cuhk.edu.hk"},
		new String[] {"IT", "ntp1.ien.it"},
		new String[] {"IT", "ntp2.ien.it"},
		new String[] {"IT", "tempo.cstv.to.cnr.it"},
		new String[] {"JP", "clock.nc.fukuoka-u.ac.jp"},
		new String[] {"JP", "clock.tl.fukuoka-u.ac.jp"},
		new String[] {"MX", "cronos.cenam.mx"},
		new String[] {"NL", "ntp0.nl.net"},
		new String[] {"NL", "ntp1.nl.net"},
		new String[] {"NL", "ntp2.nl.net"},
		new String[] {"NO", "time.service.uit.no"},
		new String[] {"NZ", "clock1.canterbury.ac.nz"},
		new String[] {"PL", "ntp.certum.pl"},
		new String[] {"PL", "vega.cbk.poznan.pl"},
		new String[] {"SE", "ntp1.sp.se"},
		new String[] {"SE", "ntp2.sp.se"},
		new String[] {"SE", "time1.stupi.se"},
		new String[] {"SE", "time2.stupi.se"},
		new String[] {"SG", "jamtepat.singnet.com.sg"},
		new String[] {"SI", "goodtime.ijs.si"},
		new String[] {"UK", "chronos.csr.net"},
		new String[] {"UK", "ntp2.ja.net"},
		new String[] {"US", "ntp.alaska.edu"},
		new String[] {"US", "clepsydra.dec.com"},
		new String[] {"US", "clock.isc.org"},
		new String[] {"US", "clock.sgi.com"},
		new String[] {"US", "clock.via.net"},
		new String[] {"US", "gpstime.trimble.com"},
		new String[] {"US", "montpelier.ilan.caltech.edu"},
		new String[] {"US", "nist1.aol-ca.truetime.com"},
		new String[] {"US", "nist1.datum.com"},
		new String[] {"US", "nist1-sj.glassey.com"},
		new String[] {"US", "ntp-cup.external.hp.com"},
		new String[] {"US", "ntp.nasa.gov"},
		new String[] {"US", "tick.gpsclock.com"},
		new String[] {"US", "tick.ucla.edu"},
		new String[] {"US", "timekeeper.isi.edu"},
		new String[] {"US", "tock.gpsclock.com"},
		new String[] {"US", "usno.pa-x.dec.com"},
		new String[] {"US", "navobs1.usnogps.navy.mil"},
		new String[] {"US", "navobs2.usnogps.navy.mil"},
		new String[] {"US", "time-a.nist.gov"},
		new String[] {"US", "time-a.timefreq.bldrdoc.gov"},
		new String[] {"US", "time-b.timefreq.bldrdoc.gov"},
		new String[] {"US", "time-c.timefreq.bldrdoc.gov"},
		new String[] {"US", "time-d.timefreq.bldrdoc.gov"},
		new String[] {"US", "time.nist.gov"},
		new String[] {"US", "utcnist.colorado.edu"},
		new String[] {"US", "ntp2.usno.navy.mil"},
		new String[] {"US", "tick.usno.navy.mil"},
		new String[] {"US", "tock.usno.navy.mil"},
		new String[] {"US", "mizbeaver.udel.edu"},
		new String[] {"US", "ntp1.connectiv.com"},
		new String[] {"US", "ntp1.nss.udel.edu"},
		new String[] {"US", "rackety.udel.edu"},
		new String[] {"US", "time.twc.weather.com"},
		new String[] {"US", "ntp-s1.cise.ufl.edu"},
		new String[] {"US", "navobs1.gatech.edu"},
		new String[] {"US", "ntp0.mcs.anl.gov"},
		new String[] {"US", "time.cerias.purdue.edu(128.10.252.7)"},
		new String[] {"US", "truechimer.cso.uiuc.edu"},
		new String[] {"US", "tick.mhpcc.edu"},
		new String[] {"US", "bonehed.lcs.mit.edu"},
		new String[] {"US", "ntp.quidnet.com"},
		new String[] {"US", "tick.mit.edu"},
		new String[] {"US", "timeserver.cs.umb.edu"},
		new String[] {"US", "time-b.nist.gov"},
		new String[] {"US", "umd1.umd.edu"},
		new String[] {"US", "ntp.colby.edu"},
		new String[] {"US", "navobs1.wustl.edu"},
		new String[] {"US", "ncnoc.ncren.net"},
		new String[] {"US", "terrapin.csc.ncsu.edu"},
		new String[] {"US", "ntp0.jensenresearch.com"},
		new String[] {"US", "nist1-ny.glassey.com"},
		new String[] {"US", "lerc-dns.lerc.nasa.gov"},
		new String[] {"US", "now.okstate.edu"},
		new String[] {"US", "gps1.otc.psu.edu"},
		new String[] {"US", "otc1.psu.edu"},
		new String[] {"US", "wwv.otc.psu.edu"},
		new String[] {"US", "tick.uh.edu"},
		new String[] {"US", "nist1.aol-va.truetime.com"},
		new String[] {"US", "nist1-dc.glassey.com"},
		new String[] {"US", "bigben.cac.washington.edu"},
		new String[] {"US", "time-nw.nist.gov"},
		new String[] {"US", "ben.cs.wisc.edu"}};
	
	/**
	 * Reads the page at TARGET line by line and keeps only lines containing an <li> tag, turning
	 * each into a {country, host} pair. The finally block closes the reader even when parsing
	 * throws.
	 */
	private static String[][] getServers() throws IOException, ClassNotFoundException {
		URL url = new URL(TARGET);
		BufferedReader rd = new BufferedReader(new InputStreamReader(url.openStream()));
		List servers = new ArrayList();
		String line;
		try {
			while ((line = rd.readLine()) != null) {
				if (line.indexOf("<li>") != -1) {
					// After the HTML is stripped and the line trimmed, the first space-separated token
					// is the country. A line with too few tokens throws ArrayIndexOutOfBoundsException
					// out of this method, after the reader is closed.
					String[] tokens = StringHelper.split(StringHelper.stripHTML(line).trim(), " ");
					String country = tokens[0];
					String server = null;
					// US entries carry an extra token before the host name
					if (country.equals("US")) {
						server = tokens[2];
					} else {
						server = tokens[1];
					}
					servers.add(new String[] {country, server});
				}
			}
		} finally {
			rd.close();
		}
		
		// Copies the raw List into a String[][] of the same length, matching the shape of
		// SERVERS_INFO; a page with no list items gives a zero-length array.
		String[][] arr = new String[servers.size()][2];
		for (int i = 0; i < servers.size(); i++) {
			arr[i] = (String[])servers.get(i);
		}
		return arr;
	}
	
	/**
	 * Times one full correction() call per host and keeps the host with the smallest wall-clock
	 * duration. Hosts are contacted one after another, so the loop takes as long as all of them
	 * together. A host whose call throws is skipped, and if every call fails the first host in
	 * SERVERS_INFO is returned. Because the comparison is strict, a tie keeps the earlier host.
	 */
	public static String findFastestServer() {
		// Starting this high lets the first host that answers become the candidate; for example,
		// timings of 120, 80 and 80 ms select the second host.
		long latency = Integer.MAX_VALUE;
		String fastestServer = SERVERS_INFO[0][1];
		for (int i = 0; i < SERVERS_INFO.length; i++) {
			try {
				long start = System.currentTimeMillis();
				new NtpClient(SERVERS_INFO[i][1]).correction();
				long time = System.currentTimeMillis() - start;
				if (time < latency) {
					latency = time;
					fastestServer = SERVERS_INFO[i][1];
				}
			} catch (Exception e) {
			}
		}
		return fastestServer;
	}
	
	private NtpClient ntp;
	private Location location;
	
	/**
	 * The server name comes from the ConfigManager singleton. A null location is allowed and makes
	 * currentTime use the system clock.
	 */
	public NtpAdapter(Location location) throws IOException {
		this.location = location;
		ntp = new NtpClient(ConfigManager.getInstance().getNtpServer(), this);
	}

	/**
	 * Base time of this adapter, supplied to NtpClient through the CurrentTimer interface it
	 * implements.
	 */
	public long currentTime() {
		return location != null ? location.currentTimeMillis()
				: System.currentTimeMillis();
	}

	public long correction() {
		return ntp.correction();
	}

	/**
	 * Base time plus the NTP offset; for example, a base of 1000000 ms and a correction of -250 ms
	 * give 999750 ms. correction() is called again on every call rather than stored.
	 */
	public long currentTimeWithCorrection() {
		return currentTime() + correction();
	}

	public Date currentDateWithCorrection() {
		return new Date(currentTimeWithCorrection());
	}

	// Prints the fetched server list as Java source for SERVERS_INFO
	public static void declare() throws Exception {
		String[][] servers = getServers();
		System.out.println("  public static final String[][] SERVERS_INFO = new String[][] {");
		for (int i = 0; i < servers.length; i++) {
			// Each pair becomes one quoted row literal, so the printed text can replace the
			// SERVERS_INFO initializer.
			System.out.println("    new String[] {\"" + servers[i][0] + "\", \"" + servers[i][1] + "\"},");
		}
		System.out.println("  };");
	}
	
	public static void main(String[] args) throws Exception {
		// With no Location, the printed date is the system clock plus the offset from the
		// configured server.
		NtpAdapter ntp = new NtpAdapter(null);
		System.out.println(ntp.currentDateWithCorrection());
	}
}
