package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * Groups the start and stop code lists under one codes_type. Both lists start null, not empty, so
 * check them before iterating.
 */
public class USSDString {

	private String codes_type;
	private ArrayList<USSDStartCode> start;
	private ArrayList<USSDStopCode> stop;
	/**
	 * @return the codes_type
	 */
	public String getCodes_type() {
		return codes_type;
	}
	/**
	 * @return the start
	 */
	public ArrayList<USSDStartCode> getStart() {
		return start;
	}
	/**
	 * @return the stop
	 */
	public ArrayList<USSDStopCode> getStop() {
		return stop;
	}
	/**
	 * @param codes_type the codes_type to set
	 */
	public void setCodes_type(String codes_type) {
		this.codes_type = codes_type;
	}
	/**
	 * @param start the start to set
	 */
	public void setStart(ArrayList<USSDStartCode> start) {
		this.start = start;
	}
	/**
	 * @param stop the stop to set
	 */
	public void setStop(ArrayList<USSDStopCode> stop) {
		this.stop = stop;
	}
	
	
}
