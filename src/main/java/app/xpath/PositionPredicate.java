/*
 * Predicate holding a fixed position number, which accept routes to XPathVisitor.visitPosition.
 */
package app.xpath;

import com.hp.hpl.sparta.xpath.XPathException;

/** A position predicate, printed as "[n]". */
public class PositionPredicate
	extends XPathPredicate
{
  private final int position;
  
  public PositionPredicate(int n) {
    position = n;
  }

  /**
   * The visitor receives this concrete type, so it can read getPosition directly.
   */
  @Override
public void accept(XPathVisitor v) throws XPathException {
    v.visitPosition(this);
  }

  public int getPosition() {
    return position;
  }

  @Override
public String toString() {
    return "[" + position + "]";
  }

}
