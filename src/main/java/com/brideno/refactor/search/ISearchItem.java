package com.brideno.refactor.search;

/**
 * Searchable view of a collection.
 */
public interface ISearchItem {
    boolean isPublished();

    String getSourceId();

    boolean isAccessibleInApp();

    String getTitle();
}
