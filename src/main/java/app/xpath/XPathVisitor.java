/*
 * Declares the callbacks for expression nodes, the other half of CombinedXPathVisitor. Of its ten
 * methods, only visitRoot declares no XPathException.
 */
package app.xpath;

import com.hp.hpl.sparta.xpath.XPathException;
import com.hp.hpl.sparta.xpath.c_2;
import com.hp.hpl.sparta.xpath.d_2;
import com.hp.hpl.sparta.xpath.f_2;
import com.hp.hpl.sparta.xpath.g_2;
import com.hp.hpl.sparta.xpath.h_2;
import com.hp.hpl.sparta.xpath.p_2;
import com.hp.hpl.sparta.xpath.q_2;
import com.hp.hpl.sparta.xpath.r_2;
import com.hp.hpl.sparta.xpath.u_2;

/** A visitor of XPath expression nodes. */
public interface XPathVisitor
{
    public void visitRoot(u_2 n) ;
    public void visitAttribute(r_2 n) throws XPathException ;
    public void visitChild(h_2 n) throws XPathException ;
    public void visitDescendant(q_2 n) throws XPathException ;
    public void visitFunction(f_2 n) throws XPathException ;

    public void visitCondition(c_2 n) throws XPathException ;
    public void visitLiteral(g_2 n) throws XPathException ;
    /**
     * The only callback taking a class from this package; PositionPredicate.accept calls it with
     * itself.
     */
    public void visitPosition(PositionPredicate n) throws XPathException ;

    public void visitDisjunction(d_2 n) throws XPathException ;
    public void visitUnion(p_2 n) throws XPathException ;

}
