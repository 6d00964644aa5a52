/*
 * Supplies random float jitter for particle values and fixed tables of texture regions, one table
 * per effect. Each table has a paired size array giving the width and height of its texture. The
 * three random helpers share one generator, so successive calls from anywhere draw from a single
 * sequence.
 */
package cn.dradaria.Particle;

import java.util.Random;

public class ParticleUtil {
    /**
     * Seeded with the current time when the class loads, so each run gives a different sequence.
     * Being static, it is shared by all three helpers.
     */
    private static Random mRandom = new Random(System.currentTimeMillis());

    /**
     * nextFloat lies in [0, 1), so the factor lies in (1 - percent, 1 + percent]. Example: base
     * 100 and percent 0.2 gives 120 when the draw is 0 and just over 80 when the draw nears 1. A
     * percent of 0 returns base unchanged.
     */
    public static float getRandomPercentValue(float base, float percent) {
        float retValue = base * (1.0f - (mRandom.nextFloat() * 2.0f * percent - percent));
        return retValue;
    }

    /**
     * Adds a uniform offset in [-offset, offset) to base. Example: base 10 and offset 3 gives a
     * value from 7 up to just under 13.
     */
    public static float getRandomOffsetValue(float base, float offset) {
        float retValue = base + (mRandom.nextFloat() * 2.0f * offset - offset);
        return retValue;
    }

    /**
     * Interpolates linearly from base toward top. Example: base 2 and top 5 gives [2, 5). If top
     * is below base, the range flips to (top, base].
     */
    public static float getRandomValue(float base, float top) {
        float retValue = base + (top - base) * mRandom.nextFloat();
        return retValue;
    }

    /**
     * *****shine*******
     */
    public static final int[] TEXTURE_SIZE_SHINE = new int[]{1590, 106};
    /**
     * Fifteen equal 106-pixel cells laid side by side in one row, since 15 × 106 = 1590, which
     * matches the width in TEXTURE_SIZE_SHINE.
     */
    public static final int[][] TEXTURE_COORDINATION_SHINE = {
            {0, 0, 106, 106, },
            {106, 0, 212, 106, },
            {212, 0, 318, 106, },
            {318, 0, 424, 106, },
            {424, 0, 530, 106, },
            {530, 0, 636, 106, },
            {636, 0, 742, 106, },
            {742, 0, 848, 106, },
            {848, 0, 954, 106, },
            {954, 0, 1060, 106, },
            {1060, 0, 1166, 106, },
            {1166, 0, 1272, 106, },
            {1272, 0, 1378, 106, },
            {1378, 0, 1484, 106, },
            {1484, 0, 1590, 106, }
    };

    /**
     * ******rain******
     */
    public static final int[] TEXTURE_SIZE_RAIN = new int[]{216,259};
    /**
     * Each row holds four ints. The third always exceeds the first and the fourth always exceeds
     * the second, and all stay within 216 by 259.
     */
    public static final int[][] TEXTURE_COORDINATION_RAIN = {
            {0, 0, 9, 55},
            {18, 0, 26, 48},
            {36, 0, 43, 42},
            {54, 0, 64, 55},
            {72, 0, 80, 48},
            {90, 0, 97, 41},
            {108, 0, 112, 103},
            {126, 0, 130, 136},
            {144, 0, 148, 168},
            {162, 0, 166, 104},
            {180, 0, 184, 136},
            {198, 0, 202, 168},
            {0, 70, 8, 113},
            {14, 70, 22, 112},
            {28, 70, 35, 106},
            {41, 70, 48, 106},
            {54, 70, 60, 98},
            {66, 70, 72, 98},
            {2, 142, 5, 209},
            {20, 142, 23, 230},
            {38, 142, 41, 250},
            {56, 142, 59, 209},
            {74, 142, 77, 229},
            {92, 142, 95, 249}
    };

