package com.norletor.penpicker;

/**
 * The data-binding ids of the penpicker layouts' variables and bindable properties, in the order
 * the data-binding compiler gives them: _all is 0, then the names sorted.
 */
public class BR {
  public static final int _all = 0;

  public static final int color = 1;

  public static final int customColor = 2;

  public static final int fingerInkEnabled = 3;

  public static final int fingerInkSupported = 4;

  public static final int ink = 5;

  public static final int inkType = 6;

  public static final int location = 7;

  public static final int moreBackgroundColor = 8;

  public static final int movingChangeListener = 9;

  public static final int pen = 10;

  public static final int recentColors = 11;

  public static final int thickness = 12;

  public static final int typesSupported = 13;
}
