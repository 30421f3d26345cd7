/*
 * Interface for objects that save themselves to and restore from maps.
 */
package com.dalvetec.utils;

import java.util.Map;

public interface ISaveRestore {
	public void save(Map<String, Object> map);
	public Object restore(Map<String, Object> map);
}
