package app.xpath;

/**
 * Visitor of both path nodes and XPath expression nodes.
 */
public interface CombinedXPathVisitor extends PathVisitor, XPathVisitor {

}
