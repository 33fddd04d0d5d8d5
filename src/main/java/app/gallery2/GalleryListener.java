/*
 * Callback interface with one method receiving a new image position.
 */
package app.gallery2;

public interface GalleryListener
{
    void onImageSelected(int newPosition);
}
