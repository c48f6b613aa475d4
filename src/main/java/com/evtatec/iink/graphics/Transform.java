/*
 * Holds a 2D affine transform as six doubles and maps points with x' = xx*x + yx*y + tx and y' =
 * xy*x + yy*y + ty. Every composing method post-multiplies in place (this = this * other), so each
 * new translate, scale or rotate acts on points before the transforms already held. For example,
 * identity, then translate(5, 0), then scale(2) gives xx=2 and tx=5, and apply(1, 0) yields (7,
 * 0): the point is scaled first, then moved. Results are computed in double and narrowed to float.
 */
package com.evtatec.iink.graphics;

import com.evtatec.util.Numbers;

public class Transform
{
  public Transform(double xx, double yx, double tx, double xy, double yy, double ty)
  {
    this.xx = xx;
    this.yx = yx;
    this.tx = tx;
    this.xy = xy;
    this.yy = yy;
    this.ty = ty;
  }

  public Transform()
  {
    this(1, 0, 0, 0, 1, 0);
  }

  public Transform(Transform other)
  {
    this(other.xx, other.yx, other.tx, other.xy, other.yy, other.ty);
  }

  public final boolean isNear(Transform other)
  {
    return Numbers.isNear(xx, other.xx)
      && Numbers.isNear(yx, other.yx)
      && Numbers.isNear(tx, other.tx)
      && Numbers.isNear(xy, other.xy)
      && Numbers.isNear(yy, other.yy)
      && Numbers.isNear(ty, other.ty);
  }

  public final void invert()
  {
    // The old values are copied to locals because the fields are overwritten partway through the
    // inverse formulas.
    double xx = this.xx, yx = this.yx, tx = this.tx;
    double xy = this.xy, yy = this.yy, ty = this.ty;
    double determinant = xx * yy - yx * xy;
    // Throws before any field is written, so a near-singular transform is left unchanged.
    if (Math.abs(determinant) < 1e-10)
      throw new IllegalStateException("non invertible matrix");
    this.xx = yy / determinant;
    this.yx = -yx / determinant;
    this.tx = (yx * ty - yy * tx) / determinant;
    this.xy = -xy / determinant;
    this.yy = xx / determinant;
    this.ty = -(xx * ty - xy * tx) / determinant;
  }

  public final void multiply(Transform other)
  {
    multiply(other.xx, other.yx, other.tx, other.xy, other.yy, other.ty);
  }

  /**
   * Computes this * other: the linear part becomes the 2x2 product, and the new translation (g_,
   * h_) is the other's translation mapped through this transform.
   */
  public final void multiply(double xx, double yx, double tx, double xy, double yy, double ty)
  {
    double a = this.xx, b = this.yx, g = this.tx;
    double c = this.xy, d = this.yy, h = this.ty;
    double g_ = a * tx + b * ty + g;
    double h_ = c * tx + d * ty + h;
    this.xx = a * xx + b * xy;
    this.yx = a * yx + b * yy;
    this.tx = g_;
    this.xy = c * xx + d * xy;
    this.yy = c * yx + d * yy;
    this.ty = h_;
  }

  /**
   * Same as multiply with a zero translation, so tx and ty stay unchanged.
   */
  private final void multiply_XY(double xx, double yx, double xy, double yy)
  {
    double a = this.xx, b = this.yx;
    double c = this.xy, d = this.yy;
    this.xx = a * xx + b * xy;
    this.yx = a * yx + b * yy;
    this.xy = c * xx + d * xy;
    this.yy = c * yx + d * yy;
  }

  /**
   * Same as multiply with an identity linear part: only the translation moves, by (tx, ty) mapped
   * through the current linear part.
   */
  private final void multiply_T(double tx, double ty)
  {
    double g = this.tx, h = this.ty;
    this.tx = this.xx * tx + this.yx * ty + g;
    this.ty = this.xy * tx + this.yy * ty + h;
  }

  public final void translate(double tx, double ty)
  {
    multiply_T(tx, ty);
  }

  public final void scale(double scale)
  {
    multiply_XY(scale, 0, 0, scale);
  }

  public final void scale(double scaleX, double scaleY)
  {
    multiply_XY(scaleX, 0, 0, scaleY);
  }

  /**
   * The angle is in radians, as Math.cos and Math.sin take it.
   */
  public final void rotate(double angle)
  {
    rotate(Math.cos(angle), Math.sin(angle));
  }

  public final void rotate(double angle, double x, double y)
  {
    rotate(Math.cos(angle), Math.sin(angle), x, y);
  }

  public final void rotate(double cos, double sin)
  {
    multiply_XY(cos, -sin, sin, cos);
  }

  /**
   * Builds translate(x, y) * rotate * translate(-x, -y) as one matrix, so (x, y) in local
   * coordinates stays fixed; e.g. cos=0, sin=1 about (1, 0) gives tx=1 and ty=-1, and (1, 0) maps
   * back to (1, 0).
   */
  public final void rotate(double cos, double sin, double x, double y)
  {
    multiply(cos, -sin, sin * y - cos * x + x, sin, cos, -sin * x - cos * y + y);
  }

  public final Point apply(float x, float y)
  {
    return new Point(
      (float)(xx * x + yx * y + tx),
      (float)(xy * x + yy * y + ty)
    );
  }

  public final void apply(Point point)
  {
    // Both results go to locals before either field is written, so the new y is computed from the
    // original x.
    float x = (float)(xx * point.x + yx * point.y + tx);
    float y = (float)(xy * point.x + yy * point.y + ty);
    point.x = x;
    point.y = y;
  }

  public final void apply(Point[] points)
  {
    apply(points, 0, points.length);
  }

  /**
   * Transforms points[start] through points[start+count-1] in place; any index outside the array
   * throws ArrayIndexOutOfBoundsException.
   */
  public final void apply(Point[] points, int start, int count)
  {
    for (int i = 0; i < count; ++i)
      apply(points[start + i]);
  }

  /**
   * Exact comparison of all six values, unlike isNear's tolerance; a NaN component makes two
   * transforms unequal even when they are built the same way.
   */
  @Override
  public boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (other == null || !(other instanceof Transform))
      return false;
    Transform otherTransform = (Transform)other;
    return xx == otherTransform.xx
      && yx == otherTransform.yx
      && tx == otherTransform.tx
      && xy == otherTransform.xy
      && yy == otherTransform.yy
      && ty == otherTransform.ty;
  }

  /**
   * XOR ignores order, so transforms whose six values are permuted among the fields hash alike.
   */
  @Override
  public int hashCode()
  {
    return Numbers.hashCode(xx)
      ^ Numbers.hashCode(yx)
      ^ Numbers.hashCode(tx)
      ^ Numbers.hashCode(xy)
      ^ Numbers.hashCode(yy)
      ^ Numbers.hashCode(ty);
  }

  @Override
  public final String toString()
  {
    // Prints column by column (xx, xy, yx, yy, tx, ty), not in constructor argument order.
    return String.format("Transform(%g, %g, %g, %g, %g, %g)", xx, xy, yx, yy, tx, ty);
  }

  public double xx;
  public double yx;
  public double tx;
  public double xy;
  public double yy;
  public double ty;
}
