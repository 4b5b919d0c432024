/*
 * Contract requiring implementers to supply the letters they are sorted by.
 */
package com.dalvatix.lincom.domain;

public interface ZimuSort {
    /**
     * @return  获取该联系人的首字母
     */
    String getSortLetters();
}
