/*
 * Loads fonts from the app's "fonts/" asset folder and keeps each Typeface keyed by its path for
 * the life of the process, so repeated lookups share one instance.
 */
package com.google.zxing.client.android.customtypeface;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {
  private static final String TAG = Typefaces.class.getSimpleName();

  private static final Hashtable<String, Typeface> msCache = new Hashtable<>();

  public static Typeface get(Context context, String assetPath) {
    // The check, load and store run under one lock, so two threads cannot both load the same path.
    synchronized (msCache) {
      if (!msCache.containsKey(assetPath)) {
        try {
          Typeface typeface = Typeface.createFromAsset(
              context.getAssets(),
              "fonts/" + assetPath);
          msCache.put(assetPath, typeface);
        }
        catch (Exception e) {
          // A failed load is not cached, so a later call for that path tries again.
          return null;
        }
      }
      return msCache.get(assetPath);
    }
  }
}
