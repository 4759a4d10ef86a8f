/*
 * Static builders that fill a BasicNode parent with grouped location nodes: time zones under
 * directory nodes, countries under continents, and cities or airports under state nodes. Each
 * builder collects group members in a TreeSet ordered by a Location comparator, then inserts
 * BasicNodes at rising indexes. Items that fit no group go directly under the parent, after the
 * group nodes. The builders call insert directly instead of going through the tree model, so no
 * model events fire. Each BasicNode built this way is checked against the tree's default location.
 */
package com.telnorix.iploc.gui.tree;

import com.telnorix.iploc.ContinentLocation;
import com.telnorix.iploc.CountryLocation;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.Location;
import com.telnorix.iploc.StateLocation;
import com.telnorix.iploc.ZoneLocation;
import com.telnorix.iploc.Zones;
import com.telnorix.iploc.util.LocUtil;
import com.telnorix.util.Countries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class TreeUtil {
    /**
     * Directory nodes take indexes 0 to dirs.length-1. Zones matching no directory follow at the
     * next indexes, in the order LocUtil returns them. Last, each directory is filled in TZ_CMP
     * order.
     */
    public static void addTimeZones(LocationTree tree, BasicNode parent) {
        String[] zones = LocUtil.getTimeZones();
        String[] dirs = Zones.ZONE_DIRS;
            
        Location[]  dirLocs = new Location[dirs.length];
        BasicNode[] dirNodes = new BasicNode[dirs.length];
        
        SortedSet[] dirObjs = new SortedSet[dirs.length];
        
        int i = 0;
        int p1 = 0;
        for (i = 0; i < dirs.length; i++) {
            // dirLocs, dirNodes and dirObjs share an index per directory.
            dirLocs[i] = new CountryLocation("", dirs[i]);
            dirNodes[i] = new BasicNode(tree, dirLocs[i]);
            // A TreeSet keeps only one of the entries the comparator ranks equal.
            dirObjs[i] = new TreeSet(Location.TZ_CMP);
            synchronized (parent) {
                parent.insert(dirNodes[i], p1++);
            }
        } 
        for (i = 0; i < zones.length; i++) {
            ZoneLocation zl = LocUtil.toZoneLocation(zones[i]);
            boolean matchFound = false;
            for (int j = 0; j < dirs.length; j++) {
                // A zone name without '/' never joins a directory. One with '/' joins the first
                // directory, in array order, whose name it starts with; for example, with a
                // directory "Europe", "Europe/Paris" goes there.
                if (zones[i].indexOf("/") != -1) {
                    if (zones[i].startsWith(dirs[j])) {
                        dirObjs[j].add(zl);
                        matchFound = true; 
                        break; 
                    }
                }
            }
            if (!matchFound) {
                synchronized (parent) {
                    parent.insert(new BasicNode(tree, zl), p1++);
                }
            }
        }
                
        for (i = 0; i < dirs.length; i++) {
            // Child indexes restart at 0 for each directory node.
            int p2 = 0;
            for (Iterator it = dirObjs[i].iterator(); it.hasNext();) {
                Location l = (Location) it.next();
                synchronized (dirNodes[i]) {
                    dirNodes[i].insert(new BasicNode(tree, l), p2++);
                }
            }
        }        
    }
    
    /**
     * Adds all countries grouped by their respective continents.
     */    
    public synchronized static void  addCountries(LocationTree tree, BasicNode parent) 
            throws ClassNotFoundException, IOException {
        // Being static synchronized, this locks on the class, as addUSCities does, so the two
        // never run at once.
        String[] continents = Countries.CONTINENTS;       
        ContinentLocation[] continentLocs = new ContinentLocation[continents.length];
        BasicNode[] continentNodes = new BasicNode[continents.length];
        SortedSet[] continentObjs = new SortedSet[continents.length];
        int p1 = 0;
        
        int i = 0;
        for (i = 0; i < continents.length; i++) {        
            continentLocs[i] = new ContinentLocation(continents[i]);
            continentNodes[i] = new BasicNode(tree, continentLocs[i]);
            continentObjs[i] = new TreeSet(Location.COUNTRY_CMP);
            synchronized (parent) {
                parent.insert(continentNodes[i], p1++);
            }
        } 
         
        // Each row holds a continent name at index 0 and a country code at index 1.
        String[][] cc = Countries.CONTINENT_COUNTRIES;
        for (i = 0; i < cc.length; i++) {
            String countryCode = cc[i][1];
            if (countryCode == null) {
                // Nodes inserted before the bad row stay in the parent.
                throw new IllegalArgumentException("Null country code");
            }                      
            CountryLocation cl = new CountryLocation(countryCode);
            boolean matchFound = false;
            for (int j = 0; j < continents.length; j++) {
                // Continent names must match exactly, case included. A country with no match goes
                // straight under the parent, after all the continent nodes.
                if(continents[j].equals(cc[i][0])) {
                    continentObjs[j].add(cl);
                    matchFound = true; 
                    break; 
                }
            }
            if (!matchFound) {
                synchronized (parent) {
                    parent.insert(new BasicNode(tree, cl), p1++);
                }
            }
        }
        int p2 = 0;        
        for (i = 0; i < continents.length; i++) {
            // Child indexes restart at 0 for each continent.
            p2 = 0;        
            for (Iterator it = continentObjs[i].iterator(); it.hasNext();) {
                Location l = (Location) it.next();
                synchronized (continentNodes[i]) {
                    continentNodes[i].insert(new BasicNode(tree, l), p2++);
                }
            }
        }
        
    }

    /**
     * Adds US cities grouped by their states
     */
    public static synchronized void addUSCities(LocationTree tree, BasicNode parent,
            boolean includeCounties, 
            boolean includeCoordinates) throws ClassNotFoundException, IOException {
        // Loads US cities without population data.
        Location[] all = LocUtil.loadWorldCities("US", includeCounties, false, includeCoordinates);        
        // Case-insensitive ordering merges state names that differ only in case into one group,
        // keeping the first spelling added.
        SortedSet states = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < all.length; i++) {
            String state = all[i].getStateName();
            if (state != null) {
                states.add(state);
            }
        }
        ArrayList addedLocations = new ArrayList();
        int p1 = 0;
        for (Iterator i = states.iterator(); i.hasNext();) {
            String state = (String) i.next();
            if(state == null) {
                continue;
            }
            // Cities the comparator ranks equal collapse to one node, but all of them still go
            // into addedLocations.
            SortedSet set = new TreeSet(Location.CITY_CMP);
            for (int j = 0; j < all.length; j++) {
                // Every spelling of the state, in any case, lands in this group.
                if (state.equalsIgnoreCase(all[j].getStateName())) {
                    set.add(all[j]);
                    addedLocations.add(all[j]);
                }
            }
            StateLocation st = new StateLocation("US", state);
            BasicNode stateNode = new BasicNode(tree, st);
           
            int p2 = 0; 
            for (Iterator j = set.iterator(); j.hasNext();) {
                Location l = (Location) j.next();
                synchronized (stateNode) {
                    stateNode.insert(new BasicNode(tree, l), p2++);
                }
            }
            
            synchronized (parent) {
                // State nodes are inserted in alphabetical order. For example, three states take
                // parent indexes 0, 1 and 2.
                parent.insert(stateNode, p1++);
            }
        }
        // Cities with no state, which never entered addedLocations, are appended after the state
        // nodes in load order. indexOf uses equals, so this scan is linear for each city.
        for (int j = 0; j < all.length; j++) {
            if (addedLocations.indexOf(all[j]) == -1) {
                synchronized (parent) {
                    parent.insert(new BasicNode(tree, all[j]), p1++);
                }
            }
        }
    }

    /**
     * Adds cities of the given country grouped by their states
     */    
    public static void addWorldCities(LocationTree tree, BasicNode parent, String countryCode, boolean includeUS,
            boolean includeCounties, 
            boolean includePopulation, 
            boolean includeCoordinates) throws ClassNotFoundException, IOException {
        if (countryCode == null) {
            throw new IllegalArgumentException("Null country code");
        }
        // A US request is skipped unless includeUS is set, leaving the parent unchanged.
        if (!includeUS) {
             if (countryCode.equalsIgnoreCase("US")) {
                 return;
             }
        }
        Location[] all = LocUtil.loadWorldCities(countryCode, includeCounties, includePopulation, includeCoordinates);
        int p1 = 0;        
        ArrayList addedLocations = new ArrayList();
        // Grouping and the ungrouped tail work as in addUSCities, but with the given country code
        // and the population flag.
        SortedSet states = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < all.length; i++) {
            String state = all[i].getStateName();
            if (state != null) {
                states.add(state);
            }
        }
        GlopexMain.getInstance().debug("------------------------------------------TreeUtil.states " + states.size());
        for (Iterator i = states.iterator(); i.hasNext();) {
            String state = (String) i.next();
            if(state == null) {
                continue;
            }
            SortedSet set = new TreeSet(Location.CITY_CMP);
            for (int j = 0; j < all.length; j++) {
                if (state.equalsIgnoreCase(all[j].getStateName())) {
                    set.add(all[j]);
                    addedLocations.add(all[j]);
                }
            }
            StateLocation st = new StateLocation(countryCode, state);
            BasicNode stateNode = new BasicNode(tree, st);
            int p2 = 0; 
            for (Iterator j = set.iterator(); j.hasNext();) {
                Location l = (Location) j.next();
                synchronized (stateNode) {
                    stateNode.insert(new BasicNode(tree, l), p2++);
                }
            }
            synchronized (parent) {
                parent.insert(stateNode, p1++);
            }
        }        
        for (int j = 0; j < all.length; j++) {
            if (addedLocations.indexOf(all[j]) == -1) {
                synchronized (parent) {
                    parent.insert(new BasicNode(tree, all[j]), p1++);
                }
            }
        }
    }
    /**
     * Adds airports of the given country grouped by their states
     */
    public static void addWorldAirports(LocationTree tree, BasicNode parent, 
            String countryCode) throws ClassNotFoundException, IOException {
        if (countryCode == null) {
            throw new IllegalArgumentException("Null country code");
        }
        // Airports are grouped by state the same way as cities, with CITY_CMP ordering within each
        // state; US is not skipped here.
        Location[] all = LocUtil.loadWorldAirports(countryCode);
        int p1 = 0;        
        ArrayList addedLocations = new ArrayList();
        SortedSet states = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < all.length; i++) {
            String state = all[i].getStateName();
            if (state != null) {
                states.add(state);
            }
        }
        for (Iterator i = states.iterator(); i.hasNext();) {
            String state = (String) i.next();
            if(state == null) {
                continue;
            }
            SortedSet set = new TreeSet(Location.CITY_CMP);
            for (int j = 0; j < all.length; j++) {
                if (state.equalsIgnoreCase(all[j].getStateName())) {
                    set.add(all[j]);
                    addedLocations.add(all[j]);
                }
            }
            StateLocation st = new StateLocation(countryCode, state);
            BasicNode stateNode = new BasicNode(tree, st);
            int p2 = 0; 
            for (Iterator j = set.iterator(); j.hasNext();) {
                Location l = (Location) j.next();
                synchronized (stateNode) {
                    stateNode.insert(new BasicNode(tree, l), p2++);
                }
            }
            synchronized (parent) {
                parent.insert(stateNode, p1++);
            }
        }        
        // Airports with no state name follow the state nodes, in load order.
        for (int j = 0; j < all.length; j++) {
            if (addedLocations.indexOf(all[j]) == -1) {                                
                synchronized (parent) {
                    parent.insert(new BasicNode(tree, all[j]), p1++);
                }
            }
        }
    }
}
