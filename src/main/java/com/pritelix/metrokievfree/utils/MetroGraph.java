/*
 * Holds a fixed directed graph of 52 numbered nodes with travel weights and answers route queries
 * over it. A single shared instance fills the adjacency matrix once. shortestPath runs Dijkstra's
 * algorithm from one node to another and returns the node sequence. pathLength adds up the weights
 * of such a sequence plus 20 for every intermediate node.
 */
package com.pritelix.metrokievfree.utils;

import android.util.SparseIntArray;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class MetroGraph {
    /**
     * adjacency[a][b] is the weight for going from a to b, and -1 means no direct edge. The size
     * 52 also bounds every node index the methods accept.
     */
    private int[][] adjacency = new int[52][52];

    /**
     * Created eagerly when the class loads, so the matrix is built once and shared by all callers.
     */
    private static final MetroGraph instance = new MetroGraph();

    private MetroGraph() {
        initEdges();
    }

    public static MetroGraph getInstance() {
        return instance;
    }

    private void initEdges() {
        // -1 marks pairs without a direct edge
        for (int[] m : adjacency) {
            Arrays.fill(m, -1);
        }

        // Each pair is written in both directions with separate weights; for example, 0 to 1 costs
        // 125 but 1 to 0 costs 150. No edge joins 17 with 18 or 35 with 36, so the chains 0–17,
        // 18–35 and 36–51 meet only through the pairs 9–39, 10–25 and 26–40.
        adjacency[0][1] = 125;
        adjacency[1][0] = 150;

        adjacency[1][2] = 150;
        adjacency[2][1] = 165;

        adjacency[2][3] = 85;
        adjacency[3][2] = 90;

        adjacency[3][4] = 85;
        adjacency[4][3] = 90;

        adjacency[4][5] = 170;
        adjacency[5][4] = 155;

        adjacency[5][6] = 95;
        adjacency[6][5] = 95;

        adjacency[6][7] = 165;
        adjacency[7][6] = 155;

        adjacency[7][8] = 95;
        adjacency[8][7] = 95;

        adjacency[8][9] = 90;
        adjacency[9][8] = 85;

        adjacency[9][10] = 90;
        adjacency[10][9] = 85;

        adjacency[9][39] = 200;

        adjacency[10][11] = 130;
        adjacency[11][10] = 145;

        adjacency[11][12] = 90;
        adjacency[12][11] = 90;

        adjacency[12][13] = 130;
        adjacency[13][12] = 115;

        adjacency[13][14] = 135;
        adjacency[14][13] = 135;

        adjacency[14][15] = 100;
        adjacency[15][14] = 100;

        adjacency[15][16] = 125;
        adjacency[16][15] = 125;

        adjacency[16][17] = 115;
        adjacency[17][16] = 115;

        adjacency[18][19] = 110;
        adjacency[19][18] = 110;

        adjacency[19][20] = 90;
        adjacency[20][19] = 95;

        adjacency[20][21] = 130;
        adjacency[21][20] = 125;

        adjacency[21][22] = 145;
        adjacency[22][21] = 145;

        adjacency[22][23] = 110;
        adjacency[23][22] = 120;

        adjacency[23][24] = 80;
        adjacency[24][23] = 80;

        adjacency[24][25] = 95;
        adjacency[25][24] = 95;

        adjacency[25][26] = 95;
        adjacency[25][10] = 230;
        adjacency[10][25] = 230;

        adjacency[26][25] = 95;

        adjacency[26][27] = 85;
        adjacency[26][40] = 200;

        adjacency[27][26] = 85;

        adjacency[27][28] = 90;
        adjacency[28][27] = 90;

        adjacency[28][29] = 75;
        adjacency[29][28] = 70;

        adjacency[29][30] = 90;
        adjacency[30][29] = 95;

        adjacency[30][31] = 85;
        adjacency[31][30] = 85;

        adjacency[31][32] = 125;
        adjacency[32][31] = 115;

        adjacency[32][33] = 180;
        adjacency[33][32] = 180;

        adjacency[33][34] = 80;
        adjacency[34][33] = 80;

        adjacency[34][35] = 130;
        adjacency[35][34] = 130;

        adjacency[36][37] = 120;
        adjacency[37][36] = 125;

        adjacency[37][38] = 185;
        adjacency[38][37] = 185;

        adjacency[38][39] = 270;
        adjacency[39][38] = 240;

        adjacency[39][40] = 85;
        adjacency[40][39] = 85;

        adjacency[40][41] = 105;
        adjacency[41][40] = 110;

        adjacency[39][9] = 200;
        adjacency[40][26] = 200;

        adjacency[41][42] = 115;
        adjacency[42][41] = 125;

        adjacency[42][43] = 105;
        adjacency[43][42] = 100;

        adjacency[43][44] = 145;
        adjacency[44][43] = 150;

        adjacency[44][45] = 250;
        adjacency[45][44] = 245;

        adjacency[45][46] = 90;
        adjacency[46][45] = 85;

        adjacency[46][47] = 160;
        adjacency[47][46] = 150;

        adjacency[47][48] = 160;
        adjacency[48][47] = 150;

        adjacency[48][49] = 110;
        adjacency[49][48] = 110;

        adjacency[49][50] = 120;
        adjacency[50][49] = 115;

        adjacency[50][51] = 130;
        adjacency[51][50] = 130;
    }

    public List<Integer> shortestPath(int s, int t) {
        // dist holds only the nodes not yet settled, and removing a node from it marks it settled.
        // That is why the scans below walk dist rather than all 52 nodes.
        SparseIntArray dist = new SparseIntArray(52);

        SparseIntArray prev = new SparseIntArray(52);

        dist.put(s, 0);

        // Every other node starts at Integer.MAX_VALUE, meaning not yet reached.
        for (int i = 0; i < 52; i++) {
            if (i != s) {
                dist.put(i, Integer.MAX_VALUE);
            }
        }

        int min;
        int subj;

        // s is reused as the node settled last, and the loop stops once t has been settled. If s
        // equals t at the start, the result is just [t].
        while (s != t) {
            min = Integer.MAX_VALUE;
            subj = -1;

            // Linear scan for the unsettled node with the smallest distance.
            for (int i = 0; i < dist.size(); i++) {
                int index = dist.keyAt(i);
                if (dist.get(index) < min) {
                    min = dist.get(index);
                    subj = index;
                }
            }

            // No unsettled node has a finite distance, so t cannot be reached and null is
            // returned.
            if (subj < 0) {
                return null;
            }

            dist.delete(subj);

            for (int i = 0; i < dist.size(); i++) {
                int index = dist.keyAt(i);

                // The > 0 test skips the -1 entries, and min here is a real path length.
                if (adjacency[subj][index] > 0 && adjacency[subj][index] + min < dist.get(index)) {
                    dist.put(index, adjacency[subj][index] + min);

                    prev.put(index, subj);
                }
            }

            s = subj;
        }

        // Walks prev back from t. The start node has no prev entry, so get with default -1 ends
        // the walk. From 0 to 2, node 0 is settled first, then 1 at 125 with prev 0, then 2 at 275
        // with prev 1, giving [0, 1, 2].
        Deque<Integer> path = new ArrayDeque<>();

        path.add(t);

        while (prev.get(t, -1) != -1) {
            path.addFirst(prev.get(t));
            t = prev.get(t);
        }

        return new ArrayList<>(path);
    }

    /**
     * Sums the edge weights between consecutive nodes and adds 20 for each node strictly between
     * the ends. For [0, 1, 2] this is 125 + 150 + 20 = 295. A list with zero or one node gives 0.
     * Consecutive nodes must be joined by an edge, otherwise its -1 entry is added.
     */
    public int pathLength(List<Integer> nodes) {
        int res = 0;

        for (int i = 0; i < nodes.size() - 1; i++) {
            res += adjacency[nodes.get(i)][nodes.get(i + 1)];

            if (i < nodes.size() - 2)
                res += 20;
        }
        return res;
    }
}
