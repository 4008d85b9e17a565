/*
 * Holds one shared table of seventeen integer weights and nothing else.
 */
package sdk.util;

/**
 * 身份证前 17 位的加权因子（校验位 = 加权和 % 11 对应的字符）
 */
public class IdCardWeights {
    public static final int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
}
