/*
 * Keeps a set of message ids as one comma-separated string in AppConfig's offline-read-message
 * setting. addStoredIds merges new ids into that string, removeIds and markRead take ids out of
 * it, and getIds parses it back into longs. Each call reads the setting, changes it and writes it
 * back under the singleton's lock, so calls through this store do not interleave.
 */
package com.welravo.instavoice.utility;

import android.text.TextUtils;

import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MessageIdStore {
    private  static MessageIdStore instance;
    private ArrayList<Long> ids = new ArrayList<>();


    /**
     * Lazily creates the one shared store on the first call and returns that same object
     * afterwards.
     */
    public static MessageIdStore getInstance(){
        if(instance == null){
            instance = new MessageIdStore();
        }
        return instance;
    }



    /**
     * Both the stored ids and the new ids are held as HashSets, so an id that is already stored is
     * not added a second time; an empty or null argument leaves the setting untouched.
     */
    public synchronized void addStoredIds(String stringIds){
        if(!android.text.TextUtils.isEmpty(stringIds)) {
            AppConfig fe = Engine.getInstance().getFrontEnd();
            String offlineMsgIds= fe.getOfflineReadMsg();
            HashSet<String> newSet = fe.parseCommaSet(stringIds);
            if(android.text.TextUtils.isEmpty(offlineMsgIds)){
                fe.setOfflineReadMsg(fe.hashSetToString(newSet));
            }else {
                HashSet<String> existingSet = fe.parseCommaSet(offlineMsgIds);
                existingSet.addAll(newSet);
                fe.setOfflineReadMsg(fe.hashSetToString(existingSet));
            }
        }
    }

    /**
     * Each id is matched by its Long.toString text. A null list or an empty stored value changes
     * nothing, and any exception is caught and discarded.
     */
    public synchronized void removeIds(ArrayList<Long> msgIdsToRemove){
       try {
           if(msgIdsToRemove != null) {
               AppConfig fe = Engine.getInstance().getFrontEnd();
               String offlineMsgIds = fe.getOfflineReadMsg();
               if (!android.text.TextUtils.isEmpty(offlineMsgIds)) {
                   HashSet<String> existingSet = fe.parseCommaSet(offlineMsgIds);
                   for (Long id : msgIdsToRemove) {
                       existingSet.remove(id.toString());
                   }
                   fe.setOfflineReadMsg(fe.hashSetToString(existingSet));
               }
           }
       }catch (Exception e){

       }
    }

    /**
     * Returns null when nothing is stored; otherwise returns the same list object on every call,
     * emptied and refilled from the current setting.
     */
    public synchronized ArrayList<Long> getIds(){
        String offlineMsgIds= Engine.getInstance().getFrontEnd().getOfflineReadMsg();
        if(null==offlineMsgIds){
            return null;
        }
        // The split absorbs whitespace around commas, e.g. "12, 7 ,x" yields "12", "7", "x"; 12
        // and 7 are added and the bad "x" is logged and skipped by the catch below.
        List<String> idsList = Arrays.asList(offlineMsgIds.split("\\s*,\\s*"));
        ids.clear();
        Iterator<String> iterator = idsList.iterator();
        while (iterator.hasNext()){
            try{
                String val = iterator.next();
                if(!android.text.TextUtils.isEmpty(val)) {
                    ids.add(Long.valueOf(val.trim()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ids;

    }

	/**
	 * The read receipts of these messages went out, so they are no longer kept for sending.
	 */
	public synchronized void markRead(ArrayList<Long> msgIds){
		// Marking ids read is the same operation as removing them from the stored set.
		removeIds(msgIds);
	}
}
