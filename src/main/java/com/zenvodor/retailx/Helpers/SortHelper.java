package com.zenvodor.retailx.Helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SortHelper {

    /**
     * Returns the entries ordered by value, highest first (a higher search score is a better match).
     */
    public static HashMap<String, Double> sortByValues(HashMap<String, Double> map) {
        List<Map.Entry<String, Double>> entries = new ArrayList<>(map.entrySet());
        entries.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        // The order exists only in this LinkedHashMap; copying it into a plain HashMap loses it.
        HashMap<String, Double> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Double> entry : entries)
            sorted.put(entry.getKey(), entry.getValue());
        return sorted;
    }
}
