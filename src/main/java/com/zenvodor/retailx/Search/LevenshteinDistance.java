package com.zenvodor.retailx.Search;

/**
 * Weighted edit distance in which insertion and deletion cost 0.5 and substitution costs 1. The
 * result is therefore not the classic integer Levenshtein count; for example, "ab" against "ba"
 * gives 1.0.
 */
public class LevenshteinDistance {

    public static double getLevenshteinDistance(String x, String y)
    {
        if (x == null || y == null) {
            throw new IllegalArgumentException("Strings must not be null");
        }

        int n = x.length();
        int m = y.length();

        // An empty side costs the other string's length times the 0.5 gap cost.
        if (n == 0) {
            return m * 0.5;
        } else if (m == 0) {
            return n * 0.5;
        }

        // Only two rows are kept, so memory is O(n) in the length of x.
        double p[] = new double[n + 1];
        double d[] = new double[n + 1];
        double _d[];

        int i;
        int j;

        char y_j;

        int cost;

        for (i = 0; i <= n; i++) {
            p[i] = i * 0.5;
        }

        for (j = 1; j <= m; j++) {
            y_j = y.charAt(j - 1);
            d[0] = j * 0.5;

            for (i = 1; i <= n; i++) {
                cost = (x.charAt(i - 1) == y_j ? 0 : 1);
                // minimum of cell to the left+0.5, to the top+0.5, diagonally left and up +cost
                d[i] = Math.min(Math.min(d[i - 1]+0.5, p[i] + 0.5), p[i - 1] + cost);
            }

            // copy current distance counts to 'previous row' distance counts
            _d = p;
            p = d;
            d = _d;
        }

        // our last action in the above loop was to switch d and p, so p now
        // actually has the most recent cost counts
        return p[n];
    }
}
