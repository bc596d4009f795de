/*
 * Interface of read-only accessors for an item: cover, look count, tip, title and type.
 */
package com.welvetro.mindor.entity;

public interface GoodSearch {
    String getCover();

    int getLookCount();

    String getTip();

    String getTitle();

    String getType();
}
