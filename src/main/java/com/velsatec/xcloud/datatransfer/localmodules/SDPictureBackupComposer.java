package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;
import android.provider.MediaStore;

/**
 * SD-card backup of the pictures: copies every image file into picture/.
 */
public class SDPictureBackupComposer extends SDMediaBackupComposer {
    public SDPictureBackupComposer(Context context) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "picture", 32);
    }
}
