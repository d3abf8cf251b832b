/*
 * Abstract bitmap memory cache that keeps a running byte total in mCachedSize and trims it when a
 * put pushes the total past MAX_LIMITED_SIZE. The put here only adds the new bitmap's size and
 * evicts; the bitmap itself is not stored. Eviction walks the records in the order returned by
 * sortedRecyclableBitmaps and removes each through the subclass's remove until the total is back
 * under the limit. CacheRecord wraps each bitmap with its size, use count and last-use time so
 * subclasses can rank records. put and clear run under one ReentrantLock.
 */
package com.netease.loginapi.image.cache.memory.impl;

import android.graphics.Bitmap;

import com.netease.loginapi.image.BitmapConstant;
import com.netease.loginapi.image.BitmapUtils;
import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 限制总内存的图片缓存，图片内存总长度限度为 {@link BitmapConstant#MAX_CACHE_SIZE}。
 * <p>
 * 所有put进来的图片，都会有一个包装类{@link CacheRecord}， 包含该图片的一些信息。
 * <p>
 * 一旦put之后缓存图片的内存超过该阈值就会触发回收行为：
 *
 * <pre>
 *    按 {@link BaseLimitedBitmapCache#sortedRecyclableBitmaps()} 返回的顺序循环遍历回收图片，
 *  若图片缓存内存>预定的 <b>MAX_CACHE_SIZE</b>, 且未超过排序之后的数组的下标，就会回收图片。
 * </pre>
 *
 */
public abstract class BaseLimitedBitmapCache<K> implements BitmapMemoryCache<K> {

    /**
     * The use statistics change only through getBitmap, which gives subclasses data for picking
     * eviction order.
     */
    public static class CacheRecord {
        private Object key;
        private Bitmap bitmap;
        private int usedTimes;

        private long leastUsedTime;
        private long createTime;
        private long size;
        public long getSize() {
            return size;
        }

        public Object getKey() {
            return key;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public long getLeastUsedTime() {
            return leastUsedTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public CacheRecord(Object key, Bitmap bitmap) {
            super();
            this.key = key;
            this.bitmap = bitmap;
            this.createTime = System.currentTimeMillis();
            this.leastUsedTime = this.createTime;
            // The size is measured once, at construction; a null bitmap records 0.
            this.size = bitmapSize(bitmap);
        }

        /**
         * Counts as a use and refreshes leastUsedTime. Eviction reads through bitmap() instead, so
         * checking a record does not count as a use.
         */
        public Bitmap getBitmap() {
            usedTimes++;
            leastUsedTime = System.currentTimeMillis();
            return bitmap();
        }

        public Bitmap bitmap() {
            // A recycled or destroyed bitmap reads as null.
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            return "Key:" + key + " UsedTimes:" + usedTimes + " LeastUseTime:" + leastUsedTime;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof CacheRecord) {
                CacheRecord record = (CacheRecord) o;
                // Two records are equal when they wrap equal bitmaps; otherwise this falls back to
                // identity.
                if (bitmap != null && bitmap.equals(record.bitmap)) {
                    return true;
                }
            }

            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // Requires a non-null bitmap; after destory() or with a null bitmap, this throws
            // NullPointerException.
            return bitmap.hashCode();
        }

        /**
         * Drops the reference without recycling it; bitmap() returns null afterwards.
         */
        public void destory() {
            bitmap = null;
        }
    }

    static final long MAX_LIMITED_SIZE = BitmapConstant.MAX_CACHE_SIZE;

    /**
     * An int counter, so bitmap sizes are cast to int before being added.
     */
    private AtomicInteger mCachedSize = new AtomicInteger(0);

    private ReentrantLock mLock = new ReentrantLock();

    /**
     * 寻找最合适回收的图片
     *
     */
    public abstract CacheRecord[] sortedRecyclableBitmaps();

    /**
     * A negative size subtracts; put uses this to deduct evicted bitmaps.
     */
    protected void increaseCacheSize(int size) {
        mCachedSize.addAndGet(size);
    }

    @Override
    public boolean put(K key, Bitmap bitmap) {
        mLock.lock();

        // A null bitmap is not counted and still reports success.
        if (bitmap == null) {
            mLock.unlock();
            return true;
        } else {

            try {
                // Added before trimming, so the total already includes the incoming bitmap when
                // compared with the limit.
                int memorySize = (int) bitmapSize(bitmap);
                mCachedSize.addAndGet(memorySize);
                print("#CacheSize:" + sizeDesc(mCachedSize.get()));

                // 内存回收逻辑
                if (mCachedSize.get() > MAX_LIMITED_SIZE) {
                    // Stops once the total is within the limit or the array runs out; in the
                    // second case the total stays above the limit.
                    CacheRecord[] recordArr = sortedRecyclableBitmaps();
                    int index = 0;
                    while (mCachedSize.get() > MAX_LIMITED_SIZE && index < recordArr.length) {
                        CacheRecord record = recordArr[index];
                        Bitmap bitmapToRemove = record.bitmap();
                        index++;
                        print("#回收图片:" + record.key);
                        // A record whose bitmap is gone has no measurable size, so it is only
                        // removed by key.
                        if (bitmapToRemove == null) {
                            remove(record.key);
                        } else {
                            // The snapshot shows whether remove adjusted the counter. For example,
                            // with a 12 MB total, a 10 MB limit and a 3 MB victim, an unchanged 12
                            // is reduced to 9 and the loop stops.
                            int tempSize = mCachedSize.get();
                            remove(record.key);
                            // remove未更新缓存大小时，手动扣除该图片的大小
                            if (tempSize == mCachedSize.get()) {
                                increaseCacheSize((int) -bitmapSize(bitmapToRemove));
                            }
                        }
                    }
                }
            } finally {
                mLock.unlock();
            }
            return true;
        }
    }

    void print(Object msg) {
    }

    @Override
    public long cacheSize() {
        return mCachedSize.get();
    }

    public static long bitmapSize(Bitmap bitmap) {
        return bitmap == null ? 0 : BitmapUtils.bitmapSize(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
    }

    @Override
    public void clear() {
        mLock.lock();
        try {
            // Keys are copied first so removing entries does not disturb iteration over the live
            // collection. The counter is then reset to 0 whatever remove did, and System.gc is
            // only a hint.
            Collection<K> keys = keys();
            ArrayList<K> list = new ArrayList<K>();
            list.addAll(keys);
            for (K key : list) {
                remove(key);
            }
            mCachedSize.set(0);
            System.gc();
        } finally {
            mLock.unlock();
        }
    }

    String sizeDesc(long size) {
        // Bytes to megabytes as a float; 3145728 gives "3.0mb".
        return size / 1024f / 1024f + "mb";
    }

}
