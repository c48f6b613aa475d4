/*
 * Holds one integer resource id, view_tree_lifecycle_owner, as a constant.
 */
package androidx.lifecycle.runtime;

public final class R$id {
  public static final int view_tree_lifecycle_owner = 2131362902;
}
