/*
 * Base for path steps, which report isLeaf and dispatch themselves to a CombinedXPathVisitor.
 */
package app.xpath;

import com.hp.hpl.sparta.xpath.XPathException;

public abstract class XPathStep {

public abstract boolean isLeaf();

public abstract void accept( final CombinedXPathVisitor visitor )
        throws XPathException;

}
