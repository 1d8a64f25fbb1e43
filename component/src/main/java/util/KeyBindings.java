package util;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The configuration store: a tree of strings. The elements of this Vector are the names of
 * the children in order, and a key's values are its children, so a value is a child that has
 * no children of its own. Keys are paths split on the key separator ('.' by default); a
 * literal child whose name holds the separator is found first.
 *
 * The text form is one entry a line:
 *	key			a key without values
 *	key = v1 v2 ...		a key whose values have no children
 *	key { ... }		a section
 * A token is bare or "quoted" with \" \\ \n and octal \ooo escapes; # starts a comment.
 */
public class KeyBindings extends Vector
{
    Hashtable children = new Hashtable();
    char separator = '.';

    public KeyBindings()
    {
    }

    public KeyBindings(Reader r)
	throws IOException
    {
	StreamTokenizer st = new StreamTokenizer(r);
	st.resetSyntax();
	st.wordChars(33, 255);
	st.whitespaceChars(0, ' ');
	st.ordinaryChar('=');
	st.ordinaryChar('{');
	st.ordinaryChar('}');
	st.commentChar('#');
	st.quoteChar('"');
	st.eolIsSignificant(true);
	read(st, false);
    }

    void read(StreamTokenizer st, boolean inBlock)
	throws IOException
    {
	while (true) {
	    int t = st.nextToken();
	    if (t == StreamTokenizer.TT_EOL)
		continue;
	    if (t == StreamTokenizer.TT_EOF || t == '}') {
		if ((t == '}') != inBlock)
		    throw new IOException("unbalanced { } at line " + st.lineno());
		return;
	    }
	    if (t != StreamTokenizer.TT_WORD && t != '"')
		throw new IOException("key expected at line " + st.lineno());
	    KeyBindings kb = child(st.sval, true);
	    t = st.nextToken();
	    if (t == '{') {
		kb.read(st, true);
		continue;
	    }
	    if (t == '=') {
		kb.empty();
		while ((t = st.nextToken()) == StreamTokenizer.TT_WORD || t == '"')
		    kb.addElement(st.sval);
	    }
	    if (t == StreamTokenizer.TT_EOF || t == '}')
		st.pushBack();
	    else if (t != StreamTokenizer.TT_EOL)
		throw new IOException("end of line expected at line " + st.lineno());
	}
    }

