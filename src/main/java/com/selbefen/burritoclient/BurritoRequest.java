/*
 * Builds one API call, sends it as a form POST whose single field carries the request's JSON
 * parameters, and delivers the parsed result to a callback on the main thread. load either answers
 * at once from the configured cache provider or enqueues the call on the shared OkHttp client,
 * with this object as the OkHttp callback. onResponse parses on the network thread and, still
 * there, reports the sid and writes cacheable data. It then posts the outcome to the main looper,
 * where the progress listener is stopped before success, failure or exception dispatch. The
 * exception listener and the extra parameters are static, so every request shares them.
 */
package com.selbefen.burritoclient;

import android.os.Handler;
import android.os.Looper;

import com.selbefen.burritoclient.encoding.MidkitResponseParser;
import com.selbefen.burritoclient.exceptions.BurritoRequestException;
import com.selbefen.burritoclient.interfaces.BurritoCallback;
import com.selbefen.burritoclient.interfaces.BurritoConQuesoCallback;
import com.selbefen.burritoclient.interfaces.ModifyDataListener;
import com.selbefen.burritoclient.interfaces.ProgressListener;
import com.selbefen.burritoclient.interfaces.RequestExceptionListener;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class BurritoRequest<T> implements Callback {
    /**
     * Delay in milliseconds before the progress listener is told a job started; a call that
     * finishes sooner never triggers onJobStarted.
     */
    protected static final int PROGRESS_IGNORE_THRESHOLD = 250;

    public static final String JSONPARAMS = "jsonparams";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Default cache period for short time caching.
     */
    protected static final int DEFAULT_SHORT_CACHE_PERIOD = 1000 * 60 * 3; //3 minutes

    /**
     * Process-wide receiver for exceptions whose callback is null or does not take exceptions
     * itself; see dispatchRequestException.
     */
    private static RequestExceptionListener requestExceptionListener;

    /**
     * Tag attached to every request.
     */
    private static final String EAT24 = "EAT24";
    /**
     * Runs on the main looper like MAIN_HANDLER, but it is kept apart so removeCallbacks on it
     * cancels only the delayed progress start.
     */
    private static Handler progressHandler = new Handler(Looper.getMainLooper());

    /**
     * Static map shared by all requests; the setter replaces the reference held here.
     */
    private static Map<String, Object> extraParameters = new HashMap<>();

    private String apiMethod;
    private Type returnType;
    private ProgressListener progressListener;
    private boolean fromCache;
    private boolean saveToCache;
    private boolean saveToCacheShortTime;

    private ModifyDataListener<T> modifyDataListener;
    private BurritoConQuesoCallback<T> burritoCallback;
    private ActionRequest actionRequest;

    /**
     * Set on the main thread by stopProgressListener and read by showProgressRunnable, so a
     * delayed start that runs after the call ended does nothing.
     */
    private boolean hasRequestFinished;
    /**
     * Written on the OkHttp callback thread in onResponse and read later in the runnable posted to
     * the main thread.
     */
    private Exception parseException;
    private ActionResult<T> actionResult;

    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!hasRequestFinished) progressListener.onJobStarted();
        }
    };

    public BurritoRequest(String apiMethod, Type returnType) {
        this.apiMethod = apiMethod;
        this.returnType = returnType;
        actionRequest = new ActionRequest(apiMethod);

        // Cache reading is on by default; skipCache turns it off for this request only.
        fromCache = true;
    }

    /**
     * Listener allows to modify data of result.
     *
     * @param modifyDataListener listener for modifying result
     */
    protected void setModifyDataListener(ModifyDataListener<T> modifyDataListener) {
        this.modifyDataListener = modifyDataListener;
    }

    protected void setSaveToCacheShortTime(boolean saveToCacheShortTime) {
        this.saveToCacheShortTime = saveToCacheShortTime;
    }

    protected void setSaveToCache(boolean saveToCache) {
        this.saveToCache = saveToCache;
    }

    /**
     * Indicate that request need to show progress dialog.
     *
     * @param progressListener listener for handle when dialog need to show or hide
     */
    public BurritoRequest<T> setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * Indicate that request need fetch data from server.
     * By default request read data from cache.
     */
    public BurritoRequest<T> skipCache() {
        this.fromCache = false;
        return this;
    }

    /**
     * @return API request.
     */
    public ActionRequest getActionRequest() {
        return actionRequest;
    }

    protected static void setExtraParameters(Map<String, Object> extraParameters) {
        BurritoRequest.extraParameters = extraParameters;
    }

    public static Map<String, Object> getExtraParameters() {
        return extraParameters;
    }

    public static void setRequestExceptionListener(RequestExceptionListener listener) {
        requestExceptionListener = listener;
    }

    public static RequestExceptionListener getRequestExceptionListener() {
        return requestExceptionListener;
    }

    public static void clearRequestExceptionListener() {
        setRequestExceptionListener(null);
    }

    protected void addParameter(String name, Object parameter) {
        actionRequest.addParameter(name, parameter);
    }

    protected void addParameterIfNotNull(String name, Object parameter) {
        if (parameter != null) {
            addParameter(name, parameter);
        }
    }

    /**
     * Method load request result from cache or from server.
     */
    public void load(BurritoConQuesoCallback<T> callback) {
        BurritoConfiguration config = BurritoClient.getConfiguration();
        this.burritoCallback = callback;

        // The cache answers only when shouldUseCache agrees and a provider exists that holds data
        // for this request; the hit is delivered on the caller's thread, with no progress and no
        // network call.
        if (shouldUseCache(actionRequest) && config.getCacheProvider() != null
                && config.getCacheProvider().haveData(actionRequest)) {
            processSuccessfulResult((T) config.getCacheProvider().getObject(actionRequest));
        } else {
            if (progressListener != null) {
                // The progress start is deferred by PROGRESS_IGNORE_THRESHOLD, and
                // stopProgressListener cancels it if the response arrives first.
                progressHandler.postDelayed(showProgressRunnable, PROGRESS_IGNORE_THRESHOLD);
            }

            Timber.d("Call method %s%s", Eat24API.HOST, actionRequest.getMethod());

            String jsonParams = actionRequest.getJsonparams();
            // The whole parameter set travels as one form field, named by JSONPARAMS.
            RequestBody formBody = new FormBody.Builder()
                    .add(JSONPARAMS, jsonParams)
                    .build();

            // The URL is read from the static HOST at send time, so a later host switch affects
            // only later requests; the tag marks every call built here.
            Request request = new Request.Builder()
                    .url(Eat24API.HOST + actionRequest.getMethod())
                    .tag(EAT24)
                    .post(formBody)
                    .build();
            // enqueue returns at once, and OkHttp later calls onFailure or onResponse on one of
            // its own threads.
            BurritoClient.getOkHttpClient().newCall(request).enqueue(this);
        }
    }

    public void load() {
        // With no callback, a success still passes through caching and the modify listener, and
        // exceptions go to the static listener.
        load(null);
    }

    /**
     * The modify listener runs first, so the callback sees the intercepted value. On the network
     * path this runs on the main thread; on a cache hit it runs on the thread that called load.
     */
    private void processSuccessfulResult(T result) {
        if (modifyDataListener != null) {
            result = modifyDataListener.onIntercept(result);
        }
        if (burritoCallback != null) {
            burritoCallback.onMethodOk(result);
        }
    }

    private void stopProgressListener() {
        // onJobEnded is called even when the delayed onJobStarted never ran; this flag stops that
        // start if it is already queued.
        hasRequestFinished = true;
        if (progressListener != null) {
            progressHandler.removeCallbacks(showProgressRunnable);
            progressListener.onJobEnded();
        }
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // The progress stop and the exception dispatch are moved to the main thread, matching the
        // order used in onResponse.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                stopProgressListener();
                dispatchRequestException(call.request(), e);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response rawResponse) throws IOException {
        // The body is read fully into a string on the network thread; OkHttp's string() also
        // closes the body.
        String response = rawResponse.body().string();
        try {
            // Parse exceptions are kept rather than thrown, which leaves actionResult null, so the
            // main-thread step reports the failure as a request exception.
            MidkitResponseParser<T> parser = new MidkitResponseParser<>(apiMethod, returnType, response);
            actionResult = parser.parse();
        } catch (Exception e) {
            parseException = e;
            Timber.e(e);
        }

        // Sid notification and cache writes happen here on the network thread, before the
        // main-thread delivery below.
        onActionResult(actionResult);

        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                stopProgressListener();
                // A parsed result whose status is not OK goes to onMethodFail, not to the
                // exception path.
                if (actionResult != null) {
                    if (actionResult.statusOK()) {
                        processSuccessfulResult(actionResult.data);
                    } else {
                        if (burritoCallback != null) {
                            burritoCallback.onMethodFail(actionResult);
                        }
                    }
                } else {
                    dispatchRequestException(rawResponse.request(), parseException);
                }
            }
        });
    }

    private void onActionResult(ActionResult actionResult) {
        BurritoConfiguration config = BurritoClient.getConfiguration();

        if (actionResult != null) {
            if (config.getSidListener() != null && actionResult.sid != null) {
                config.getSidListener().onNewSidReceived(actionResult.sid);
            }
            // Caching depends only on Serializable data and a save flag.
            if (actionResult.data instanceof Serializable && (saveToCache || saveToCacheShortTime)) {
                writeToCache(actionResult.data);
            }
        }
    }

    /**
     * Decides whether load may answer from cache. Example: with the short flag set and a timestamp
     * 100000 ms old, 100000 < 180000, so the cache is used; at 200000 ms the timestamp is removed
     * and false is returned, so the request goes to the server.
     */
    private boolean shouldUseCache(ActionRequest actionRequest) {
        Map<String, Long> timeCache = BurritoClient.getConfiguration().getTimeCache();

        if (!fromCache) {
            return false;
        } else if (saveToCacheShortTime && timeCache != null && timeCache.containsKey(actionRequest.getHash())) {
            long time = timeCache.get(actionRequest.getHash());
            long currentTime = System.currentTimeMillis();

            if (currentTime - time < DEFAULT_SHORT_CACHE_PERIOD) {
                return true;
            }
            timeCache.remove(actionRequest.getHash());
        } else if (saveToCache && BurritoClient.getConfiguration().getCacheProvider().haveData(actionRequest)) {
            return true;
        }
        return false;
    }

    /**
     * Stamps the write time under the request hash, which shouldUseCache later compares with
     * DEFAULT_SHORT_CACHE_PERIOD, then stores the data with the provider; either step is skipped
     * when its store is not configured.
     */
    private void writeToCache(Object data) {
        BurritoConfiguration config = BurritoClient.getConfiguration();

        if (!(data instanceof Serializable)) {
            throw new IllegalArgumentException("Data must be instance of Serializable");
        }
        if (config.getTimeCache() != null) {
            config.getTimeCache().put(actionRequest.getHash(), System.currentTimeMillis());
        }
        if (config.getCacheProvider() != null) {
            config.getCacheProvider().setObject(actionRequest, (Serializable) data);
        }
    }

    /**
     * A null callback, a BurritoCallback or a SuccessCallback gets no exception; the wrapped
     * exception goes to the static listener if one is set, and is otherwise dropped. Any other
     * callback receives onException with the request and cause wrapped together.
     */
    private void dispatchRequestException(Request request, Exception exception) {
        BurritoRequestException bre = new BurritoRequestException(exception, request);

        if (burritoCallback == null || burritoCallback instanceof BurritoCallback || burritoCallback instanceof SuccessCallback) {
            if (requestExceptionListener != null) {
                requestExceptionListener.onException(bre);
            }
        } else {
            burritoCallback.onException(bre);
        }
    }
}
