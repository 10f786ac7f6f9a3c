package com.android.myvolley;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {
    /***
     * Retrieves an entry from the cache
     * 
     * @param key 保存在缓存中的数据的key.
     * @return 如果在cache中找到给定的key就返回一个Entry，否则返回null
     */
    public Entry get(String key);

    /**
     * 把一个条目放到cache里
     * 
     * @param key 条目的key.
     * @param entry 添加到cache里的条目
     */
    public void put(String key, Entry entry);

    /**
     * 为cache执行任何可能需要的初始化
     */
    public void initialize();

    /**
     * 使一个key的cache数据无效。不删除缓存的key，但是把它标识为过期的，让它过期之后可以被删除
     * 
     * @param key 无效的cache的key
     * @param fullExpire 如果为真，则entry完完全全的过期了;
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * 移除一个缓存的key
     * 
     * @param key 要删除的key
     */
    public void remove(String key);
    
    /**
     * Empties the cache.
     */
    public void clear();
    
    /**
     * Data and metadata for an entry returned by the cache.
     */
    public static class Entry {
        /** cache十条目的数据的二进制数据，如果有的话 */
        public byte[] data;

        /** E-tag */
        public String etag;

        /** 服务时间 */
        public long serverDate;

        /** 相应过期时间之后，基于时间的TTL  */
        public long ttl;

        /** 相应要被刷新时，基于时间的 TTL  */
        public long softTtl;

        /** 相应头 */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /** 如果真，这个实体已经过期 */
        public boolean isExpired() {
            // The entry counts as expired once the hard TTL, an absolute epoch-millisecond time,
            // is earlier than now; a ttl of 0 is always expired.
            return this.ttl < System.currentTimeMillis();
        }

        /******
         * 如果真，就应该从网络中刷新条目
         * 
         * @return True if the entry needs refreshing.
         */
        public boolean refreshNeeded() {
            // Compares the soft TTL against the clock, so an entry can still be usable but due for
            // refresh when softTtl has passed and ttl has not.
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
