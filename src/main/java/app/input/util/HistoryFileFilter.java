package app.input.util;

import java.io.File;
import java.io.FilenameFilter;

public final class HistoryFileFilter implements FilenameFilter {

  public final String suffix;

  public HistoryFileFilter(String keyName) {
    suffix = keyName;
  }

  @Override
  public boolean accept(File dir, String name) {
    // The rest must be "_<timestamp>.json", so a key "ab" does not take the files of "abc" or "ab_c".
    if (name.startsWith("history_".concat(suffix)) && name.substring("history_".length() + suffix.length()).matches("_\\d+\\.json")) {
      return true;
    }
    return false;
  }
}