    /**
     * ******snow******
     */
    public static final int[] TEXTURE_SIZE_SNOW = new int[]{186,160};
    /**
     * Cells have uneven sizes, grouped in bands that start at heights 0, 25, 62, 108 and 128. All
     * of them fit within 186 by 160.
     */
    public static final int[][] TEXTURE_COORDINATION_SNOW = {
            {0, 0, 19, 19},
            {31, 0, 48, 17},
            {62, 0, 77, 15},
            {93, 0, 108, 15},
            {124, 0, 137, 13},
            {155, 0, 166, 11},
            {0, 25, 28, 53},
            {32, 25, 59, 53},
            {62, 25, 82, 45},
            {94, 25, 113, 53},
            {124, 25, 140, 41},
            {156, 25, 172, 41},
            {0, 62, 28, 103},
            {38, 62, 62, 96},
            {75, 62, 97, 91},
            {112, 62, 130, 90},
            {148, 62, 165, 82},
            {0, 108, 11, 119},
            {31, 108, 41, 118},
            {62, 108, 72, 118},
            {93, 108, 102, 117},
            {124, 108, 132, 116},
            {155, 108, 162, 115},
            {0, 128, 16, 148},
            {32, 128, 46, 146},
            {62, 128, 76, 144},
            {94, 128, 106, 144},

    };

    /**
     * ******hail******
     */
    public static final int[] TEXTURE_SIZE_HAIL = new int[]{75,123};
    /**
     * Five regions, all within 75 by 123. The bottom edges reach only 74, so part of the texture's
     * height is covered by no row.
     */
    public static final int[][] TEXTURE_COORDINATION_HAIL = {
            {26, 0, 42, 35},
            {51, 0, 71, 38},
            {0, 42, 20, 74},
            {26, 42, 42, 72},
            {51, 42, 67, 72}
    };

    /**
     * ******sand storm******
     */
    public static final int[] TEXTURE_SIZE_SAND_STORM = new int[]{90,14};
    /**
     * Seven regions in a single strip. The last one ends exactly at 90 by 14, the full texture
     * size.
     */
    public static final int[][] TEXTURE_COORDINATION_SAND_STORM = {
            {0, 0, 10, 10},
            {12, 0, 22, 10},
            {24, 0, 34, 10},
            {36, 0, 46, 10},
            {48, 0, 60, 12},
            {62, 0, 74, 12},
            {76, 0, 90, 14}
    };

    /**
     * ******star******
     */
    public static final int[] TEXTURE_SIZE_STAR = new int[]{35,25};
    /**
     * A grid of 5-pixel cells, seven per row across 35 pixels. The last band at height 20 starts
     * at x 5 and holds six cells, for 34 rows in all.
     */
    public static final int[][] TEXTURE_COORDINATION_STAR = {
            {0, 0, 5, 5},
            {5, 0, 10, 5},
            {10, 0, 15, 5},
            {15, 0, 20, 5},
            {20, 0, 25, 5},
            {25, 0, 30, 5},
            {30, 0, 35, 5},
            {0, 5, 5, 10},
            {5, 5, 10, 10},
            {10, 5, 15, 10},
            {15, 5, 20, 10},
            {20, 5, 25, 10},
            {25, 5, 30, 10},
            {30, 5, 35, 10},
            {0, 10, 5, 15},
            {5, 10, 10, 15},
            {10, 10, 15, 15},
            {15, 10, 20, 15},
            {20, 10, 25, 15},
            {25, 10, 30, 15},
            {30, 10, 35, 15},
            {0, 15, 5, 20},
            {5, 15, 10, 20},
            {10, 15, 15, 20},
            {15, 15, 20, 20},
            {20, 15, 25, 20},
            {25, 15, 30, 20},
            {30, 15, 35, 20},
            {5, 20, 10, 25},
            {10, 20, 15, 25},
            {15, 20, 20, 25},
            {20, 20, 25, 25},
            {25, 20, 30, 25},
            {30, 20, 35, 25},
    };

}
