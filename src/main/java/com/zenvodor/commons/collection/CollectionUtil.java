/*
 * Static helpers that build integer ranges, turn integer lists into string arrays, and read a JSON
 * array string into a list of strings.
 */
package com.zenvodor.commons.collection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CollectionUtil {

    /**
     * Inclusive at both ends, so (3, 5) gives [3, 4, 5]; the list is empty when either bound is
     * null or value1 is greater than value2.
     */
    public static List<Integer> getValueBetween(Integer value1, Integer value2) {
        List<Integer> list = new ArrayList<Integer>();
        if(value1 != null && value2 != null) {
            for (int x = value1; x <= value2; x++) {
                list.add(x);
            }
        }

        return list;
    }

    public static String[] toStringArray(List<Integer> intList) {
        String[] arr;
        // A null or empty list gives a zero-length array, never null.
        if(intList == null || intList.isEmpty()) {
            arr = new String[0];
        }
        else {
            arr = new String[intList.size()];
            for(int i = 0, len = intList.size(); i<len; i++) {
                arr[i] = intList.get(i).toString();
            }
        }
        return arr;
    }

    public static List<String> jsonArrayToList(String json) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                // Concatenating with "" turns every element into its string form, so the number 5
                // becomes "5".
                list.add(jsonArray.get(i) + "");
            }
        }
        catch(JSONException e) {}
        return list;
    }

}
