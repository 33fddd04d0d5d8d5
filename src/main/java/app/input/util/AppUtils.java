/*
 * Static helpers with no shared state: naming and serialising History files through a Gson from
 * createGson, copying streams into strings, testing whether a data range [lower, upper] satisfies
 * a parsed numeric query, text and argument checks, small helpers over OkHttp's HttpUrl, and
 * RxJava error routing. Each JSON call builds its own Gson. matchesInput switches on the method
 * code that NumericInputParser assigns and compares the data bounds with the query's values as
 * BigDecimal.
 */
package app.input.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.stream.JsonWriter;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import app.keyselect.history.History;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import okhttp3.HttpUrl;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.concurrent.Callable;

public class AppUtils {
  /**
   * Wraps the name in a fixed prefix and suffix, so "ab" gives "history_ab.json"; passing "ab_17"
   * gives "history_ab_17.json", the form that HistoryFileFilter("ab") accepts.
   */
  public static String historyFileName(String fileName) {
    return "history_".concat(fileName).concat(".json");
  }

  /**
   * An unknown charset name throws UnsupportedEncodingException. The stream is read to its end
   * and left open.
   */
  public static String readString(InputStream inputStream, String charsetName)
      throws IOException {
    StringBuilderWriter sw = new StringBuilderWriter();
    copy(new InputStreamReader(inputStream, charsetName), sw);
    return sw.toString();
  }

  /**
   * Moves the reader into the writer in 4096-character chunks until read returns -1. It returns
   * the number of characters copied, or -1 once that count passes Integer.MAX_VALUE; the count is
   * a long, so the loop itself cannot overflow. Neither side is closed or flushed.
   */
  public static int copy(Reader input, Writer output) throws IOException {
    long count = 0;
    int n = 0;
    char[] buffer = new char[4096];

    while (-1 != (n = input.read(buffer))) {
      output.write(buffer, 0, n);
      count += n;
    }

    if (count > Integer.MAX_VALUE) {
      return -1;
    }
    return (int) count;
  }

