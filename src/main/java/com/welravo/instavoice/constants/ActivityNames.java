package com.welravo.instavoice.constants;

public class ActivityNames {

	// Maps an activity index to its fully qualified class name; unknown indexes fall back to WelravoActivity.
	public static String activityClassFor(int i) {
		// Every path through the switch overwrites this, default included, so the result is never
		// empty.
		String classname = "";
		switch (i) {
		case 0:
			classname = ".WelravoActivity";
			break;
		case 1:
			classname = ".MenuActivity";
			break;
		case 2:
			classname = ".ContactActivity";
			break;
		case 3:
			classname = ".ProfileActivity";
			break;
		case 4:
			classname = ".HomeActivity";
			break;
		case 5:
			classname = ".ConversationActivity";
			break;
		case 6:
			classname = ".UserSettingsActivity";
			break;
		case 7:
			classname = ".VoboloScreen";
			break;
		case 8:
			classname = ".NotesScreen";
			break;
        case 9:
            classname = ".ForgetPwdActivity";
            break;	
        case 10:
            classname = ".ChangePwdActivity";
            break;	
        case 12:
        	classname=".NewChatActivity";
        	break;
        case 13:
        	classname=".InviteFriendActivity";
        	break;
        case 14:
        	classname=".ShareMsgActivity";
        	break;
        case 15:
        	classname=".MyProfileActivity";
        	break;
        case 16:
        	classname=".WebViewActivity";
        	break;
        case 17:
        	classname=".FeedBackActivity";
        	break;
       case 18:
        	classname=".TourIVActivity";
        	break;
       case 19:
       	classname=".NeedHelpActivity";
       	break;
      case 20:
   	classname=".UserAccountSettings";
   	break;
     case 21:
   	 classname=".Chatwithmobilenumber";
   	 break;
     // Index 11 has no case, so it lands here along with negatives and anything above 21. All of
     // these yield the same name as index 0.
     default:
   	 classname=".WelravoActivity";
   	 break;
		}
		// Each case string must start with a dot for this join to form a class name. For example,
		// 4 gives "com.welravo.instavoice.HomeActivity".
		classname = "com.welravo.instavoice" + classname;
		return classname;
	}
}
