/*
 * Lists the app's database tables as enum constants, each carrying a numeric code and a table-name
 * string that getTableName returns. DatabaseManager receives these constants and passes name() or
 * toString(), which give the constant's identifier rather than the string.
 */
package com.welravo.instavoice.database;

/**
 * All the table names used by the database.
 */
public enum TableName {
	CountryTable(0, "CountryTable"), 
	CarrierTable(1, "CarrierTable"), 
	MessageTable(2, "MessageTable"), 
	ProfileTable(3, "ProfileTable"), 


	MyProfileTable(6, "MyProfileTable"), 
	TrackContactTable(7, "TrackContactTable"),
	SettingsTable(8, "SettingsTable"),
	ContactTable(9, "ContactTable"),
	
	CelebrityTable(11, "CelebrityTable"), 
	BlockUserTable(12, "BlockedUserTable"), 

	FacebookTable(13 , "FacebookTable"), 
	VoboloUserTable(14, "VoboloUserTable"),
	SupportContactTable(15, "SupportContacTTable"), 
	StatesTable(16, "StatesTable"),
	BlogTable(17, "BlogTable"), 
	GroupMemberTable(18, "GroupMemberTable");

	/**
	 * Set once by the constructor; codes are not consecutive, since 4, 5 and 10 are absent.
	 */
	private int code;
	private String tableName;

	private TableName(int code, String tableName) {
		this.code = code;
		this.tableName = tableName;
	}

	/**
	 * @return the Table Name for the table
	 */
	public String getTableName() {
		return this.tableName;
	}
}
