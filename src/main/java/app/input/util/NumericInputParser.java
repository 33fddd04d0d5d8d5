/*
 * Turns a query such as "5", "<5", ">= 2.5" or "2-8" into a NumericInputHolder. parseInput trims
 * the text, matches it against INPUT_PATTERN, maps the operator through parseMethod to a code from
 * 0 to 5, and picks the matching factory. isValidInput applies the same trim and pattern without
 * building anything. Blank or non-matching text gives null or false.
 */
package app.input.util;

import android.util.Log;

import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import timber.log.Timber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumericInputParser {

  //((\d*\.?\d+)?\s{0,1}([<>\-=]{1,2})\s{0,1})?(\d*\.?\d+)
  public static Pattern INPUT_PATTERN = Pattern.compile("((\\d*\\.?\\d+)?\\s{0,1}([<>\\-=]{1,2})\\s{0,1})?(\\d*\\.?\\d+)");

  public static NumericInputHolder parseInput(String query) {
    Log.d("d", "parseInput: " + query);
    if (AppUtils.hasText(query)) {

      query = query.trim();
      Matcher matcher = INPUT_PATTERN.matcher(query);

      // group(4) is the value, group(1) the optional lower bound and operator prefix
      if (matcher.matches()) {
        // A number before a one-sided operator, as in "3<5", is dropped; only range keeps it. "-5"
        // has no lower bound: it is the negative number.
        String upper = matcher.group(4);

        // The codes follow the switch in AppUtils.matchesInput: 0 equal, 1 <, 2 <=, 3 >, 4 >=, 5
        // range. Without an operator prefix, the query is an equality.
        int method = 0;
        String lower = "";
        if (matcher.group(1) != null) {
          lower = matcher.group(2);
          String comp = matcher.group(3);
          method = parseMethod(comp);
        }

        NumericInputHolder input;
        switch (method) {
          case 0:
            input = NumericInputHolder.eq(upper);
            break;
          case 1:
            input = NumericInputHolder.lt(upper);
            break;
          case 3:
            input = NumericInputHolder.gt(upper);
            break;
          case 2:
            input = NumericInputHolder.lte(upper);
            break;
          case 4:
            input = NumericInputHolder.gte(upper);
            break;
          case 5:
            // For "2-8", group(2) is "2", giving range("2", "8"); a null group(2) folds the dash
            // back into the value as a sign.
            input = lower != null ? NumericInputHolder.range(lower, upper) : NumericInputHolder.eq("-" + upper);
            break;
          default:
            input = NumericInputHolder.eq(upper);
            break;
        }
        return input;
      }
    }
    return null;
  }

  public static boolean isValidInput(String query) {
    // Trimmed as in parseInput, so " 5 " passes here as it does there.
    Log.d("d", "isValidInput: " + query);
    if (AppUtils.hasText(query)) {
      query = query.trim();

      // Text made only of characters outside digits, whitespace, dot, dash and the comparison
      // signs, such as "abc", is refused before the full match.
      if (query.matches("[^\\s\\d\\.\\-<>=]+")) {
        return false;
      }

      Matcher matcher = INPUT_PATTERN.matcher(query);
      return matcher.matches();
    }

    return false;
  }

  private static int parseMethod(String comp) {
    int method;
    Log.d("d", "parseMethod: " + comp);
    if (AppUtils.hasText(comp)) {

      String trim = comp.trim();
      method = 0;
      if ("<".equals(trim)) {
        method = 1;

      } else if ("<=".equals(trim)) {
        method = 2;

      } else if (">".equals(trim)) {
        method = 3;

      } else if (">=".equals(trim)) {
        method = 4;

      } else if ("-".equalsIgnoreCase(trim)) {
        method = 5;

      } else {
        // The pattern also admits operators with no branch here, such as "=<", "==" or a lone "=".
        // These are logged and become 0, so "=<5" is treated as equal to 5.
        Timber.w("unrecognised: %s", new Object[] {trim});
        method = 0;
      }
    } else {
      method = 0;
    }
    return method;
  }

}
