/*
 * Maps feature ids to the classes that implement them. The unmodifiable wrapper fixes the map at
 * class load, and an unknown id yields null.
 */
package ca.belvalix.myuwindsormobile.android.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NativeFeatureRecord {
	
	protected static Map<String, Class<?>> nativeFeatureRecord;
	
	static {
		Map<String, Class<?>> record = new HashMap<String, Class<?>>();
		NativeFeatureRecord.nativeFeatureRecord = Collections.unmodifiableMap(record);
	}
	
	public static Class<?> getFeatureClass( String id ) {
		return NativeFeatureRecord.nativeFeatureRecord.get( id );
	}

}
