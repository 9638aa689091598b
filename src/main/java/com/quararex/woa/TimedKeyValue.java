package com.quararex.woa;

/**
 * 一段时间键值
 * 
 */
public class TimedKeyValue {
  // key
  private final String key;
  // 值
  private final String value;
  // 获取的时间
  private long timestamp = System.currentTimeMillis();

  /**
   * 构造函数
   * 
   * @param _key
   *            关键字
   * @param _value
   *            值
   */
  public TimedKeyValue(String _key, String _value) {
    this.key = _key;
    this.value = _value;
    this.timestamp = System.currentTimeMillis();
  }

  /**
   * 返回获取的时间
   * 
   * @return 时间戳
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * 返回当前关键字
   * 
   * @return 关键字
   */
  public String getKey() {
    return key;
  }

  /**
   * 返回当前值
   * 
   * @return 值
   */
  public String getValue() {
    return value;
  }
}
