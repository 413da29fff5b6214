/*
 * Plugs a BurritoCall return type into Retrofit: the factory claims only BurritoCall<T> service
 * methods and wraps each call in an adapter that carries the method's Cache annotation. On load
 * the adapter first tries a cached body using the configured time cache and Yii cache provider.
 * Otherwise it enqueues the request, starts progress only if the request outlasts a delay, and
 * hands results to the callback on Retrofit's callback executor. Successful Serializable bodies
 * are written to both caches under the request hash, which later loads look up.
 */
package com.selbefen.burritoclient;

import android.os.Handler;
import android.os.Looper;

import com.selbefen.burritoclient.annotations.Cache;
import com.selbefen.burritoclient.enums.CachePolicy;
import com.selbefen.burritoclient.exceptions.BurritoRequestException;
import com.selbefen.burritoclient.exceptions.HttpRequestException;
import com.selbefen.burritoclient.interfaces.BurritoCall;
import com.selbefen.burritoclient.interfaces.ProgressListener;
import com.selbefen.burritoclient.interfaces.RetrofitBurritoCallback;
import com.selbefen.burritoclient.interfaces.YiiCacheProvider;
import com.selbefen.burritoclient.utils.RequestUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public class BurritoCallAdapterFactory extends CallAdapter.Factory {

    public BurritoCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try its other call adapter factories for other return
        // types.
        if (getRawType(returnType) != BurritoCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "BurritoCall must have generic type (e.g., BurritoCall<ResponseBody>)");
        }
        // The type argument is what the converters must produce, e.g.
        // BurritoCall<ActionResult<String>> gives ActionResult<String>.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        final Executor callbackExecutor = retrofit.callbackExecutor();
        // Read once per service method. It is null without a Cache annotation, which turns off
        // both cache reads and cache writes.
        final Cache useCacheAnnotation=getAnnotation(annotations);
        return new CallAdapter<BurritoCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <T> BurritoCall<T> adapt(Call<T> call) {
                return new BurritoCallAdapter<>(call, callbackExecutor,useCacheAnnotation);
            }
        };
    }

    private Cache getAnnotation(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            Class<? extends Annotation> annotationType = annotation.annotationType();
            if (Cache.class == annotationType) {
                return (Cache) annotation;
            }
        }
        return null;
    }

    public static class BurritoCallAdapter<T> implements BurritoCall<T> {

        /**
         * The delayed progress start is posted here, so onJobStarted runs on the main thread.
         */
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        private final Call<T> call;
        private final Executor callbackExecutor;
        private Cache useCacheAnnotation;
        /**
         * Read by showProgressRunnable to skip starting progress for a request that has already
         * finished.
         */
        private boolean hasRequestCompleted;
        /**
         * Set by skipCache(); makes load go to the network even when a fresh cache entry exists.
         */
        private boolean skipCache;
        private long startTime;
        private ProgressListener progressListener;

        public BurritoCallAdapter(Call<T> call, Executor callbackExecutor, Cache useCacheAnnotation) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
            this.useCacheAnnotation = useCacheAnnotation;
        }

        @Override
        public void cancel() {
            if (progressListener != null)
                progressListener.onJobEnded();
            // Drops a progress start still waiting in the handler, so it is not reported after
            // cancellation.
            mainThreadHandler.removeCallbacks(showProgressRunnable);
            call.cancel();
        }

        @Override
        public Response<T> loadBlocking() {
            Response<T> response = null;
            try {
                response = call.execute();
            } catch (IOException e) {
                // Runs synchronously on the caller's thread with no cache or progress handling; on
                // an IOException, null is returned.
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void load(final RetrofitBurritoCallback<T> callback) {
            Timber.d("Call method %s",call.request().url().toString());
            //first try cache
            if (!skipCache && shouldUseCache(useCacheAnnotation)) {
                // Cache hit: onSuccess runs at once on the caller's thread with what the Yii
                // provider holds, and no request or progress is started.
                Timber.d("Hit for %s found in cache, using that.", call.request().url().toString());
                callback.onSuccess(call, getFromCache(call.request()));
            } else {
                startTime = System.currentTimeMillis();
                // Progress is scheduled only after PROGRESS_IGNORE_THRESHOLD ms, so a request that
                // finishes sooner shows none.
                if (progressListener != null)
                    mainThreadHandler.postDelayed(showProgressRunnable, BurritoRequest.PROGRESS_IGNORE_THRESHOLD);
                // Reset before enqueue so a reused adapter does not carry the finished flag of an
                // earlier load.
                hasRequestCompleted = false;
                call.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(final Call<T> call, final Response<T> response) {
                        // Set on the network thread before switching executors, so the delayed
                        // progress start sees completion as early as possible.
                        hasRequestCompleted = true;
                        Timber.d("%s time taken : %s ms", call.request().url().toString(), (System.currentTimeMillis() - startTime));
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                stopProgressListener();
                                if (response.isSuccessful()) {
                                    //write to cache if needed
                                    if (useCacheAnnotation != null && useCacheAnnotation.policy() != CachePolicy.NEVER && response.body() instanceof Serializable) {
                                        // Only successful responses with a non-NEVER policy and a
                                        // Serializable body are cached; the rest still reach
                                        // onSuccess.
                                        writeToCache(response.body());
                                    }
                                    callback.onSuccess(call, response.body());
                                } else {
                                    // A status outside 200 to 299, for example 404, becomes an
                                    // HttpRequestException with the request and that code.
                                    callback.onFailure(call, new HttpRequestException(call.request(), response.code()));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Call<T> call, final Throwable t) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                stopProgressListener();
                                // Network errors and cancellations arrive here and are wrapped
                                // together with the request.
                                callback.onFailure(call, new BurritoRequestException(t,call.request()));
                            }
                        });
                    }

                    // Runs before the user callback, so onJobEnded comes before onSuccess or
                    // onFailure, even when onJobStarted never fired.
                    private void stopProgressListener() {
                        hasRequestCompleted = true;
                        if (progressListener != null)
                            progressListener.onJobEnded();
                    }
                });
            }
        }

        @Override
        public BurritoCall<T> setProgressListener(ProgressListener listener) {
            progressListener = listener;
            return this;
        }

        @Override
        public BurritoCall<T> skipCache() {
            skipCache = true;
            return this;
        }

        private final Runnable showProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable is not removed when the request completes, so this check is what
                // keeps a finished request from starting progress.
                if (!hasRequestCompleted && progressListener != null)
                    progressListener.onJobStarted();
            }
        };

        /**
         * THREE_MINUTES entries are valid for 3 minutes after being stored in the time cache;
         * UNTIL_RESTART entries are valid while the Yii cache holds them.
         */
        private boolean shouldUseCache(Cache useCache) {
            Map<String, Long> timeCache = BurritoClient.getConfiguration().getTimeCache();
            // Without a time cache, cache reads are off for every policy, UNTIL_RESTART included.
            if (timeCache == null || useCache == null || useCache.policy() == CachePolicy.NEVER)
                return false;
            // The key is the same request hash that writeToCache stores under.
            String requestHash = RequestUtils.getHash(call.request());
            if (useCache.policy() == CachePolicy.THREE_MINUTES) {
                if (timeCache.containsKey(requestHash)) {
                    // Stored at time T, the entry is used while now minus T is below
                    // DEFAULT_SHORT_CACHE_PERIOD. At exactly that period or later, it is removed
                    // and false is returned.
                    long timeStored = timeCache.get(requestHash);
                    // A stale key is removed, so later checks go straight to the network.
                    if ((System.currentTimeMillis() - timeStored) < BurritoRequest.DEFAULT_SHORT_CACHE_PERIOD) {
                        return true;
                    } else {
                        timeCache.remove(requestHash);
                    }
                }
            } else if (useCache.policy() == CachePolicy.UNTIL_RESTART) {
                // UNTIL_RESTART ignores timestamps and only asks whether the Yii provider still
                // holds the request.
                if (BurritoClient.getConfiguration().getYiiCacheProvider().contains(call.request())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Both policies read the body from the Yii provider. The result is null if the provider no
         * longer holds the request, and the unchecked cast assumes the stored object is a T.
         */
        private T getFromCache(Request request) {
            YiiCacheProvider provider = BurritoClient.getConfiguration().getYiiCacheProvider();
            if (provider.contains(request))
                return (T) provider.getObject(request);
            return null;
        }

        private void writeToCache(T serializable) {
            BurritoConfiguration configuration = BurritoClient.getConfiguration();
            if (!(serializable instanceof Serializable))
                throw new IllegalArgumentException("Data must be instance of Serializable");
            // A THREE_MINUTES hit needs both stores: freshness comes from the time cache and the
            // body from the Yii provider.
            if (configuration.getTimeCache() != null)
                configuration.getTimeCache().put(RequestUtils.getHash(call.request()), System.currentTimeMillis());
            if (configuration.getYiiCacheProvider() != null)
                configuration.getYiiCacheProvider().setObject(call.request(), (Serializable) serializable);
        }
    }
}
