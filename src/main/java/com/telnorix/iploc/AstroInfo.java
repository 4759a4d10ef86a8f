/*
 * Serializable value holder for one set of sun and moon times plus a moon phase number, with a
 * getter and setter per field and no logic of its own.
 */
package com.telnorix.iploc;

import java.io.Serializable;
import java.util.Date;

public class AstroInfo implements Serializable
{
	protected Date	sunrise;
	protected Date	sunrise2;
	protected Date	sunset;
	protected Date	sunset2;
	protected Date	sunnoon;
	protected Date	moonrise;
	protected Date	moonset;
	/**
	 * Stored as a plain double; this class enforces no range on it.
	 */
	protected double moonphase;
	protected Date	prevFullmoon;
	protected Date	nextFullmoon;
	
	/**
	 * Leaves every date null and moonphase 0.
	 */
	public AstroInfo() 
	{
	}
	
	/**
	 * Assigns through the public setters, so a subclass overriding them sees every value during
	 * construction.
	 */
	public AstroInfo(Date 	sunrise,
									Date sunrise2,
									Date sunset,
									Date	sunset2,
									Date sunnoon,
									Date moonrise,
									Date moonset,
									double moonphase,
									Date prevFullmoon,
									Date nextFullmoon) 
	{
		setSunrise(sunrise);
		setSunrise2(sunrise2);
		setSunset(sunset);
		setSunset2(sunset2);
		setSunnoon(sunnoon);
		setMoonrise(moonrise);
		setMoonset(moonset);
		setMoonphase(moonphase);
		setPrevFullmoon(prevFullmoon);
		setNextFullmoon(nextFullmoon);
	}

	public Date getSunrise() {
		return sunrise;
	}

	public void setSunrise(Date sunrise) {
		this.sunrise = sunrise;
	}

	public Date getSunrise2() {
		return sunrise2;
	}

	public void setSunrise2(Date sunrise2) {
		this.sunrise2 = sunrise2;
	}

	public Date getSunset() {
		return sunset;
	}

	public void setSunset(Date sunset) {
		this.sunset = sunset;
	}

	public Date getSunset2() {
		return sunset2;
	}

	public void setSunset2(Date sunset2) {
		this.sunset2 = sunset2;
	}

	public Date getSunnoon() {
		return sunnoon;
	}

	public void setSunnoon(Date sunnoon) {
		this.sunnoon = sunnoon;
	}

	public Date getMoonrise() {
		return moonrise;
	}

	public void setMoonrise(Date moonrise) {
		this.moonrise = moonrise;
	}

	public Date getMoonset() {
		return moonset;
	}

	public void setMoonset(Date moonset) {
		this.moonset = moonset;
	}

	public double getMoonphase() {
		return moonphase;
	}

	public void setMoonphase(double moonphase) {
		this.moonphase = moonphase;
	}

	public Date getPrevFullmoon() {
		return prevFullmoon;
	}

	public void setPrevFullmoon(Date prevFullmoon) {
		this.prevFullmoon = prevFullmoon;
	}

	public Date getNextFullmoon() {
		return nextFullmoon;
	}

	public void setNextFullmoon(Date nextFullmoon) {
		this.nextFullmoon = nextFullmoon;
	}
	
	/**
	 * Starts with Object's class-name-and-hash form from super.toString, then lists every field;
	 * null dates print as "null".
	 */
	public String toString() 
	{
		return super.toString()+
				",sunrise=" + sunrise +
				",sunrise2=" + sunrise2 +
				",sunset=" + sunset +
				",sunset2=" + sunset2 +
				",sunnoon=" + sunnoon +
				",moonrise=" + moonrise +
				",moonset=" + moonset +
				",moonphase=" + moonphase +
				",prevFullmoon=" + prevFullmoon +
				",nextFullmoon=" + nextFullmoon;
	}
}
