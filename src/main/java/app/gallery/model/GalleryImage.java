package app.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbeza.lucid.mobile.core.model.Image;

import h.a.a.a.d.a_2;
import h.a.a.a.d.b_2;

import java.io.Serializable;

/**
 * Image record that can be parcelled or serialized. Only filename is fixed at construction.
 */
public class GalleryImage
    implements Image, Serializable, Parcelable {
  public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
    // Fields are read in the order writeToParcel writes them: filename, caption, size. Changing
    // either side means changing the other to match.
    @Override public GalleryImage createFromParcel(Parcel in) {
      GalleryImage image = new GalleryImage(in.readString());
      image.caption = in.readString();
      image.size = in.readInt();
      return image;
    }

    @Override public GalleryImage[] newArray(int size) {
      return new GalleryImage[size];
    }
  };

  public final String filename;
  public String caption;
  /**
   * Passed to the loader as the expected file length. Zero skips the length check.
   */
  public int size;

  public GalleryImage(String filename) {
    this.filename = filename;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public String getCaption() {
    return caption;
  }

  @Override public String getFilename() {
    return filename;
  }

  @Override public int getSize() {
    return size;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(filename);
    dest.writeString(caption);
    dest.writeInt(size);
  }

  @Override public String toString() {
    a_2 builder = new a_2("GalleryImage[");
    builder.c.a(builder.a, null, "filename=", null);
    builder.a(filename);
    builder.c.a(builder.a, null, ",caption=", null);
    builder.a(caption);
    builder.c.a(builder.a, null, ",size=", null);
    int size = this.size;
    b_2 style = builder.c;
    StringBuffer buffer = builder.a;
    style.c(buffer, null);
    buffer.append(size).append(style.k);
    builder.c.a(builder.a, null, "]", null);
    return builder.toString();
  }
}
