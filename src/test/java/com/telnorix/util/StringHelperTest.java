package com.telnorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telnorix.iploc.PeriodicSchedule;

import org.junit.Test;

/**
 * The splits and the HTML clean-up that the schedule and page parsers rest on.
 */
public class StringHelperTest {
    @Test
    public void everyDelimiterSplitsAndEmptyTokensDrop() {
        // ':' splits like ',', so 9:30 gives the hour and the minute fields.
        assertEquals("1,15,6,9,30", new PeriodicSchedule("1,15,6,9:30").toString());
        // Spaces, ';', tabs and newlines split too, and the empty token between ';;' is dropped.
        assertEquals("1,15,6,9,30", new PeriodicSchedule(" 1 ,15;;6\t9:30\n").toString());
    }

    @Test
    public void fsplitKeepsEmptyFields() {
        // Unlike split, fsplit keeps the empty field between two delimiters.
        assertArrayEquals(new String[] { "1", "", "05" }, StringHelper.fsplit("1::05", ":"));
    }

    @Test
    public void htmlLinesBecomeWords() {
        // NtpAdapter.getServers: a list item of the server page
        String li = "<li><b>US</b> NY: <a href=\"http://x/\">time.nist.gov</a></li>";
        // The tags are gone and the colon stays on "NY:"; the trimmed line splits into country,
        // region and host.
        assertArrayEquals(new String[] { "US", "NY:", "time.nist.gov" },
                StringHelper.split(StringHelper.stripHTML(li).trim(), " "));
        // YahooEmailSearch cuts the city cell at the first '&'
        assertEquals("Boston, MA&nbsp;",
                StringHelper.html2text("<td><font size=-1>Boston, MA&nbsp;</font></td>").trim());
        // UsenetEmailSearch: the link text holds the address in escaped brackets
        assertEquals("John Smith <js@example.org>",
                StringHelper.unfilterHtmlTags("John Smith &lt;js@example.org&gt;"));
        // Inner runs of whitespace shrink to one space, and both ends are trimmed.
        assertEquals("Kuala Lumpur", StringHelper.trimWhitespace("  Kuala \t Lumpur\n"));
    }
}
