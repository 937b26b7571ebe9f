/*
 * Holds one photo's path, name, MIME type, size in bytes, formatted date and selection flag.
 */
package com.lanrolix.cust.Gallery;

public class GalleryItem {
    public String filePath;
    public String fileName;
    public String fileMime;
    public float fileSize;
    public String fileDate;
    public boolean isSeleted = false;
}
