/*
 * Holds a date and time as six separate int parts. The setters store any int without range checks,
 * so a month or hour outside a calendar range passes through unchanged.
 */
package com.welravo.instavoice.respbeans;

public class CalendarBean {
	private int minute;
	private int dayOfMonth;
	private int hourOfDay;
	private int second;
	/**
	 * This class does not fix whether months count from 0 or 1; that depends on the code that
	 * fills it.
	 */
	private int month;
	private int year;

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public int getMinute() {
		return minute;
	}

	public int getMonth() {
		return month;
	}

	public int getSecond() {
		return second;
	}

	public int getYear() {
		return year;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public void setHourOfDay(int hourOfDay) {
		this.hourOfDay = hourOfDay;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public void setYear(int year) {
		this.year = year;
	}

}
