/*
 * Front for settings and contact storage. The contact methods create a fresh UserDao on each call.
 * On a cache miss the settings getters read PreferenceManager and store the result in an in-memory
 * map keyed by Key. Setters write through to PreferenceManager and update the same map, so later
 * getters see the new value. The constructor calls PreferenceManager.init before any getInstance
 * call made here.
 */
package com.soltenia.android.edinburghtravel.charting.help;

import android.content.Context;

import com.soltenia.android.edinburghtravel.charting.db.UserDao;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoModel {

	protected Context context = null;
	/**
	 * A stored null still counts as a miss, because get returns null for it, so the next call
	 * reads the source again.
	 */
	protected Map<Key,Object> valueCache = new HashMap<Key, Object>();
	/**
	 * Shared dao, created lazily by the disabled-id getters; the contact methods use their own
	 * local UserDao instead.
	 */
	UserDao dao = null;
	public DemoModel(Context ctx){
		context = ctx;
		PreferenceManager.init(context);
	}
	
	public boolean saveContactList(List<EaseUser> contactList) {
		UserDao dao = new UserDao(context);
		dao.saveContactList(contactList);
		return true;
	}
	
	public Map<String, EaseUser> getContactList() {
		UserDao dao = new UserDao(context);
		return dao.getContactList();
	}
	
	public void saveContact(EaseUser user){
		UserDao dao = new UserDao(context);
		dao.saveContact(user);
	}
	
	public boolean getSettingMsgNotification(){
		Object val = valueCache.get(Key.VibrateAndPlayToneOn);
		
		if(val == null){
			val =  PreferenceManager.getInstance().getSettingMsgNotification(context);
			valueCache.put(Key.VibrateAndPlayToneOn, val);
		}
		
		// When PreferenceManager supplies null, the result defaults to true.
		return (val == null) ?  true : (Boolean)val;
	}
	
	public boolean getSettingMsgSound(){
		Object val = valueCache.get(Key.PlayToneOn);
		
		if(val == null){
			val = PreferenceManager.getInstance().getSettingMsgSound(context);
			valueCache.put(Key.PlayToneOn, val);
		}

		
		return (val == null) ? true : (Boolean)val;
	}
	
	public void setSettingMsgSound(boolean paramBoolean){
	    PreferenceManager.getInstance().setSettingMsgSound(paramBoolean);
		// Updating the cache after persisting lets the next getSettingMsgSound return this value
		// without a preference read.
		valueCache.put(Key.PlayToneOn, paramBoolean);
	}



	public boolean getSettingMsgSpeaker(){
		Object val = valueCache.get(Key.SpakerOn);
		if(val == null){
			val = PreferenceManager.getInstance().getSettingMsgSpeaker(context);
			valueCache.put(Key.SpakerOn, val);
		}

		return (val == null) ?  true : (Boolean)val;
	}
	
	public void setSettingMsgSpeaker(boolean paramBoolean){
	    PreferenceManager.getInstance().setSettingMsgSpeaker(paramBoolean);
		valueCache.put(Key.SpakerOn, paramBoolean);
	}

	
	public boolean getSettingMsgVibrate(){
		Object val = valueCache.get(Key.VibrateOn);
		if(val == null){
			val = PreferenceManager.getInstance().getSettingMsgVibrate(context);
			valueCache.put(Key.VibrateOn, val);
		}

		return (val == null) ?  true : (Boolean)val;
	}


	/**
	 * After the first non-null load, every call returns the same cached list instance, so a caller
	 * that changes it changes what later calls see.
	 */
	public List<String> getDisabledIds(){
		Object ids = valueCache.get(Key.DisabledIds);
		if(dao == null){
			dao = new UserDao(context);
		}
		
		if(ids == null){
			ids = dao.getDisabledIds();
			valueCache.put(Key.DisabledIds, ids);
		}
		
		return (List<String>) ids;
	}
	
	public List<String> getDisabledGroups(){
		Object ids = valueCache.get(Key.DisabledGroups);
		if(dao == null){
			dao = new UserDao(context);
		}
		
		if(ids == null){
			ids = dao.getDisabledGroups();
			valueCache.put(Key.DisabledGroups, ids);
		}
		
		return (List<String>) ids;
	}
	public void setCurrentUserName(String username){
		PreferenceManager.getInstance().setCurrentUserName(username);
	}
	/**
	 * Each constant names one valueCache slot; the notification getter uses VibrateAndPlayToneOn,
	 * separate from VibrateOn and PlayToneOn.
	 */
	enum Key {
		VibrateAndPlayToneOn, VibrateOn, PlayToneOn, SpakerOn, DisabledGroups, DisabledIds
	}
}
