/*
 * Carries the fields of a group update request as a bean of getters and setters over
 * underscore-named fields, so bean-based JSON mapping uses keys such as group_id and
 * member_updates. The leave flag is kept out of that mapping by @JsonIgnore, while filePath has
 * plain accessors and is mapped like the other fields.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UpdateGroupReq extends RequestBean{
	
		 private String group_desc;
		 
		 private String group_operation = null;
		 private String group_id = null;
		 private String file_name = null;
		 private String file_type = null;
		 /**
		  * Holds the list reference passed in, and the getter returns that same list, so changes
		  * made to it show through here; it is null until set.
		  */
		 private ArrayList<MemberUpdate> member_updates = null;
		 
		 
		private String filePath;
		/**
		 * The annotation sits on the field and on both accessors, so Jackson neither writes nor
		 * reads this flag.
		 */
		@JsonIgnore
		private boolean leave;
		 
		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		@JsonIgnore
		public boolean isLeave() {
			return leave;
		}

		@JsonIgnore
		public void setLeave(boolean leave) {
			this.leave = leave;
		}

		public String getFile_name() {
			return file_name;
		}

		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}

		public String getFile_type() {
			return file_type;
		}

		public void setFile_type(String file_type) {
			this.file_type = file_type;
		}

		public ArrayList<MemberUpdate> getMember_updates() {
			return member_updates;
		}

		public void setMember_updates(ArrayList<MemberUpdate> member_updates) {
			this.member_updates = member_updates;
		}

		public String getGroup_desc() {
			return group_desc;
		}

		public void setGroup_desc(String group_desc) {
			this.group_desc = group_desc;
		}

		public String getGroup_operation() {
			return group_operation;
		}

		public void setGroup_operation(String group_operation) {
			this.group_operation = group_operation;
		}

		public String getGroup_id() {
			return group_id;
		}

		public void setGroup_id(String group_id) {
			this.group_id = group_id;
		}

}
