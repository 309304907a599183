package com.brideno.utilities;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Interns the strings that repeat across the catalogue models (types, templates, data sources) so
 * equal values share one instance.
 */
public class ObjectPool {
    /**
     * Thread-safe; entries are never removed.
     */
    private static final ConcurrentHashMap<String, String> pool = new ConcurrentHashMap<>();

    /**
     * The value itself, or "" for null; never null.
     */
    public static String valueString(String value) {
        // Only maps null; the value is not interned.
        return value == null ? "" : value;
    }

    public static String getAndSaveTypeResourceReuse(String type) {
        return reuse(type);
    }

    public static String getAndSaveTemplateIdReuse(String templateId) {
        return reuse(templateId);
    }

    public static String getAndSaveTemplateNameReuse(String templateName) {
        return reuse(templateName);
    }

    public static String getAndSaveTypeDataReuse(String type) {
        return reuse(type);
    }

    public static String getAndSaveDataSourceReuse(String dataSource) {
        return reuse(dataSource);
    }

    /**
     * The pooled instance equal to the value; null stays null.
     */
    private static String reuse(String value) {
        // Null is not pooled.
        if (value == null) {
            return null;
        }
        // putIfAbsent returns the earlier instance, or null when this value is the first, which
        // then becomes the shared one.
        String pooled = pool.putIfAbsent(value, value);
        return pooled == null ? value : pooled;
    }
}
