/*
 * Callback that receives a selected media item as a Uri.
 */
package com.elvalio.emoji.Helper;

import android.net.Uri;

public interface ImageKeyboardSupportMediaListener {
    void onMediaSelected(final Uri uri);
}
