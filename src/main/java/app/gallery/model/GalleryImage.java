/*
 * Holds one gallery image's filename, optional caption and expected byte size, and exposes them
 * through the Image interface. It can be passed in a Parcel or through Java serialization.
 * writeToParcel writes filename, caption and then size, and CREATOR reads them back in that same
 * order, so the two must always change together.
 */
package app.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbeza.lucid.mobile.core.model.Image;

import java.io.Serializable;

public class GalleryImage
    implements Image, Serializable, Parcelable {
  public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
    @Override public GalleryImage createFromParcel(Parcel in) {
      // The filename is read first and passed to the constructor because that field is final.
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
   * Zero means unknown. ImageLoader.isValidCache skips the length check when the size is zero or
   * less.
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
    StringBuilder builder = new StringBuilder("GalleryImage[");
    builder.append("filename=").append(filename);
    builder.append(",caption=").append(caption);
    builder.append(",size=").append(size);
    builder.append("]");
    return builder.toString();
  }
}
