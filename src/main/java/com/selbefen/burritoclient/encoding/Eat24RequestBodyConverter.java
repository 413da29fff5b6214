package com.selbefen.burritoclient.encoding;

import com.selbefen.burritoclient.GsonSingleton;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Writes @Body values that are Eat24RequestBody subclasses as JSON with the shared Gson, so the
 * wire names are the subclasses' SerializedName values. Other types are left to other factories.
 */
public class Eat24RequestBodyConverter extends Converter.Factory {

  private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    if (!(type instanceof Class) || !Eat24RequestBody.class.isAssignableFrom((Class<?>) type)) {
      return null;
    }
    return new Converter<Eat24RequestBody, RequestBody>() {
      @Override
      public RequestBody convert(Eat24RequestBody value) throws IOException {
        // The runtime class is serialized, so the fields of every subclass are written.
        return RequestBody.create(MEDIA_TYPE, GsonSingleton.GSON.toJson(value));
      }
    };
  }
}
