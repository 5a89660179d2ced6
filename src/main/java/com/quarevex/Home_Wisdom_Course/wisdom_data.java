/*
 * Keeps one shared, index-addressed cache of mission card results in a static list that
 * removeAll_and_NewData fills with null slots. The other methods clear or fill slots in place and
 * never grow the list.
 */
package com.quarevex.Home_Wisdom_Course;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.MissionUserCardByUserId;

public class wisdom_data {

    public static List<MissionUserCardByUserId> wisdom_data;

    //删除所有或者初始化
    public static void removeAll_and_NewData(int sum) {
        wisdom_data = new ArrayList<>();
        for (int i = 0; i < sum; i++) {
            wisdom_data.add(null);
        }
    }

    //删除指定一个
    public static void remove_a(int index) {
        if (wisdom_data != null && wisdom_data.size() != 0) {
            if (index < wisdom_data.size()) {
                wisdom_data.set(index, null);
            }
        }

    }

    //删除部分（包含该元素及其后）
    public static void remove_Part(int index) {
        // Clears the slot at index and every later one, e.g. index 2 on five slots nulls slots 2
        // to 4.
        if (wisdom_data != null && wisdom_data.size() != 0) {
            for (int i = 0; i < wisdom_data.size(); i++) {
                if (i >= index)
                    wisdom_data.set(i, null);
            }
        }
    }


    //获取
    public static MissionUserCardByUserId getData(int index) {
        // Returns null for a missing list, an index at or past the end, an empty slot, or a card
        // with no records, so callers get only cards that have records.
        if (wisdom_data != null && wisdom_data.size() != 0) {
            if (index < wisdom_data.size()) {
                if (wisdom_data.get(index) != null && wisdom_data.get(index).records != null && wisdom_data.get(index).records.size() != 0)
                    return wisdom_data.get(index);
            }
        }
        return null;
    }

    //修改
    public static void setData(MissionUserCardByUserId missionUserCardByUserId, int index) {
        // Writes are dropped until the list has been sized, and for indexes at or past its end.
        if (wisdom_data != null && wisdom_data.size() != 0) {
            if (index < wisdom_data.size())
                wisdom_data.set(index, missionUserCardByUserId);
        }
    }
}
