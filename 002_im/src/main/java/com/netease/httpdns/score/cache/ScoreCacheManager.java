/*
 * Caches one IP model per host in a memory map keyed by the MD5 of the host name, backed by a
 * SharedPreferences file that stores each model as JSON under the same key. insertModel writes to
 * both layers. getIPModel reads memory first; on a miss it parses the stored JSON and puts the
 * result into memory, so later reads skip the disk. clearMemoryCache drops only the map, while
 * clearAllCache also empties the preferences file. The map is a plain HashMap with no locking.
 */
package com.netease.httpdns.score.cache;

import android.content.Context;
import android.text.TextUtils;

import com.netease.httpdns.cache.SharedPreferencesHelper;
import com.netease.httpdns.module.IPModel;
import com.netease.httpdns.util.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreCacheManager implements IScoreCache {

    private static final String SCORE_SP_NAME = "score_sp_name";
    /**
     * Keys are MD5 digests of host names, not raw hosts, so every lookup must hash the host the
     * same way before it touches the map.
     */
    private final Map<String, IPModel> mMemoryCache = new HashMap<String, IPModel>();
    private Context mContext;

    public ScoreCacheManager(Context context) {
        // The application context is kept so the cache never holds on to whatever shorter-lived
        // context the caller passed in.
        mContext = context.getApplicationContext();
    }

    @Override
    public void addMemoryCache(String host, IPModel ipModel) {
        if (TextUtils.isEmpty(host)) {
            return;
        }

        if(ipModel == null) {
            return;
        }

        String hostMD5 = MD5Util.getMD5(host);

        IPModel targetModel = mMemoryCache.get(hostMD5);
        if(targetModel != null) {
            mMemoryCache.remove(hostMD5);
        }

        mMemoryCache.put(hostMD5, ipModel);
    }

    @Override
    public void clearAllCache() {
        mMemoryCache.clear();
        SharedPreferencesHelper.clearAll(mContext, SCORE_SP_NAME);
    }

    @Override
    public void clearMemoryCache() {
        mMemoryCache.clear();
    }

    @Override
    public List<IPModel> getAllMemoryCache() {
        List<IPModel> list = new ArrayList<IPModel>();
        for (Map.Entry<String, IPModel> entry : mMemoryCache.entrySet()) {
            // The order follows HashMap iteration, so the list has no particular host order. Each
            // call builds a new list.
            list.add(mMemoryCache.get(entry.getKey()));
        }
        return list;
    }

    @Override
    public IPModel getIPModel(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        String hostMD5 = MD5Util.getMD5(host);
        IPModel result = mMemoryCache.get(hostMD5);
        if (result == null) {
            String resultJson = SharedPreferencesHelper.getString(mContext, SCORE_SP_NAME, hostMD5);
            // When create yields null, nothing is cached and the method returns null.
            IPModel resultFromDisk = IPModel.create(resultJson);
            if (resultFromDisk != null) {
                addMemoryCache(host, resultFromDisk);
                result = resultFromDisk;
            }
        }

        return result;
    }

    @Override
    public void insertModel(String host, IPModel model) {
        if (TextUtils.isEmpty(host)) {
            return;
        }

        if(model == null) {
            return;
        }

        addMemoryCache(host, model);

        // The key is recomputed with the same hash that addMemoryCache used, so getIPModel can
        // still find the saved JSON after clearMemoryCache.
        SharedPreferencesHelper.saveString(mContext, SCORE_SP_NAME, MD5Util.getMD5(host), model.toJson());
    }

}
