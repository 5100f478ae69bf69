package com.pelrofen.vcard;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** One property line of a vCard, as VCardParser reads it. */
public final class VCardProperty {
	/** upper-case, without its group */
	public String name;
	/** upper-case parameter name to its values; bare 2.1 parameters are TYPE (or ENCODING) values */
	public Map<String, Collection<String>> parameters;
	/** the value's components, split at the unescaped ';' */
	public List<String> values;
	/** the decoded bytes of a BASE64 value, else null */
	public byte[] data;
}
