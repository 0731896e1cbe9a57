// Stand-in for Glide (com.github.bumptech.glide:glide), which no registry here serves: a small working
// replacement of the calls the app makes, Glide.with(activity).load(url).into(imageView).
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return new RequestManager(activity);
    }
}