    static String quote(String s)
    {
	boolean bare = s.length() > 0;
	StringBuffer sb = new StringBuffer("\"");
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c <= ' ' || c > '~' || "=\"{}#\\".indexOf(c) >= 0)
		bare = false;
	    if (c == '"' || c == '\\')
		sb.append('\\').append(c);
	    else if (c == '\n')
		sb.append("\\n");
	    else if (c < ' ')
		sb.append('\\').append(c >> 6).append(c >> 3 & 7).append(c & 7);
	    else
		sb.append(c);
	}
	return bare ? s : sb.append('"').toString();
    }

    void empty()
    {
	removeAllElements();
	children.clear();
    }

    /** The child called name; with create, it is added when missing. */
    KeyBindings child(String name, boolean create)
    {
	if (!contains(name)) {
	    if (!create)
		return null;
	    addElement(name);
	}
	KeyBindings kb = (KeyBindings) children.get(name);
	if (kb == null) {
	    kb = new KeyBindings();
	    children.put(name, kb);
	}
	return kb;
    }

    KeyBindings find(String key, char sep, boolean create)
    {
	if (contains(key))
	    return child(key, false);
	for (int i = key.lastIndexOf(sep); i > 0; i = key.lastIndexOf(sep, i - 1))
	    if (contains(key.substring(0, i)))
		return child(key.substring(0, i), false).find(key.substring(i + 1), sep, create);
	if (!create)
	    return null;
	int i = key.indexOf(sep);
	if (i < 0)
	    return child(key, true);
	return child(key.substring(0, i), true).find(key.substring(i + 1), sep, true);
    }

    boolean delete(String key, char sep)
    {
	if (contains(key)) {
	    removeElement(key);
	    children.remove(key);
	    return true;
	}
	for (int i = key.lastIndexOf(sep); i > 0; i = key.lastIndexOf(sep, i - 1))
	    if (contains(key.substring(0, i))
		&& child(key.substring(0, i), false).delete(key.substring(i + 1), sep))
		return true;
	return false;
    }

    KeyBindings copy()
    {
	KeyBindings kb = new KeyBindings();
	for (int i = 0; i < size(); i++) {
	    kb.addElement(getKeyAt(i));
	    KeyBindings c = (KeyBindings) children.get(getKeyAt(i));
	    if (c != null)
		kb.children.put(getKeyAt(i), c.copy());
	}
	return kb;
    }

    public void setKeySeparator(char c)
    {
	separator = c;
    }

    public String getKeyAt(int i)
    {
	return (String) elementAt(i);
    }

    public KeyBindings getValuesAt(int i)
    {
	return child(getKeyAt(i), true);
    }

    public KeyBindings getKeyBindings(String key)
    {
	return find(key, separator, false);
    }

    public KeyBindings getValues(String key)
    {
	return find(key, separator, false);
    }

    public KeyBindings addKeyBindings(String key)
    {
	return find(key, separator, true);
    }

    public KeyBindings getKeyBindingsOrAdd(String key)
    {
	return find(key, separator, true);
    }

    /** The only value of key; null when key is missing, has other than one value, or is a section. */
    public String getValue(String key)
    {
	KeyBindings kb = find(key, separator, false);
	if (kb == null || kb.size() != 1)
	    return null;
	KeyBindings v = (KeyBindings) kb.children.get(kb.getKeyAt(0));
	return v == null || v.size() == 0 ? kb.getKeyAt(0) : null;
    }

    public String getValue(String key, int i)
    {
	KeyBindings kb = find(key, separator, false);
	return kb == null || i >= kb.size() ? null : kb.getKeyAt(i);
    }

    public String getFirstValue(String key)
    {
	return getValue(key, 0);
    }

    public String getValueDefault(String key, String def)
    {
	String v = getValue(key);
	return v == null ? def : v;
    }

    public void setValue(String key, String value)
    {
	KeyBindings kb = find(key, separator, true);
	kb.empty();
	if (value != null)
	    kb.addElement(value);
    }

    public void setValue(String key, String value, int i)
    {
	KeyBindings kb = find(key, separator, true);
	if (i < kb.size()) {
	    kb.children.remove(kb.getKeyAt(i));
	    kb.setElementAt(value, i);
	} else {
	    kb.addElement(value);
	}
    }

    public void appendValue(String key, String value)
    {
	find(key, separator, true).addElement(value);
    }

    /** A KeyBindings is copied with its sections, a plain Vector gives one value an element. */
    public void setValues(String key, Vector values)
    {
	KeyBindings kb = new KeyBindings();
	if (values instanceof KeyBindings)
	    kb = ((KeyBindings) values).copy();
	else if (values != null)
	    for (int i = 0; i < values.size(); i++)
		kb.addElement(values.elementAt(i).toString());
	KeyBindings to = find(key, separator, true);
	to.empty();
	to.addAll(kb);
	to.children.putAll(kb.children);
    }

    public void deleteKey(String key)
    {
	delete(key, separator);
    }

    public void write(Writer w)
	throws IOException
    {
	write(w, '{', '}', 0, false);
    }

    /**
     * Writes the entries indented by indent tabs; with wrap they are enclosed in open and close.
     */
    public void write(Writer w, char open, char close, int indent, boolean wrap)
	throws IOException
    {
	String tabs = "";
	for (int i = 0; i < indent; i++)
	    tabs += "\t";
	if (wrap)
	    w.write(tabs + open + "\n");
	for (int i = 0; i < size(); i++) {
	    KeyBindings kb = (KeyBindings) children.get(getKeyAt(i));
	    w.write(tabs + (wrap ? "\t" : "") + quote(getKeyAt(i)));
	    if (kb == null || kb.size() == 0) {
		w.write("\n");
	    } else if (kb.hasSections()) {
		w.write(" " + open + "\n");
		kb.write(w, open, close, indent + (wrap ? 2 : 1), false);
		w.write(tabs + (wrap ? "\t" : "") + close + "\n");
	    } else {
		w.write(" =");
		for (int j = 0; j < kb.size(); j++)
		    w.write(" " + quote(kb.getKeyAt(j)));
		w.write("\n");
	    }
	}
	if (wrap)
	    w.write(tabs + close + "\n");
	w.flush();
    }

    boolean hasSections()
    {
	for (int i = 0; i < size(); i++) {
	    KeyBindings kb = (KeyBindings) children.get(getKeyAt(i));
	    if (kb != null && kb.size() > 0)
		return true;
	}
	return false;
    }
}
