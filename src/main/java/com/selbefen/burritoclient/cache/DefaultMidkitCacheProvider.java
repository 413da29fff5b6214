/*
 * Keeps ActionRequest results in an in-memory map keyed by the request's hash, reached through one
 * lazily created instance. Entries stay until they are overwritten, removed by a null write, or
 * cleared; nothing here expires them.
 */
package com.selbefen.burritoclient.cache;

import com.selbefen.burritoclient.ActionRequest;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultMidkitCacheProvider implements CacheProvider {

  private static DefaultMidkitCacheProvider _instance;

  private Map<String, Object> inMemoryCache = new ConcurrentHashMap<>();

  private DefaultMidkitCacheProvider() {
  }

  @Override
  public boolean haveData(ActionRequest actionRequest) {
    // Requests with equal hashes share one entry, so getHash decides which requests count as the
    // same.
    return inMemoryCache.containsKey(actionRequest.getHash());
  }

  @Override
  public Object getObject(ActionRequest actionRequest) {
    return inMemoryCache.get(actionRequest.getHash());
  }

  @Override
  public void setObject(ActionRequest actionRequest, Serializable data) {
    // ConcurrentHashMap rejects null values, so a null write removes the entry instead, which lets
    // callers invalidate a single request.
    if (data == null) {
      inMemoryCache.remove(actionRequest.getHash());
    } else {
      inMemoryCache.put(actionRequest.getHash(), data);
    }
  }

  @Override
  public void clear() {
    inMemoryCache.clear();
  }

  public static DefaultMidkitCacheProvider getInstance() {
    if (_instance == null) {
      _instance = new DefaultMidkitCacheProvider();
    }

    return _instance;
  }
}
