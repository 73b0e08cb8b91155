/*
 * Data holder for a statement's title, content and language, delivered as the payload of
 * SosStatement.fetchContent; toString prints all three.
 */
package com.zaltarix.http.other.model;

public class SosStatementContent {
    public String title;
    public String content;
    public String lang;

    @Override
    public String toString() {
        return "SosStatementContent{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", lang='" + lang + '\'' +
                '}';
    }
}
