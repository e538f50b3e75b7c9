package com.lanrano.mehradjammusic.utils;

/**
 * Row click callback of the list adapters; receives the id of the album or track tapped.
 */
public interface OnItemClicked {
    /**
     * ID is the row's database id, not its adapter position: the second album row gives 2.
     */
    void itemClicked(int ID);
}
