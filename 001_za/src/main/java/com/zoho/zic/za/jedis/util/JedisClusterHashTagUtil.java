/*
 * Keeps the older static entry points for hash-tag extraction and cluster-compliant match-pattern
 * checks, each forwarding its argument unchanged to JedisClusterHashTag and returning that result.
 */
package com.zoho.zic.za.jedis.util;

/**
 * @deprecated Use {@link JedisClusterHashTag} instead.
 */
@Deprecated()
public final class JedisClusterHashTagUtil {

  private JedisClusterHashTagUtil() {
    // guards against instantiation, including via reflection
    throw new InstantiationError("Must not instantiate this class");

  }

  @Deprecated
  public static String getHashTag(String key) {
    return JedisClusterHashTag.getHashTag(key);
  }

  /**
   * Both overloads exist so that byte-array and String patterns each reach the matching overload
   * of the delegate.
   */
  @Deprecated
  public static boolean isClusterCompliantMatchPattern(byte[] matchPattern) {
    return JedisClusterHashTag.isClusterCompliantMatchPattern(matchPattern);
  }

  @Deprecated
  public static boolean isClusterCompliantMatchPattern(String matchPattern) {
    return JedisClusterHashTag.isClusterCompliantMatchPattern(matchPattern);
  }
}
