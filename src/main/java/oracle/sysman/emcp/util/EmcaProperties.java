package oracle.sysman.emcp.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A <code>Properties</code> whose values are read with backslashes
 * turned into forward slashes.
 */

public
class EmcaProperties extends Properties {   
   
    
/**
  * Read in a property list from a supplied input stream.
  * <br>the input stream contains a sequence of set property commands,
  * one per line terminated by a line terminator, in one of the two following
  * forms: "Name=var" or "Name:var".
  * <br> If a set property command contains characters from the input stream 
  * that represent unicode characters, then the least significant byte of the 
  * character is used. These keywords have a special meaning:
  * <div>"#" indicates the beginning of a comment line.
  * <br>"!" indicates the beginning of a comment line.
  * @param input the input stream.
  * @exception IOException if an error occurred when reading from the input stream.
  
  */
public synchronized void load(InputStream input) throws java.io.IOException {
        int limit;//the no of char read for the line
        int keyLen;// the no of char in the prop key (ex)ABC is key, it has 3 chars
        int valueStart;
        char c;
        boolean hasSep;
        boolean precedingBackslash;
        
        LineReader lr = new LineReader(input);

        while ((limit = lr.readLine()) >= 0) {
            c = 0;
            keyLen = 0;
            valueStart = limit;
	    hasSep = false;

	    precedingBackslash = false;
            while (keyLen < limit) {
                c = lr.lineBuf[keyLen];
                //need check if escaped.
                if (((c == '=')||(c == ':')) && !precedingBackslash) {
		    valueStart = keyLen + 1;
		    hasSep = true;
		    break;
                } else if (((c == ' ')||(c == '\t')||(c == '\f')) && !precedingBackslash) {
		    valueStart = keyLen + 1;
		    break;
                } if (c == '\\') {
		    precedingBackslash = !precedingBackslash;
		} else {
		    precedingBackslash = false;
		}
		keyLen++;
            }
            while (valueStart < limit) {
                c = lr.lineBuf[valueStart];
                if (c != ' ' && c != '\t' && c !=  '\f') {
		    if (!hasSep && ((c == '=')||(c == ':'))) {
			hasSep = true;
		    } else {
			break;
		    }
		}
                valueStart++;
            }
	    String key = new String(lr.lineBuf, 0, keyLen);
	    String value = new String(lr.lineBuf, valueStart, limit - valueStart);
	    /** Windows filter begins. */
	    value = value.replace('\\', '/');
	    value = replace(value, "/:", ":");
	    /** Windows filter ends. */
	    put(key, value);
        }

    }

/**
 * Literal replacement of every occurrence, scanning left to right without overlap. old must be
 * non-empty, or the loop never ends.
 */
static String replace (String source, String old, String newSub) {
    int i=0;
    int last=0;
    StringBuffer newStr = new StringBuffer();
    while ((i = source.indexOf(old, last)) >= 0) {
        newStr.append(source.substring(last, i));
	newStr.append(newSub);
	last = i + old.length();
    }
    newStr.append(source.substring(last));
    return newStr.toString();
}


/**
 * Decodes bytes as ISO 8859-1 and joins a line that ends in an odd number of backslashes with the
 * next one. readLine returns the length in lineBuf, or -1 at end of input.
 */
class LineReader {
    public LineReader(InputStream inStream) {
        this.inStream = inStream;
    }

    byte[] inBuf = new byte[8192];
    char[] lineBuf = new char[1024];
    int inLimit = 0;
    int inOff = 0;
    InputStream inStream;

    int readLine() throws IOException {
        int len = 0;
	char c;
	boolean skipWhiteSpace = true;
	boolean isCommentLine = false;
	boolean isNewLine = true;
	boolean appendedLineBegin = false;
	boolean precedingBackslash = false;
	boolean precedingLinefeed = false;
	while (true) {
	    if (inOff >= inLimit) {
	        inLimit = inStream.read(inBuf);
		inOff = 0;
		if (inLimit <= 0) {
		    // At end of input, a pending comment line or an empty line yields -1.
		    if (len == 0 || isCommentLine) {
			return -1;
		    }
		    return len;
		}
	    }
	    //The line below is equivalent to calling a
	    //ISO8859-1 decoder.
	    c = (char) (0xff & inBuf[inOff++]);
	    // After a continuation ended by '\r', one following '\n' is swallowed, so "\r\n" counts as
	    // a single break.
	    if (precedingLinefeed) {
		precedingLinefeed = false;
		if (c == '\n') {
		    continue;
		}
	    }
	    if (skipWhiteSpace) {
		// Blank lines are skipped at a line start, but not right after a continuation, where a
		// line break ends the joined line.
		if (c == ' ' || c == '\t' || c == '\f' || (!appendedLineBegin && (c == '\r' || c == '\n'))) {
		    continue;
		}
		skipWhiteSpace = false;
		appendedLineBegin = false;
	    }
	    if (isNewLine) {
		isNewLine = false;
		if (c == '#'|| c == '!') {
		    isCommentLine = true;
		    continue;
		}
	    }


	    if (c != '\n' && c != '\r') {
		lineBuf[len++] = c;
		if (len == lineBuf.length) {
		    int newLength = lineBuf.length * 2;
		    // Doubling can overflow to a negative value, so the size is clamped to
		    // Integer.MAX_VALUE.
		    if (newLength < 0) {
			newLength = Integer.MAX_VALUE;
		    }
		    char[] buf = new char[newLength];
		    System.arraycopy(lineBuf, 0, buf, 0, lineBuf.length);
		    lineBuf = buf;
		}
		//flip the preceding backslash flag
		if (c == '\\') {
		    precedingBackslash = !precedingBackslash;
		} else {
		    precedingBackslash = false;
		}
	    }
	    else {
		// reached EOL
		if (isCommentLine || len == 0) {
		    isCommentLine = false;
		    isNewLine = true;
		    skipWhiteSpace = true;
		    len = 0;
		    continue;
		}
		// Reads ahead before checking for a continuation. If input ends here, the trailing
		// backslash stays in the returned line.
		if (inOff >= inLimit) {
		    inLimit = inStream.read(inBuf);
		    inOff = 0;
		    if (inLimit <= 0) {
			return len;
		    }
		}
		if (precedingBackslash) {
		    // Drops the continuation backslash.
		    len -= 1;
		    //skip the leading whitespace characters in following line
		    skipWhiteSpace = true;
		    appendedLineBegin = true;
		    precedingBackslash = false;
		    if (c == '\r') {
			precedingLinefeed = true;
                    }
		} else {
		    return len;
		}
	    }
        }
    }
}
    
}
