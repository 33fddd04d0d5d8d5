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
    // Prefix match, so a key "ab" also accepts the history files of a key "abc".
    if (name.startsWith("history_".concat(suffix))) {
      return true;
    }
    return false;
  }
}
