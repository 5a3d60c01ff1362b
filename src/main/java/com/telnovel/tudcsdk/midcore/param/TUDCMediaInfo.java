package com.telnovel.tudcsdk.midcore.param;

/**
 * A file to upload, with its checksum and the wanted thumbnail size.
 */
public class TUDCMediaInfo {
    public String file_name;
    public String path;
    public String UUID;
    public String file_md5;
    public int upload_type;
    public int file_type;
    public int thumb_width;
    public int thumb_height;
    public int not_checksum;
}
