package com.dalvetec.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ISRUtil {

	// get double, if absent return [def]
	public static final double optDouble(Double def, String key, Map<String, Object> map) {
		double result;
		if (map != null && map.containsKey(key)) {
			// A value of another numeric type gives [def]; an Integer stored under this key is not
			// widened. A null [def] throws on unboxing when the key is absent.
			result = (map.get(key) instanceof Double) ? (double) map.get(key) : def;
		} else {
			result = def;
		}
		return result;
	}
	
	// get int, if absent return [def]
	public static final int optInt(Integer def, String key, Map<String, Object> map) {
		int result;
		if (map != null && map.containsKey(key)) {
			result = (map.get(key) instanceof Integer) ? (int) map.get(key) : def;
		} else {
			result = def;
		}
		return result;
	}
	
	// get long (stored as String), if absent return [def]
	public static final long optLong(Long def, String key, Map<String, Object> map) {
		long result;
		// Only a String is accepted because putLong stores longs as text; a text that is not a
		// number throws NumberFormatException.
		if (map != null && map.containsKey(key) && map.get(key) instanceof String) {
			result = Long.parseLong((String) map.get(key));
		} else {
			result = def;
		}
		return result;
	}
	
	
	private static final ISaveRestore restoreObject(ISaveRestore target, String key, Map<String, Object> map) {
		// restore target from the nested map
		return (ISaveRestore) target.restore((Map<String, Object>) map.get(key));
	}
	
	private static final Object readInstance(Class<?> target, String key, Map<String, Object> map) throws IllegalAccessException, InstantiationException {
		return readInstanceOrNew(target, hasNoArgConstructor(target), key, map);
	}
	
	private static final Object readInstanceOrNew(Class<?> target, boolean noArgConstructor, String key, Map<String, Object> map) throws IllegalAccessException, InstantiationException {
		Object obj = map.get(key);
		// A stored value that already has the class is returned as is. Otherwise a fresh instance
		// is filled by restore, and InstantiationException or IllegalAccessException go to the
		// caller.
		if (!target.isInstance(obj)) {
			obj = target.newInstance();
			// Without a public no-arg constructor the result is null; callers skip null keys and
			// values.
			obj = noArgConstructor ? restore(obj, key, map) : null;
		}
		return obj;
	}
	
	/**
	 * A stored value is used only when its shape matches the target: a Map for ISaveRestore,
	 * Collection or Map targets, or the same class for simple values. Any other mismatch leaves
	 * [target] unchanged, and any Throwable is printed and swallowed, so callers always get a
	 * value back.
	 */
	public static final <ToType> ToType restore(ToType target, String key, Map<String, Object> map) {
		try {
			if (target != null && map!=null && map.containsKey(key)) {
				
				// get object to restore from
				Object sharedPrefsData = map.get(key);
				
				// [target] restores itself from the nested map
				if (target instanceof ISaveRestore && sharedPrefsData instanceof Map) {
					// The result of restore is dropped, so an ISaveRestore must fill itself in
					// place; returning a different object has no effect here.
					restoreObject((ISaveRestore) target, key, map);
				}
				// [target] is a Collection type and sharedPrefsData is a Map
				else if (target instanceof Collection && sharedPrefsData instanceof Map) {
					restoreCollection((Collection) target, key, map);
				}
				// [target] is a Map type and sharedPrefsData is a Map
				else if (target instanceof Map && sharedPrefsData instanceof Map) {
					restoreMap((Map) target, key, map);
				}
				// [target] is simple type and class types of target and sharedPrefsData are same
				else if (target.getClass().isInstance(sharedPrefsData) && isSimpleValue(target)) {
					// take the stored value
					target = (ToType) sharedPrefsData;
				}			
				// [target] is a convertible array and the stored value is a String
				else if (isConvertible(target) && map.get(key) instanceof String) {
					String arrTmp = arrayText(target, (String) map.get(key));
					if (arrTmp != null) {
						target = (ToType) arrTmp;
					}
				}
				
			}	// endif target
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return target;
	}

	// text of a numeric array; boolean arrays and other types give null
	private static final <TYPE> String arrayText(TYPE target, String origStr) {
		if (target instanceof boolean[]) {
			// null means do nothing
		} else if (target instanceof byte[]) {
			return Arrays.toString((byte[]) target);
		} else if (target instanceof short[]) {
			return Arrays.toString((short[]) target);
		} else if (target instanceof int[]) {
			return Arrays.toString((int[]) target);
		} else if (target instanceof long[]) {
			return Arrays.toString((long[]) target);
		}
		return null;
	}
	
	// returns the class name unchanged
	private static final String identity(String orig_str) {
		return orig_str;
	}
	
	// restore collection-object's [collection]'s data from map
	private static final Collection<Object> restoreCollection(Collection<Object> collection, String key, Map<String, Object> map) {
		try {
			if (map.get(key) instanceof Map) {
				// get value corresponding to the key and convert type
				Object result = map.get(key);
				Map coll_md = (Map) result;
				if (coll_md.containsKey("collectionSize")) {
					int size = optInt(0, "collectionSize", coll_md);
					// The collection is cleared only when the stored size is positive, so a size
					// of 0 keeps the current elements.
					if (size > 0) collection.clear();	// load coll data, thus need remove it before to insert elements
					for (int i=0; i<size; ++i) {
						String className_key = "elemClassName_" + i;
						String data_key = "elem_" + i;
						// With no stored class name, Class.forName("") throws
						// ClassNotFoundException and that element is skipped.
						String className = new String();
						if (coll_md.containsKey(className_key)) {
							className = identity(restore(className, className_key, coll_md));
						}
						try {
							// An element whose class cannot be loaded or built is skipped, so the
							// restored collection can be shorter than collectionSize.
							Class _target = Class.forName(className);
							if (coll_md.containsKey(data_key)) {
								collection.add(readInstance(_target, data_key, coll_md));
							}
						}
						catch (ClassNotFoundException e) {}
						catch (InstantiationException e) {}
						catch (IllegalAccessException e) {}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return collection;
	}
	
	// restore map-object's [map] from map
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static final Map<Object, Object> restoreMap(Map<Object, Object> map, String key, Map<String, Object> sharedPrefsMap) {
		try {
			if (sharedPrefsMap.get(key) instanceof Map) {
				
				Object result = sharedPrefsMap.get(key);
				Map collection_md = (Map)result;
				
				// [restoreData] has data
				if (collection_md.containsKey("mapSize") && collection_md.containsKey("keyClassName")) {
					
					int size = optInt(0, "mapSize", collection_md);	// get map size;
					
					// get class of key
					String className = identity((String)collection_md.get("keyClassName"));
					
					try {
						
						// A single key class is used for all entries; an unloadable key class
						// leaves [map] unchanged.
						Class keyClass = Class.forName(className);
						boolean hasNoArgConstructor = hasNoArgConstructor(keyClass);
						
						// Clearing happens only after the key class has loaded, so a failure
						// before this point keeps the old entries.
						if (size > 0) map.clear();
						for (int i=0; i<size; ++i) {	// get all objects
							
							String key_key = "key_" + i;
							String data_key = "value_" + i;
							String className_key = "valueClassName_" + i;
							
							// get value class
							String clazzName = new String();
							if (collection_md.containsKey(className_key)) {
								clazzName = identity(restore(clazzName, className_key, collection_md));
							}
							
							try {
								Class valueClass = Class.forName(clazzName);
								
								if (collection_md.containsKey(key_key) && collection_md.containsKey(data_key)) {
									Object _key = readInstanceOrNew(keyClass, hasNoArgConstructor, key_key, collection_md);
									Object _value = readInstance(valueClass, data_key, collection_md);
								
									// Entries whose key or value cannot be rebuilt are dropped
									// instead of stored as null.
									if (_key != null && _value != null) {
										map.put(_key, _value);
									}
								}
							}
							catch (ClassNotFoundException e) {}
							catch (InstantiationException e) {}
							catch (IllegalAccessException e) {}
						}
						
					}
					catch (ClassNotFoundException e) {}
				}
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return map;
	}
	
	// get boolean, if absent return [def]
	public static final boolean optBoolean(Boolean def, String key, Map<String, Object> map) {
		boolean result;
		if (map != null && map.containsKey(key)) {
			result = (map.get(key) instanceof Boolean) ? (boolean) map.get(key) : def;
		} else {
			result = def;
		}
		return result;
	}
	
	/**
	 * Not used in this class.
	 */
	private static final String TAG = "ISRUtil";
	
	// judge if [target] has no-parameter Constructor
	private static final boolean hasNoArgConstructor(Class<?> target) {
		boolean hasNoArgConstructor = false;
		try {
			// getConstructor finds only public constructors, so a private no-arg constructor
			// counts as absent.
			target.getConstructor();
			hasNoArgConstructor = true;
		} catch (NoSuchMethodException e) {
			
		}
		return hasNoArgConstructor;
	}
	
	// if target is simple value, then itself can be stored
	static final boolean isSimpleValue(Object target) {
		// Double is not listed, so put stores no plain Double and restore does not replace a
		// Double target with the stored value; use putDouble and optDouble instead.
		return target instanceof String
				|| target instanceof ISaveRestore
				|| target instanceof Integer
				|| target instanceof Boolean
				|| target instanceof Long
				|| target instanceof Byte
				|| target instanceof Short;
	}
	
	// save [target] to map
	private static final void saveRestorable(ISaveRestore target, String key, Map<String, Object> map) {
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		target.save(map2);
		map.put(key, map2);
	}
		
	public static final void putBoolean(Boolean target, String key, Map<String, Object> map) {
		if (map != null && key != null) {
			map.put(key, target);
		}
	}
	
	public static final void putDouble(Double target, String key, Map<String, Object> map) {
		if (map != null && key != null) {
			map.put(key, target);
		}
	}
	
	public static final void putInt(Integer target, String key, Map<String, Object> map) {
		if (map != null && key != null) {
			map.put(key, target);
		}
	}
	
	// Long is stored as a String; read it back with optLong
	public static final void putLong(Long target, String key, Map<String, Object> map) {
		if (map != null && key != null) {
			// A null [target] throws NullPointerException here.
			map.put(key, target.toString());
		}
	}
	
	public static final <FromType> void put(FromType target, String key, Map<String, Object> map) {
		if (target != null && map != null && key != null) {
			
			// [target] implements ISaveRestore and saves itself into a nested map
			if (target instanceof ISaveRestore) {
				saveRestorable((ISaveRestore) target, key, map);
			}
			// [target] is a Collection type
			else if (target instanceof Collection) {
				saveCollection((Collection) target, key, map);
			}
			else if (target instanceof Map) {
				saveMap((Map) target, key, map);
			}
			else {
				Object result = target;
				if (isSimpleValue(target)) {
					// put data in map
				} else if (isConvertible(target)) {
					// convert array to String
					result = toArrayString(target);
					// An array type toArrayString does not handle gives null, and nothing is
					// stored.
					if (result == null) {
						return;
					}
				} else {
					return;
				}
				map.put(key, result);
			}
			
			
		}
	}	// end func put
	
	// put the content of [coll] in [map]
	private static final void saveCollection(Collection<?> coll, String key, Map<String, Object> map) {
		// An empty collection writes no entry, and restore then keeps whatever the target already
		// holds.
		if (coll.isEmpty()) return;
		
		HashMap<String, Object> collMap = new HashMap<String, Object>();	// object value
		map.put(key, collMap);
		
		putInt(coll.size(), "collectionSize", collMap);
		
		int i=0;
		for (Object obj : coll) {
			String className_key = "elemClassName_" + i;	// obj className_key
			String data_key = "elem_" + i;					// obj data_key
			
			// save obj className_key
			put(obj.getClass().getName(), className_key, collMap);
			// save the object's value
			put(obj, data_key, collMap);
			++i;
		}
	}
	
	private static final void saveMap(Map<?, ?> map, String key, Map<String, Object> sharedPrefsMap) {
		if (map.isEmpty()) return;
		
		HashMap<String, Object> collMap = new HashMap<String, Object>();	// coll key, value
		sharedPrefsMap.put(key, collMap);

		// save class type of the first key
		Iterator<?> keyIter = map.keySet().iterator();
		while (keyIter.hasNext()) {
			final Object it = keyIter.next();
			// Only the first key is checked; later keys of another class are still written but are
			// read back with this first class.
			if (!isSimpleValue(it))	// not simple value as key, stop
				return ;
			else {
				put(it.getClass().getName(), "keyClassName", collMap);
				break;	// there is a object
			}
		}
		
		putInt(map.size(), "mapSize", collMap);
		
		int i=0;
		for (Object key2 : map.keySet()) {
			String key_key = "key_" + i;
			String data_key = "value_" + i;
			String className_key = "valueClassName_" + i;
			
			// save
			put(key2, key_key, collMap);
			
			Object value = map.get(key2);
			// A null value throws here.
			put(value.getClass().getName(), className_key, collMap);
			put(value, data_key, collMap);
			++i;
		}
	}

	// array conversion is disabled: no value is treated as convertible
	static final <TYPE> boolean isConvertible(TYPE target) {
		return false;
	}
	
	// convert [target] that is array to String
	private static final <TYPE> String toArrayString(TYPE target) {
		if (target instanceof boolean[]) {
			return Arrays.toString((boolean[]) target);
		}
		else if (target instanceof byte[]) {
			return Arrays.toString((byte[]) target);
		}
		else if (target instanceof short[]) {
			return Arrays.toString((short[]) target);
		}
		else if (target instanceof int[]) {
			return Arrays.toString((int[]) target);
		}
		else if (target instanceof long[]) {
			return Arrays.toString((long[]) target);
		}
		else {
			return null;
		}
	}
}