  /**
   * Tests a data range [lower, upper] against a parsed query. One-sided operators match when
   * either bound satisfies the operator against the query value: with lower 2 and upper 8, "<5"
   * matches because 2 < 5, while ">9" fails because neither 2 nor 8 exceeds 9. Matches are logged
   * at verbose level.
   */
  public static boolean matchesInput(double lower, double upper,
                                     NumericInputHolder input) {

    Timber.v("compareInput, lower:" + lower + ", upper:" + upper + ", method:"
        + input.getMethod(), new Object[0]);

    // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its binary
    // expansion; compareTo ignores scale, so 5.0 and 5 compare as equal.
    BigDecimal lowerValue = BigDecimal.valueOf(lower);
    BigDecimal upperValue = BigDecimal.valueOf(upper);

    BigDecimal inputCompare = null;

    boolean match = false;

    switch (input.getMethod()) {
      case 1: // <
        inputCompare = new BigDecimal(input.getUpper());
        inputCompare.setScale(lowerValue.scale(), RoundingMode.HALF_UP);
        BigDecimal inputCompareUpper = new BigDecimal(input.getUpper());
        inputCompareUpper.setScale(upperValue.scale(), RoundingMode.HALF_UP);

        match = lowerValue.compareTo(inputCompare) < 0
            || upperValue.compareTo(inputCompareUpper) < 0;

        break;
      case 3: // >
        inputCompare = new BigDecimal(input.getUpper());
        inputCompare.setScale(lowerValue.scale(), RoundingMode.HALF_UP);
        BigDecimal inputCompare2 = new BigDecimal(input.getUpper());
        inputCompare2.setScale(upperValue.scale(), RoundingMode.HALF_UP);

        match = lowerValue.compareTo(inputCompare) > 0
            || upperValue.compareTo(inputCompare2) > 0;

        break;
      case 2: // <=
        inputCompare = new BigDecimal(input.getUpper());
        inputCompare.setScale(lowerValue.scale(), RoundingMode.HALF_UP);
        BigDecimal inputCompareOne = new BigDecimal(input.getUpper());
        inputCompareOne.setScale(upperValue.scale(), RoundingMode.HALF_UP);

        match = lowerValue.compareTo(inputCompare) <= 0
            || upperValue.compareTo(inputCompareOne) <= 0;

        break;
      case 4: // >=
        inputCompare = new BigDecimal(input.getUpper());
        inputCompare.setScale(lowerValue.scale(), RoundingMode.HALF_UP);
        BigDecimal inputCompareTwo = new BigDecimal(input.getUpper());
        inputCompareTwo.setScale(upperValue.scale(), RoundingMode.HALF_UP);

        // compare(5, lb(5)) -> TRUE
        match = lowerValue.compareTo(inputCompare) >= 0
            || upperValue.compareTo(inputCompareTwo) >= 0;

        break;
      case 5: // range

        BigDecimal inputLower = new BigDecimal(input.getLower());
        inputLower.setScale(lowerValue.scale(), BigDecimal.ROUND_HALF_UP);
        BigDecimal inputUpper = new BigDecimal(input.getUpper());
        inputUpper.setScale(upperValue.scale(), BigDecimal.ROUND_HALF_UP);

        // false when lbData <= lbInput <= upData <= upInput
        boolean a = (lowerValue.compareTo(inputLower) > 0
            || upperValue.compareTo(inputLower) < 0
            || upperValue.compareTo(inputUpper) > 0);

        // false when lbInput <= lbData <= upInput <= upData
        boolean b = (inputLower.compareTo(lowerValue) > 0
            || inputUpper.compareTo(lowerValue) < 0
            || inputUpper.compareTo(upperValue) > 0);

        // false when the input range contains the data range
        boolean c = (inputLower.compareTo(lowerValue) > 0
            || inputUpper.compareTo(upperValue) < 0);

        // false when the data range contains the input range
        boolean d = (lowerValue.compareTo(inputLower) > 0
            || upperValue.compareTo(inputUpper) < 0);

        // One false flag is enough for a match, meaning one of the four overlap patterns holds.
        // With data [2, 8] and query "5-10", a is false because 2 <= 5 <= 8 <= 10, so it matches;
        // with data [2, 4] all four flags are true (4 < 5, 5 > 2), so it does not.
        match = !(a && b && c && d);

        break;

      // Method 0 (a plain number) and any unknown code match when the query value lies inside
      // [lower, upper]: data [2, 8] matches "5" and "8" but not "9", because 8 < 9.
      default:

        inputCompare = new BigDecimal(input.getUpper());
        inputCompare.setScale(lowerValue.scale(), RoundingMode.HALF_UP);

        inputCompareUpper = new BigDecimal(input.getUpper());
        inputCompareUpper.setScale(upperValue.scale(), RoundingMode.HALF_UP);

        match = !(lowerValue.compareTo(inputCompare) > 0
            || upperValue.compareTo(inputCompareUpper) < 0);

        break;
    }

    if (match) {
      Timber.v("compareInput, match: lowerValue:" + lowerValue + ", upperValue:"
          + upperValue + ", input:" + input, new Object[0]);
    }
    return match;
  }

  /**
   * Reads with the same snake_case naming that toJson writes, so a round trip keeps field names.
   */
  public static History fromJson(String json) {

    Gson gson = createGson();

    return gson.fromJson(json, History.class);
  }

