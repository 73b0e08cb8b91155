/*
 * Base for predicates; each subclass passes itself to the matching XPathVisitor method.
 */
package app.xpath;

import com.hp.hpl.sparta.xpath.XPathException;

public abstract class XPathPredicate {

public abstract void accept(XPathVisitor v) throws XPathException;

}
