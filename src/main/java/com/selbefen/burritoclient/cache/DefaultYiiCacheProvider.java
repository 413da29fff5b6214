/*
 * Stores results for raw OkHttp requests in an in-memory map keyed by RequestUtils.getHash,
 * reached through one lazily created instance. Entries stay until overwritten or cleared.
 */
package com.selbefen.burritoclient.cache;

import com.selbefen.burritoclient.interfaces.YiiCacheProvider;
import com.selbefen.burritoclient.utils.RequestUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

public class DefaultYiiCacheProvider implements YiiCacheProvider {

  private static DefaultYiiCacheProvider _instance;

  public static DefaultYiiCacheProvider getInstance() {
    if (_instance == null) {
      _instance = new DefaultYiiCacheProvider();
    }

    return _instance;
  }

  private Map<String, Object> inMemoryCache = new ConcurrentHashMap<>();

  @Override
  public boolean contains(Request request) {
    // Two requests that produce the same hash share one entry.
    String key = RequestUtils.getHash(request);
    return inMemoryCache.containsKey(key);
  }

  @Override
  public Object getObject(Request request) {
    String key = RequestUtils.getHash(request);
    return inMemoryCache.get(key);
  }

  @Override
  public void setObject(Request request, Serializable data) {
    String key = RequestUtils.getHash(request);
    // Callers must pass non-null data, because ConcurrentHashMap.put throws NullPointerException
    // for a null value.
    inMemoryCache.put(key, data);
  }

  @Override
  public void clear() {
    inMemoryCache.clear();
  }
}
