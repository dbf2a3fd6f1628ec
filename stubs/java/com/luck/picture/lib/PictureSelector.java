// Stand-in for PictureSelector (not served by Maven Central): opens the system picker or camera and reads the picked files back from the result Intent.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    /** File the last camera request asked the camera app to write. */
    static String cameraPath;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /** Plays the video in whatever player the system offers. */
    public void externalPictureVideo(String path) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "video/*"));
    }

    /** Reads the picker's clip data or data Uri, or else the file a camera request wrote. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> list = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) list.add(media(clip.getItemAt(i).getUri()));
            } else if (data.getData() != null) {
                list.add(media(data.getData()));
            }
        }
        if (list.isEmpty() && cameraPath != null && new File(cameraPath).exists()) {
            LocalMedia m = new LocalMedia();
            m.setPath(cameraPath);
            list.add(m);
        }
        return list;
    }

    /** A file: Uri gives its path; any other Uri is kept as its string. */
    private static LocalMedia media(Uri uri) {
        LocalMedia m = new LocalMedia();
        m.setPath("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        return m;
    }
}
