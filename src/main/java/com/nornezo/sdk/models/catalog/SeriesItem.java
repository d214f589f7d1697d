/*
 * Maps one XML "content-item" element of a series onto public fields through Simple XML
 * annotations. Its getters return the image and media file lists, or a new empty list in place of
 * null.
 */
package com.nornezo.sdk.models.catalog;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "content-item")
public class SeriesItem extends BaseBean {
    @Element(name = "code",required = false)
    public String code;
    @Element(name = "item-name",required = false)
    public String item_name;
    @Element(name = "index",required = false)
    public String index;
    @Element(name = "duration",required = false)
    public String duration;
    /**
     * These two elements carry no required flag, so Simple XML treats them as required and parsing
     * fails unless both image-files and media_files are present.
     */
    @Element(name = "image-files")
    public ImageFiles imageFiles;
    @Element(name = "media_files")
    public MediaFiles mediaFiles;

    public ArrayList<ImageFile> getImageFiles() {
        if (imageFiles != null && imageFiles.imageFileList != null)
            return this.imageFiles.imageFileList;
        return new ArrayList<>();
    }

    public ArrayList<MediaFile> getMediaFiles() {
        if (mediaFiles != null && mediaFiles.mediaFileList != null)
            return this.mediaFiles.mediaFileList;
        return new ArrayList<>();
    }

}
