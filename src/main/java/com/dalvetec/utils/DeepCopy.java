/*
 * Copies collections, maps and byte arrays element by element through copyObject. copyObject keeps
 * strings as they are, makes new Integer and Long objects, clones CloneableBox instances, and
 * sends nested collections and maps back through copyCollection and copyMap. An element of any
 * other type copies to null.
 */
package com.dalvetec.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class DeepCopy {
    private static final String TAG = "c";

    /**
     * Subclasses get a shallow field copy from Object.clone. The catch returns null, which copyMap
     * treats as an entry to drop.
     */
    public static class CloneableBox <TYPE> implements Cloneable {
        @Override
        @SuppressWarnings("unchecked")
        public TYPE clone () {
            TYPE result = null;
            try {
                result = (TYPE) super.clone();
            }
            catch (CloneNotSupportedException e) {
            }
            return result;
        }
    }

    @SuppressWarnings("unchecked")
    private static <TYPE> TYPE copyObject (TYPE object) {
        TYPE result = object;
        if (object instanceof String) {
            // The same effect as deep copy
        }
        else if (object instanceof Integer) {
            result = (TYPE) new Integer(((Integer) object).intValue());
        }
        else if (object instanceof Long) {
            result = (TYPE) new Long(((Long) object).longValue());
        }
        else if (object instanceof CloneableBox) {
            result = ((CloneableBox<TYPE>) object).clone();
        }
        else if (object instanceof Collection) {
            result = (TYPE) copyCollection((Collection) object);
        }
        else if (object instanceof Map) {
            result = (TYPE) copyMap((Map) object);
        }
        else {
            result = null;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <TYPE> Collection<TYPE> copyCollection (Collection<TYPE> collection) {
        Collection<TYPE> target = null;
        if (collection instanceof LinkedList) {
            target = new LinkedList<TYPE>();
        }
        else if (collection instanceof ArrayList) {
            target = new ArrayList<TYPE>();
        }
        else if (collection instanceof TreeSet) {
            target = new TreeSet<TYPE>();
        }
        else if (collection instanceof HashSet) {
            target = new HashSet<TYPE>();
        }
        if (target != null) {
            for (TYPE one: collection) {
                target.add(copyObject(one));
            }
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    public static <KEY, VALUE> Map<KEY, VALUE> copyMap (Map<KEY, VALUE> map) {
        Map<KEY, VALUE> target = null;
        if (map instanceof HashMap) {
            target = new HashMap<KEY, VALUE>();
        }
        else if (map instanceof TreeMap) {
            target = new TreeMap<KEY, VALUE>();
        }
        if (target != null) {
            for (KEY key: map.keySet()) {
                KEY key2 = copyObject(key);
                VALUE value2 = copyObject(map.get(key));
                if (key2 != null && value2 != null) {
                    target.put(key2, value2);
                }
            }
        }
        return target;
    }

    /**
     * Null in gives null out; otherwise the result is a new array of the same length.
     */
    public static byte[] copyBytes (byte[] src) {
        byte[] target = null;
        if (src != null) {
            target = Arrays.copyOf(src, src.length);
        }
        return target;
    }
}