  /**
   * Each call builds a fresh Gson that maps a field such as fileName to the key file_name and
   * writes long values as JSON numbers.
   */
  public static Gson createGson() {
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(
        com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder
        .setLongSerializationPolicy(com.google.gson.LongSerializationPolicy.DEFAULT);

    return gsonBuilder.create();
  }

  /**
   * A null history becomes the JSON text null instead of an exception. An IOException from the
   * JsonWriter is rethrown unchecked as JsonIOException.
   */
  public static String toJson(History history) {
    String json = null;
    Gson gson = createGson();

    if (history == null) {
      StringWriter writer = new StringWriter();
      JsonWriter jsonWriter;
      try {
        jsonWriter = gson.newJsonWriter(writer);
        gson.toJson(JsonNull.INSTANCE, jsonWriter);
      } catch (IOException e) {
        throw new JsonIOException(e);
      }
      json = writer.toString();
    } else {
      StringWriter writer = new StringWriter();
      JsonWriter jsonWriter;
      try {
        jsonWriter = gson.newJsonWriter(writer);
        gson.toJson(history, History.class, jsonWriter);
      } catch (IOException e) {
        throw new JsonIOException(e);
      }
      json = writer.toString();
    }

    return json;
  }

  public static boolean hasText(CharSequence str) {
    return !isBlank(str);
  }

  /**
   * Null, "" and text made only of Character.isWhitespace characters, such as " \t\n", count as
   * blank; hasText and hasNonBlankText both return the negation.
   */
  public static boolean isBlank(final CharSequence cs) {
    int strLen;
    if (cs == null || (strLen = cs.length()) == 0) {
      return true;
    }
    for (int i = 0; i < strLen; i++) {
      if (!Character.isWhitespace(cs.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Unlike isBlank, only null and "" count, so " " is not empty.
   */
  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  public static boolean isNotEmpty(String str) {
    return !isEmpty(str);
  }

  public static boolean hasNonBlankText(CharSequence str) {
    return !isBlank(str);
  }

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException("Must be true");
    }
  }

  public static String toLowerEnglish(String string) {
    return string.toLowerCase(Locale.ENGLISH);
  }

  /**
   * Lower-cases in English before trimming; a null string throws NullPointerException.
   */
  public static String normalize(String string) {
    return toLowerEnglish(string).trim();
  }

  /**
   * Null and "" both fail with IllegalArgumentException, while " " passes, unlike hasText.
   */
  public static void checkNotEmpty(String string) {
    if (string == null || string.length() == 0) {
      throw new IllegalArgumentException("String must not be empty");
    }
  }

  public static void checkNotEmptyWithMessage(String string, String error) {
    if (string == null || string.length() == 0) {
      throw new IllegalArgumentException(error);
    }
  }

  public static void checkNotNull(Object obj) {
    if (obj == null) {
      throw new IllegalArgumentException("Object must not be null");
    }
  }

  /**
   * Only the exact upper-case names GET and HEAD count as bodiless; "get" returns true.
   */
  public static boolean requiresBody(String method) {
    return !(method.equals("GET") || method.equals("HEAD"));
  }

  /**
   * A URL with path /a and query x=1 gives "/a?x=1", with percent-escapes left encoded; with no
   * query the result is the path alone.
   */
  public static String urlWithQuery(final HttpUrl url) {
    String pathStr = url.encodedPath();
    String query = url.encodedQuery();
    if (query != null) {
      pathStr = pathStr + '?' + query;
    }
    return pathStr;
  }

  /** Returns the next power of two. Returns the argument if it is a power of two. Returns 1 for
   * non-positive inputs. */
  public static int nextPowerOfTwo(int value) {
    // For 5, value - 1 = 4 has 29 leading zeros, so 1 << 3 = 8; for 8, 7 also has 29, giving 8.
    // From 2^30 + 1 upward the shift reaches the sign bit, and the result is Integer.MIN_VALUE.
    return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
  }

  /**
   * A null error becomes a NullPointerException; types other than the five listed are wrapped in
   * UndeliverableException before being printed and passed to the current thread's uncaught-exception handler.
   */
  public static void reportError(Throwable error) {
    if (error == null) {
      error = new NullPointerException("onError called with null."
          + " Null values are generally not allowed in 2.x operators and sources.");
    } else {
      boolean check = error instanceof OnErrorNotImplementedException
          || error instanceof IllegalStateException
          || error instanceof NullPointerException
          || error instanceof IllegalArgumentException
          || error instanceof CompositeException;

      if (!check) {
        error = new UndeliverableException(error);
      }
    }

    // The trace is printed before the handler runs, so it is recorded whatever the handler does
    // next.
    error.printStackTrace();
    Thread t = Thread.currentThread();
    t.getUncaughtExceptionHandler().uncaughtException(t, error);
  }

  /**
   * Anything thrown by the callable or by the check on its result goes through ExceptionHelper.wrapOrThrow,
   * whose return value is thrown.
   */
  public static Scheduler callScheduler(Callable<Scheduler> scheduler) {
    try {
      Scheduler result = scheduler.call();
      // A null scheduler becomes a NullPointerException here, and the catch below passes it on
      // like any other failure.
      ObjectHelper.requireNonNull(result, "Scheduler Callable result can't be null");
      return result;
    } catch (Throwable ex) {
      throw ExceptionHelper.wrapOrThrow(ex);
    }
  }

  /**
   * Only VirtualMachineError, ThreadDeath and LinkageError are rethrown; any other throwable
   * returns normally for the caller to handle.
   */
  public static void rethrowFatal(Throwable e) {
    if (e instanceof VirtualMachineError) {
      throw ((VirtualMachineError) e);
    } else if (e instanceof ThreadDeath) {
      throw (ThreadDeath) e;
    } else if (e instanceof LinkageError) {
      throw ((LinkageError) e);
    }
  }

}
