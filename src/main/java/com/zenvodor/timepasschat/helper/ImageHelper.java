/*
 * Loads images into ImageViews through Picasso. A static initializer installs a process-wide
 * Picasso instance that downloads with the app's OkHttp client. The loaders resolve relative paths
 * against the configured base URL. They then choose between a load that bypasses the memory cache
 * and one that fits the image to the view.
 */
package com.zenvodor.timepasschat.helper;

import android.content.Context;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.zenvodor.commons.GlobalApp;
import com.zenvodor.timepasschat.R;
import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.dto.UserPhotoDto;
import com.zenvodor.timepasschat.util.Config;

public class ImageHelper {

    public static final String CONTENT_TYPE_JPEG = "image/jpeg";

    static {
        init();
    }

    private static void init() {
        try {
            Picasso.Builder builder = new Picasso.Builder(GlobalApp.getAppContext());
            builder.downloader(new OkHttp3Downloader(Api.getHttpClient()));
            Picasso picasso = builder.build();
            Picasso.setSingletonInstance(picasso);
        } catch (Exception e) {
            //if the picasso is already set, it will throw and Exception. Ignoring this exception
        }
    }

    /**
     * A null photo DTO loads nothing and leaves the view as it is.
     */
    public static void loadImage(ImageView imageView, UserPhotoDto photoDto, boolean flushCache) {
        if(photoDto != null) {
            loadImage(imageView, photoDto.getUrl(), flushCache);
        }
    }

    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, false);
    }

    public static void loadImage(ImageView imageView, String url, boolean flushCache) {
        if(imageView != null && url != null && !url.isEmpty()) {
            // Paths that are neither content URIs nor http(s) URLs are treated as server-relative;
            // for example, "/photos/1.jpg" becomes the base URL followed by that path.
            if(!url.startsWith("content://") && !url.startsWith("http")) {
                url = Config.getBaseUrl() + url;
            }

            // The flush path neither reads nor writes the memory cache, so a just-changed photo at
            // the same URL is fetched again. It shows the progress animation meanwhile and does
            // not resize the image.
            if(flushCache) {
                Picasso.with(imageView.getContext()).load(url)
                        .placeholder(R.drawable.progress_animation)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(imageView);
            } else {
                Picasso.with(imageView.getContext()).load(
                        url).fit().centerInside().into(imageView);
            }
        }
    }

    /**
     * Unlike loadImage, this takes the URL as given, with no base-URL prefix or empty check, and
     * shows the launcher icon both while loading and on error.
     */
    public static void loadImageForChatUserList(ImageView imageView, String url) {
        Picasso.with(imageView.getContext()).load(
                url).fit().centerInside()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(imageView);
    }

    public static void clearCache(Context context) {
        PicassoTools.clearCache(Picasso.with(context));
    }


}
