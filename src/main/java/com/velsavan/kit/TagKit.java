/*
 * Packs up to 63 tags into one long bit mask: tag IDs 1 to 63 map to bits 0 to 62 through the
 * VALUES table, and add, remove and contain set, clear or test that bit. An ID outside the table
 * maps to 0, which every operation treats as absent, so add and remove return the mask unchanged
 * and contain returns false.
 */
package com.velsavan.kit;

import java.util.HashMap;
import java.util.Map;

/**
 * @apiNote: 标签工具
 */
public class TagKit {

    /**
     * Tag n maps to 2 to the power n-1, e.g. 3 to 4 and 63 to 4611686018427387904; bit 63, the
     * sign bit, is never assigned.
     */
    private static final Map<Integer, Long> VALUES = new HashMap<Integer, Long>() {{
        put(1, 1L);
        put(2, 2L);
        put(3, 4L);
        put(4, 8L);
        put(5, 16L);
        put(6, 32L);
        put(7, 64L);
        put(8, 128L);
        put(9, 256L);
        put(10, 512L);
        put(11, 1024L);
        put(12, 2048L);
        put(13, 4096L);
        put(14, 8192L);
        put(15, 16384L);
        put(16, 32768L);
        put(17, 65536L);
        put(18, 131072L);
        put(19, 262144L);
        put(20, 524288L);
        put(21, 1048576L);
        put(22, 2097152L);
        put(23, 4194304L);
        put(24, 8388608L);
        put(25, 16777216L);
        put(26, 33554432L);
        put(27, 67108864L);
        put(28, 134217728L);
        put(29, 268435456L);
        put(30, 536870912L);
        put(31, 1073741824L);
        put(32, 2147483648L);
        put(33, 4294967296L);
        put(34, 8589934592L);
        put(35, 17179869184L);
        put(36, 34359738368L);
        put(37, 68719476736L);
        put(38, 137438953472L);
        put(39, 274877906944L);
        put(40, 549755813888L);
        put(41, 1099511627776L);
        put(42, 2199023255552L);
        put(43, 4398046511104L);
        put(44, 8796093022208L);
        put(45, 17592186044416L);
        put(46, 35184372088832L);
        put(47, 70368744177664L);
        put(48, 140737488355328L);
        put(49, 281474976710656L);
        put(50, 562949953421312L);
        put(51, 1125899906842624L);
        put(52, 2251799813685248L);
        put(53, 4503599627370496L);
        put(54, 9007199254740992L);
        put(55, 18014398509481984L);
        put(56, 36028797018963968L);
        put(57, 72057594037927936L);
        put(58, 144115188075855872L);
        put(59, 288230376151711744L);
        put(60, 576460752303423488L);
        put(61, 1152921504606846976L);
        put(62, 2305843009213693952L);
        put(63, 4611686018427387904L);
    }};

    /**
     * 移除标签子项
     */
    public static long remove(long tags, int tagId) {
        long flag;
        // Subtraction happens only after the bit is confirmed set, so it clears exactly that bit:
        // tags 5 with tagId 3 gives 5 - 4 = 1, while tagId 2 leaves 5 as it is.
        if (hasBits(tags, (flag = getValue(tagId)))) {
            return tags - flag;
        }
        return tags;
    }

    /**
     * 标签是否包含指定标签
     */
    public static boolean contain(long tags, int tagId) {
        return hasBits(tags, getValue(tagId));
    }

    /**
     * 获取指定标签的值
     */
    public static long getValue(int tagId) {
        if (VALUES.containsKey(tagId)) {
            return VALUES.get(tagId);
        }

        return 0;
    }

    /**
     * 合并新增标签
     */
    public static long add(long tags, int tagId) {
        long flag;
        // The check keeps addition from carrying into higher bits: tags 5 with tagId 2 gives 7,
        // but adding tagId 3 again returns 5 instead of 9.
        if (hasBits(tags, (flag = getValue(tagId)))) {
            return tags;
        }
        return tags + flag;
    }

    /**
     * 标签是否包含指定flag
     */
    private static boolean hasBits(long tags, long flag) {
        long value;
        // A zero flag, as getValue returns for an unknown ID, fails here, so it never counts as
        // present.
        if ((value = tags & flag) == 0) {
            return false;
        }

        // Requires every bit of flag to be set; with the single-bit flags from VALUES, any nonzero
        // overlap already equals flag.
        return value == flag;
    }

}
