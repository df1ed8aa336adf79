/*
 * Thin wrappers over Glide. load returns a request the caller can configure further and show,
 * while download fetches only the image file and hands it to the target.
 */
package com.renlaza.news.engine;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class ImageLoader {

    public static DrawableTypeRequest<String> load(Context context, String url) {
        return Glide.with(context).load(url);
    }

    public static void download(Context context, String url, SimpleTarget<File> target) {
        Glide.with(context).load(url).downloadOnly(target);
    }
}
