/*
 * Compares two SortModel contacts by index letter first. Ties fall back to each name's full pinyin
 * from CharacterParser.
 */
package com.dravevo.common;

import com.dravevo.model.SortModel;
import com.dravevo.utils.CharacterParser;

import java.util.Comparator;

/**
 * Orders contacts for the side-bar index: by index letter A..Z with "#" last, then by the pinyin
 * of the name.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = letter(o1);
        String l2 = letter(o2);
        // A null letter counts as "#", and "#" sorts after every letter: "#" against "B" returns
        // 1, so the "#" contact goes last.
        if (!l1.equals(l2)) {
            if ("#".equals(l1)) {
                return 1;
            }
            if ("#".equals(l2)) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        // When the letters match, names compare by their full pinyin string. A missing user or
        // name counts as "", so it sorts first within its group.
        return pinyin(o1).compareTo(pinyin(o2));
    }

    private static String letter(SortModel model) {
        String letter = model.getSortLetters();
        return letter == null ? "#" : letter;
    }

    private static String pinyin(SortModel model) {
        if (model.getUserInfo() == null || model.getUserInfo().getName() == null) {
            return "";
        }
        return CharacterParser.getInstance().getSelling(model.getUserInfo().getName());
    }
}
