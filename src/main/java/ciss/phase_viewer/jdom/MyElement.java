package ciss.phase_viewer.jdom;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Element whose text is URL encoded when it is set and URL decoded
 * when it is read, so characters such as '&lt;', '&gt;' and '&amp;'
 * survive in the document.
 */
public class MyElement extends Element {
    
    static private Logger logger = Logger.getLogger(MyElement.class.getName());

    protected MyElement() {
	super();
    }
    
    public MyElement(String name) {
	super(name);
    }

    public MyElement(String name,Namespace namespace) {
	super(name,namespace);
    }

    public MyElement(String name,String uri) {
	super(name,uri);

    }

    public MyElement(String name,String prefix,String uri) {
	super(name,prefix,uri);
    }

    /**
     * overrides setText, basically passes the text into
     * the super's function after an URL encode has been
     * performed.
     *
     * @param text
     * @return the result from super.setText(newtext)
     */
    public Element setText(String text) {
	String newtext = encode(text);
	return super.setText(newtext);
    }

    /**
     * overrides getText, passes the text from
     * the super's getText through an URL decode.
     *
     * @return the decoded text, or "" if there is none
     */
    public String getText() {
	return decode(super.getText());
    }

    /**
     * overrides getTextTrim, trimming the URL decoded text
     *
     * @return the decoded trimmed text, or "" if there is none
     */
    public String getTextTrim() {
	return getText().trim();
    }

    /**
     * The name is matched against raw stored text, while the result is decoded. Normalizing
     * happens before decoding, so a space written as '+' is kept.
     */
    public String getChildTextNormalize(String name) {
	return decode(super.getChildTextNormalize(name));
    }
    
    public String getChildTextNormalize(String name,Namespace ns) {
	return decode(super.getChildTextNormalize(name,ns));
    }

    public String getChildTextTrim(String name) {
	return decode(super.getChildTextTrim(name));
    }
    
    public String getChildTextTrim(String name,Namespace ns) {
	return decode(super.getChildTextTrim(name,ns));
    }

    public String getChildText(String name,Namespace ns) {
	return decode(super.getChildText(name,ns));
    }

    /**
     * Null becomes "" rather than an exception. Spaces become '+' and other reserved characters
     * become %XX escapes of their UTF-8 bytes, so "a b&c" is stored as "a+b%26c".
     */
    public static String encode(String text) {
	if (text == null) {
	    return "";
	}
	String newtext = "";
	try {
	    // "UTF8" is accepted as an alias of UTF-8. If it were refused, the error is logged and ""
	    // is returned, so the text is silently lost.
	    newtext = URLEncoder.encode(text,"UTF8");
	}catch(UnsupportedEncodingException uee) {
	    logger.error("unsupported encoding...");
	    newtext = "";
	}
	return newtext;
    }

    /**
     * This is the inverse of encode, so "a+b%26c" reads back as "a b&c". A '%' that is not
     * followed by two hex digits makes URLDecoder throw IllegalArgumentException, which is not
     * caught here.
     */
    public static String decode(String text) {
	if (text == null) {
	    return "";
	}
	String ret = "";
	try {
	    ret = URLDecoder.decode(text,"UTF8");
	}catch(UnsupportedEncodingException uee) {
	    logger.error("unsupported encoding...");
	    ret = "";
	}
	return ret;
    }
}
