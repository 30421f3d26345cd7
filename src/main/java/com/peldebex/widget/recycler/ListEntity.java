package com.peldebex.widget.recycler;

/**
 * An item of an indexed list: its pinyin gives its sort order and its index letter.
 */
public interface ListEntity {
    String getPinyin();
}
