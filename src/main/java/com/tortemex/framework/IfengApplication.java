/*
 * Keeps a process-wide map of arbitrary attributes that code holding this Application can read,
 * set or remove; a missing key reads as null.
 */
package com.tortemex.framework;

import android.app.Application;

import java.util.HashMap;

public class IfengApplication extends Application{
		private HashMap<Object, Object> attribute = new HashMap<Object, Object>();
		
		public Object getAttribute(Object key) {
			return attribute.get(key);
		}
	 
		public void setAttribute(Object key, Object value) {
			attribute.put(key, value);
		}
		
		public void removeAttribute(Object key){
			attribute.remove(key);
		}

		@Override
		public void onCreate() {
			super.onCreate();
		}
}
