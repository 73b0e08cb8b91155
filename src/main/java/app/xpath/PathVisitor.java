/*
 * Declares one callback per path node class, six in all, of which only visitBoolean may throw
 * XPathException. Together with XPathVisitor it makes up CombinedXPathVisitor.
 */
package app.xpath;

import com.hp.hpl.sparta.xpath.XPathException;
import com.hp.hpl.sparta.xpath.a_2;
import com.hp.hpl.sparta.xpath.j_2;
import com.hp.hpl.sparta.xpath.k_2;
import com.hp.hpl.sparta.xpath.m_2;
import com.hp.hpl.sparta.xpath.s_2;
import com.hp.hpl.sparta.xpath.t_2;

/** A visitor of XPath path nodes. */
public interface PathVisitor
{

  public void visitNumber(j_2 n) ;
  public void visitVariable(t_2 n) ;

  public void visitNegation(k_2 n) ;
  public void visitEquality(a_2 n) ;
  public void visitFilter(s_2 n) ;
  public void visitBoolean(m_2 n) throws XPathException ;

}
