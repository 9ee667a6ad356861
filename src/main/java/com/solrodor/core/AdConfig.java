package com.solrodor.core;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad settings parsed from a JSON string. Missing or empty keys fall back to AdKeys defaults.
 */
public class AdConfig
{
  public boolean enabled;
  public String imageUrl;
  public Size frameSize;
  public Point minSize;
  public Point maxSize;
  public boolean interstitialEnabled;
  public int interClose;
  public ConcurrentLinkedQueue<Segment> entries;

  /**
   * Any parse error (bad JSON, a size without "*", non-numeric parts) is logged and swallowed.
   * Fields set before the error keep their values, and the rest stay at Java defaults, e.g.
   * interClose 0.
   */
  public AdConfig(String param)
  {
    try
    {
      // The queue is created before parsing, so entries is never null, even after an error.
      this.entries = new ConcurrentLinkedQueue();
      JSONObject obj = new JSONObject(param);
      this.enabled = ((obj.has(AdKeys.enabledKey)) &&
              (obj.getBoolean(AdKeys.enabledKey)));
      this.imageUrl = (obj.has(AdKeys.imageKey) ? obj.getString(AdKeys.imageKey) : "");
      String frameSize = obj.has(AdKeys.frameSizeKey) ? obj.getString(AdKeys.frameSizeKey) : AdKeys.defaultFrameSize;
      String minSize = obj.has(AdKeys.minSizeKey) ? obj.getString(AdKeys.minSizeKey) : AdKeys.defaultMinSize;
      String maxSize = obj.has(AdKeys.maxSizeKey) ? obj.getString(AdKeys.maxSizeKey) : AdKeys.defaultMaxSize;

      // An empty string is treated like a missing key.
      frameSize = TextUtils.isEmpty(frameSize) ? AdKeys.defaultFrameSize : frameSize;
      minSize = TextUtils.isEmpty(minSize) ? AdKeys.defaultMinSize : minSize;
      maxSize = TextUtils.isEmpty(maxSize) ? AdKeys.defaultMaxSize : maxSize;
      // Sizes are given as "width*height"
      String[] frameSizeArr = frameSize.split("\\*");
      String[] minSizeArr = minSize.split("\\*");
      String[] maxSizeArr = maxSize.split("\\*");
      // For example, "320*50" gives width 320 and height 50. A value with no "*" throws an index
      // error, which the catch absorbs.
      this.frameSize = new Size(Integer.parseInt(frameSizeArr[0]), Integer.parseInt(frameSizeArr[1]));
      this.minSize = new Point(Integer.parseInt(minSizeArr[0]), Integer.parseInt(minSizeArr[1]));
      this.maxSize = new Point(Integer.parseInt(maxSizeArr[0]), Integer.parseInt(maxSizeArr[1]));

      JSONArray arr = obj.has(AdKeys.entriesKey) ? obj.getJSONArray(AdKeys.entriesKey) : new JSONArray();
      int size = arr.length();
      for (int i = 0; i < size; ++i) {
        JSONObject element = arr.getJSONObject(i);
        String url = (element.has(AdKeys.urlKey)) ? element.getString(AdKeys.urlKey) : "";
        // Each entry defaults to an empty url and a timeout of 30.
        int timeout = (element.has(AdKeys.timeoutKey)) ? element.getInt(AdKeys.timeoutKey) : 30;
        this.entries.add(new Segment(url, timeout));
      }
      this.interstitialEnabled = obj.optBoolean(AdKeys.interstitialKey,false);
      // Defaults apply only if parsing reaches this point: interstitialEnabled false, interClose 8.
      this.interClose = obj.optInt(AdKeys.interCloseKey,8);
    } catch (Exception e) {
      Log.w(AdKeys.TAG, "", e);
    }
  }

  public static class Segment
  {
    public String url;
    public int timeout;

    public Segment(String url, int timeout) {
      this.url = url;
      this.timeout = timeout;
    }
  }
}
