/*
 * Pairs an array of attribute resource ids with named constants that give each attribute's
 * position within that array.
 */
package androidx.recyclerview;

public final class R$styleable {
  /**
   * Holds twelve ids whose order matters, since each RecyclerView_* index below names one slot,
   * from 0 to 11.
   */
  public static final int[] RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969227, 2130969549, 2130969619, 2130969634 };
  
  public static final int RecyclerView_android_clipToPadding = 1;
  
  public static final int RecyclerView_android_descendantFocusability = 2;
  
  /**
   * Orientation is slot 0, so it names the array's first id, 16842948, though it is declared after
   * slots 1 and 2.
   */
  public static final int RecyclerView_android_orientation = 0;
  
  public static final int RecyclerView_fastScrollEnabled = 3;
  
  public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
  
  public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
  
  public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
  
  public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
  
  public static final int RecyclerView_layoutManager = 8;
  
  public static final int RecyclerView_reverseLayout = 9;
  
  public static final int RecyclerView_spanCount = 10;
  
  public static final int RecyclerView_stackFromEnd = 11;
}
