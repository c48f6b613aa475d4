/*
 * Holds one integer attribute resource id, recyclerViewStyle, as a constant.
 */
package androidx.recyclerview;

public final class R$attr {
  public static final int recyclerViewStyle = 2130969543;
}
