package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;
import android.provider.MediaStore;

/**
 * SD-card backup of the music: copies every audio file into music/.
 */
public class SDMusicBackupComposer extends SDMediaBackupComposer {
    public SDMusicBackupComposer(Context context) {
        super(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "music", 128);
    }
}
