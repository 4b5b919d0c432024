/*
 * Orders ZimuSort items by their one-letter sort key for Collections.sort. Both keys must be
 * non-null, because equals is called on them.
 */
package com.dalvatix.lincom.view.sortlistview;

import com.dalvatix.lincom.domain.ZimuSort;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter: "@" first, "#" last, the letters A-Z between.
 */
public class PinyinComparator implements Comparator<ZimuSort> {

    @Override
    public int compare(ZimuSort o1, ZimuSort o2) {
        String first = o1.getSortLetters();
        String second = o2.getSortLetters();
        // Checked first, so a pair of equal keys such as "@" and "@" or "#" and "#" gives 0 rather
        // than reaching the fixed-order branches.
        if (first.equals(second)) {
            return 0;
        }
        // "@" against "#" lands here and gives -1, so "@" comes before "#" too.
        if (first.equals("@") || second.equals("#")) {
            return -1;
        }
        if (first.equals("#") || second.equals("@")) {
            return 1;
        }
        // Plain string order is enough for single upper-case letters.
        return first.compareTo(second);
    }
}
