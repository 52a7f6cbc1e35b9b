package com.dravevo.adapter;

import io.rong.app.model.SortModelHaveCheck;

import java.util.Comparator;

/**
 * Orders selectable contacts by the first letter of their name's pinyin, A to Z, with "#" (names
 * not starting with a letter) last. Contacts under the same letter keep their order.
 */
public class SeekFriendPinYinComparator implements Comparator<SortModelHaveCheck> {

    @Override
    public int compare(SortModelHaveCheck o1, SortModelHaveCheck o2) {
        return compareLetters(o1.getSortModel().getSortLetters(), o2.getSortModel().getSortLetters());
    }

    static int compareLetters(String l1, String l2) {
        boolean other1 = l1 == null || "#".equals(l1);
        boolean other2 = l2 == null || "#".equals(l2);
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return l1.compareTo(l2);
    }
}
