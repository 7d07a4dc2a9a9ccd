/*
 * Stores a single listener for subclasses to notify. The field is null until set, and each later
 * set replaces the earlier listener.
 */
package com.meltatec.ibms;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Base of the mine tab: holds the listener told of a picked picture.
 */
public class PictureSelectorFragment extends Fragment {

    public interface OnPictureSelectedListener {
        void onPictureSelected(Uri fileUri, Bitmap bitmap);
    }

    protected OnPictureSelectedListener mOnPictureSelectedListener;

    public void setOnPictureSelectedListener(OnPictureSelectedListener listener) {
        this.mOnPictureSelectedListener = listener;
    }
}
