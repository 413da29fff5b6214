package com.selbefen.burritoclient.encoding;

import com.selbefen.burritoclient.GsonSingleton;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads Retrofit response bodies into the method's type with the shared Gson. Request bodies and
 * strings are left to the other factories, so Eat24RequestBodyConverter is still consulted after
 * this one.
 */
public class ResponseOnlyGsonConverter extends Converter.Factory {

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
      Retrofit retrofit) {
    return new GsonResponseBodyConverter<>(type);
  }

  /**
   * The body is read as is, without the Midkit envelope handling of MidkitResponseParser. An empty
   * body gives null.
   */
  private static final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    GsonResponseBodyConverter(Type type) {
      this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
      try {
        return GsonSingleton.GSON.fromJson(value.charStream(), type);
      } finally {
        value.close();
      }
    }
  }
}
