package com.quararex.woa;

/**
 * 频率控制器
 * 
 */
public class RateLimiter {
  private static long lastCheckTime = 0L;

  /**
   * 检查频率，限制为每分钟一次
   * 
   * @return true表示可以执行，false表示应该跳过
   */
  public static boolean shouldRefresh() {
    long currentTime = System.currentTimeMillis();
    // 距离上次至少1分钟才再次放行
    if (currentTime - lastCheckTime >= 60000L) {
      lastCheckTime = currentTime;
      return true;
    }
    return false;
  }

  /**
   * 重置频率控制
   */
  public static void reset() {
    lastCheckTime = 0L;
  }
}
