/*
 * Turns a raw JSON response into an ActionResult of the given type. Before Gson parses the JSON,
 * the payload key named after the API method is renamed to data. If that parse fails and the
 * payload is an empty array, the array is replaced with null and parsed once more. parsePayload
 * reuses a stored result and otherwise calls parse.
 */
package com.selbefen.burritoclient.encoding;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.GsonSingleton;
import com.selbefen.burritoclient.exceptions.InvalidJsonException;

import java.lang.reflect.Type;

public class MidkitResponseParser<T> {

  private static final String DATA = "data";
  private static final String DATA_BRACKETS = "data\":[]";
  private static final String DATA_NULL = "data\":null";
  private static final String JSON_SYNTAX_JUNK_ERROR =
      "but was STRING at line 1 column 1 path $";

  private String apiMethod;
  private String json;
  private boolean actionResultAttempted;
  private ActionResult<T> actionResult;
  private Type returnType;

  public MidkitResponseParser(String apiMethod, Type returnType, String json) {
    this.apiMethod = apiMethod;
    this.json = json;
    this.returnType = returnType;
  }

  /**
   * Once parse has given a result, it is returned instead of parsing again.
   */
  public T parsePayload() throws Exception {
    if (actionResultAttempted && actionResult != null) {
      return actionResult.data;
    }

    return parse().data;
  }

  public ActionResult<T> parse() throws Exception {
    // This is set before validation, so a call that throws still counts as attempted; for that
    // reason parsePayload also checks that actionResult is non-null.
    actionResultAttempted = true;

    if (json == null || json.isEmpty()) {
      throw new InvalidJsonException();
    }

    // replaceFirst treats apiMethod as a regex and renames only its first match. For example, with
    // apiMethod "menu", {"menu":{...}} becomes {"data":{...}}, so one ActionResult shape fits
    // every method.
    json = json.replaceFirst(apiMethod, DATA);

    try {
      actionResult = GsonSingleton.GSON.fromJson(json, returnType);
    } catch (Exception e) {

      if (e.getMessage().contains(JSON_SYNTAX_JUNK_ERROR)) {
        throw new InvalidJsonException();
      }

      // If parsing failed but json has brackets, replace them w/ null and try again
      if (json.contains(DATA_BRACKETS)) {
        // This lets a return type that expects an object accept an empty list as null data; if the
        // second parse also fails, its exception propagates.
        json = json.replace(DATA_BRACKETS, DATA_NULL);
        actionResult = GsonSingleton.GSON.fromJson(json, returnType);
      } else {
        throw e;
      }
    }

    return actionResult;
  }
}
