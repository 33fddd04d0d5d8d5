/*
 * Collects everything written through the Writer API in a public StringBuilder that toString
 * returns; flush and close do nothing, so writing after close still works.
 */
package app.input.util;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {

  public StringBuilder builder;

  public StringBuilderWriter() {
    builder = new StringBuilder();
  }

  @Override
  public void write(char[] cbuf, int off, int len) {
    if (cbuf != null) {
      builder.append(cbuf, off, len);
    }
  }

  @Override
  public void flush() {
  }

  @Override
  public void close() {
  }

  @Override
  public String toString() {
    return builder.toString();
  }
}
