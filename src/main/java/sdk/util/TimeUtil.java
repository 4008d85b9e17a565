/*
 * Returns the current Unix time in whole seconds, truncating milliseconds, so 1999 ms gives 1.
 */
package sdk.util;

/**
 * 获取时间
 */
public class TimeUtil {
    /**
     * 当前时间秒
     */
    public static Long currentTimeSeconds() {
        long time = System.currentTimeMillis();
        return time / 1000;
    }
}
