/*
 * Turns a character stream into XPath tokens with one character of lookahead. A 256-entry table
 * classes each character as word, number, white space or itself. nextToken joins runs of word or
 * number characters and keeps quoted text together, while every other token ends after one
 * character. Results land in ttype, sval and nval.
 */
package app.xpath;

import java.io.IOException;
import java.io.Reader;

/** Splits an XPath expression into words, numbers, quoted strings and single characters. */
public class XPathTokenizer {

public final static int WORD = -3;
public final static int NUMBER = -2;
public final static int EOF = -1;
private final static int WHITE_SPACE = -5;
private final static int FENCEPOST = -6;
/**
 * ttype is negative for words, numbers and EOF, and is the character code itself for a
 * single-character token.
 */
public int ttype = Integer.MIN_VALUE;
public int nval = Integer.MIN_VALUE;
public String sval = "";

/**
 * Type of the next token's first character, read at the end of the previous call; for a word,
 * number or quote, that character already sits in buffer.
 */
private int lookahead;
private boolean pushedBack = false;
private char quoteChar = 0;
private final Reader reader;
private final StringBuffer buffer = new StringBuffer();
private final int[] charTypes = new int[256];
public XPathTokenizer( Reader reader ) throws IOException {
    this.reader = reader;
    // Only characters 0 to 255 are in the table, so input outside that range makes nextToken throw
    // ArrayIndexOutOfBoundsException.
    for( char i = 0; i < charTypes.length; i++ ) {
        if( ('A' <= i && i <= 'Z')
            || ('a' <= i && i <= 'z')
            || i == '-' ) {
            charTypes[i] = WORD;
        } else if( '0' <= i && i <= '9' ) {
            charTypes[i] = NUMBER;
        } else if( 0 <= i && i <= ' ' ) {
            charTypes[i] = WHITE_SPACE;
        } else {
            charTypes[i] = i;
        }
    }
    // Primes lookahead; this first call returns 0, and the first real token comes from the next
    // call.
    nextToken();
}

public int nextToken() throws IOException {
    if( pushedBack ) {
        pushedBack = false;
        return ttype;
    }
    ttype = lookahead;
    boolean tokenEnded;
    do {
        boolean skippedWhite = false;
        boolean white;
        int c;
        int newType;
        char priorQuote;
        // skip white space outside of quotes
        do {
            c = reader.read();
            if( c == -1 ) {
                if( quoteChar != 0 ) {
                    throw new IOException( "Unterminated quote" );
                }
                newType = EOF;
            } else {
                newType = charTypes[c];
            }
            priorQuote = quoteChar;
            white = priorQuote == 0 && newType == WHITE_SPACE;
            skippedWhite = skippedWhite || white;
        } while( white );
        if( newType == '\'' || newType == '"' ) {
            if( priorQuote == 0 ) {
                quoteChar = (char)newType;
            } else if( priorQuote == newType ) {
                quoteChar = 0;
            }
        }
        // everything inside quotes belongs to the quoted token
        if( quoteChar != 0 ) {
            newType = quoteChar;
        }
        // A token ends at skipped white space or when the new type differs, and only words,
        // numbers and quotes can continue. For "ab12", the word ab ends at the 1, and 12 becomes a
        // NUMBER.
        tokenEnded = skippedWhite
            || !((ttype < EOF || ttype == '\'' || ttype == '"') && ttype == newType);
        if( tokenEnded ) {
            if( ttype == WORD ) {
                sval = buffer.toString();
                buffer.setLength( 0 );
            } else if( ttype == NUMBER ) {
                // A digit run too long for an int makes parseInt throw NumberFormatException.
                nval = Integer.parseInt( buffer.toString() );
                buffer.setLength( 0 );
            } else if( (ttype == '"') || (ttype == '\'') ) {
                // Strips the outer quotes. A closing quote followed at once by the same quote
                // continues the token, so 'ab''cd' yields sval ab''cd.
                sval = buffer.toString().substring( 1, buffer.length() - 1 );
                buffer.setLength( 0 );
            }
            if( newType != WHITE_SPACE ) {
                if( newType == FENCEPOST ) {
                    lookahead = c;
                } else {
                    lookahead = newType;
                }
            }
        }
        if( newType == WORD
            || newType == NUMBER
            || newType == '"'
            || newType == '\'' ) {
            buffer.append( (char)c );
        }
    } while( !tokenEnded );
    return ttype;
}

/**
 * Table changes affect only characters read later; the character already in lookahead keeps its
 * old class.
 */
public void ordinaryChar( char ch ) {
    charTypes[ch] = ch;
}

public void pushBack() {
    pushedBack = true;
}

public void wordChars( char low, char hi ) {
    for( char i = low; i <= hi; i++ ) {
        charTypes[i] = WORD;
    }
}

@Override
public String toString() {
    String s;
    switch( ttype ) {
    case EOF:
        s = "(EOF)";
        break;
    case WORD:
        s = "\"" + sval + "\"";
        break;
    case NUMBER:
        s = Integer.toString( nval );
        break;
    case '"':
        s = "\"" + sval + "\"";
        break;
    case '\'':
        s = "'" + sval + "'";
        break;
    default:
        s = "'" + (char)ttype + "'";
        break;
    }
    return s;
}
}
