/*
 * Collects the properties of one parsed vCard into name fields and lists of typed entries: phones,
 * emails, postal addresses, organizations, IM handles, URLs, events, SnsEntry records, nicknames,
 * notes and photos. addProperty is the single entry point: it joins a property's values,
 * dispatches on the property name, and maps TYPE parameters to an integer type code, an optional
 * label and a primary flag. It also copies X-ID, X-POS and similar parameters onto the new entry
 * through setExtraParams. Names it does not handle are re-serialised as raw vCard lines, escaped
 * or quoted-printable encoded, into an internal buffer. buildDisplayName belongs after the last
 * addProperty call, since it picks a display name from everything gathered. The vcardType fixed at
 * construction steers name formatting, address order, SORT-AS handling and phone number
 * formatting.
 */
package com.pelrofen.vcard;

import com.pelrofen.sdk.BaseHttpClient;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class VCardEntry {
    private static boolean debug = false;
    /**
     * Maps IM property names such as X-AIM to the integer protocol code stored in
     * ImEntry.protocol. addProperty tests membership here only after every explicitly named
     * property has failed to match, then unboxes the Integer value.
     */
    private static final Map imProtocolCodes = new HashMap();
    
    static {
        imProtocolCodes.put("X-AIM", 1);
        
        imProtocolCodes.put("X-MSN", 2);
        
        imProtocolCodes.put("X-YAHOO", 3);
        
        imProtocolCodes.put("X-ICQ", 7);
        
        imProtocolCodes.put("X-JABBER", 8);
        imProtocolCodes.put("X-SKYPE-USERNAME", 4);
        imProtocolCodes.put("X-GOOGLE-TALK", 6);

        imProtocolCodes.put("X-GOOGLE-TALK", 6);
        imProtocolCodes.put("X-QQ", 5);
        Collections.unmodifiableList(new ArrayList(0));
    }

    /**
     * Base for most entry types, carrying the per-entry metadata that setExtraParams copies from
     * the X-ID, X-POS, X-EDIT, X-HASH and X-LOCATION parameters. Each field is null when its
     * parameter is absent. Subclass toString methods append this bracketed summary after their own
     * text.
     */
    public static abstract class ExtraParam {
        public String id;
        public String position;
        public String edit;
        public String hash;

        public String location;
        public String toString() {
            return     (new StringBuffer()).append("[Extra param: id:").append(id).
                    append(", pos:").append(position).
                    append(", edit:").append(edit).append(", hash:").
                    append(hash).append(", location:").
                    append(location).append("]").toString();
        }

    }

    /**
     * One ADR property: up to seven components held by position, an integer type chosen by
     * addProperty (1, 2, 3, or 0 with a custom label) and a primary flag.
     */
    public static final class PostalAddress extends ExtraParam {
        public PostalAddress(int type, List propValueList, String label, boolean isPrimary) {
            this.type = type;
            // The array always has seven slots: components past the seventh are dropped and
            // missing ones end up null, so formatAddress and equals can index 0 to 6 without
            // checks.
            parts = new String[7];
            
            int i = propValueList.size();
            int count = i;
            if(i > 7)
                count = 7;
            i = 0;
            
            // With a three-value list, count is 3: slots 0 to 2 are filled, the loop breaks after
            // the third, and the loop below nulls slots 3 to 6. A ten-value list stops after slot
            // 6.
            for(Iterator iterator = propValueList.iterator(); iterator.hasNext();)
            {
                String part = (String)iterator.next();
                parts[i] = part;
                if(++i >= count)
                    break;
            }

            for(; i < 7; i++)
                parts[i] = null;

            this.label = label;
            primary = isPrimary;
        }

        /**
         * Joins the non-empty components with single spaces, walking slots 6 down to 0 when
         * VCardConfig.isAddressReversed(vcardType) is true and 0 up to 6 otherwise. Example: slots
         * "", "", "1 Main St", "Springfield", "", "12345", "US" give "1 Main St Springfield 12345
         * US", or "US 12345 Springfield 1 Main St" when reversed. buildDisplayName uses this as
         * one of its fallback names.
         */
        public final String formatAddress(int vcardType)
        {
            StringBuilder builder = new StringBuilder();
            boolean first = true;

            if(VCardConfig.isAddressReversed(vcardType))
            {
            	for(int i = 6; i >= 0; i--)
                {
            		
                    String part = parts[i];
                    if(!BaseHttpClient.isEmpty(part))
                    {
                        if(first)
                            first = false;
                        else
                            builder.append(' ');
                        builder.append(part);
                    } 
                }

            } else
            {
            	for(int j = 0; j < 7; j++)
            	{
                    String part = parts[j];
                    if(!BaseHttpClient.isEmpty(part))
                    {
                        if(first)
                            first = false;
                        else
                            builder.append(' ');
                        builder.append(part);
                    }
                }
            }

            // The joins add no outer spaces, so the trim only strips whitespace at the ends of the
            // first and last kept components.
            return builder.toString().trim();
        }

        /**
         * Two addresses match when all seven components, the type and the primary flag match. The
         * label counts only when type is 0, because addProperty resets it to an empty string for
         * HOME, WORK and OTHER. ExtraParam metadata is not compared.
         */
        public final boolean equals(Object obj)
        {
            if(!(obj instanceof PostalAddress))
                return false;

            PostalAddress postaladdress = (PostalAddress)obj;
            if(Arrays.equals(parts, postaladdress.parts) && type == postaladdress.type && (type != 0 || (label == null ? postaladdress.label == null : label.equals(postaladdress.label))) && primary == postaladdress.primary)
                return true;
            else
                return false;
        }

        public final String toString()
        {
            return (new StringBuilder(String.valueOf(String.format("type: %d, label: %s, isPrimary: %s", new Object[] {
                new Integer(type), label, new Boolean(primary)
            })))).append(super.toString()).toString();
        }

        private boolean primary;
        private final String parts[];
        public final int type;
        public final String label;
    }

    /**
     * One X-IS-SNS property: the account value in data, an integer service type picked from the
     * TYPE parameters (999 by default, 0 with a custom label) and a primary flag from PREF.
     */
    public static final class SnsEntry extends ExtraParam{

        public SnsEntry(int type, String label, String value, boolean isPrimary) {
            this.type = type;
            this.label = label;
            data= value;
            primary = isPrimary;
        }

        /**
         * Matches on type, data, label (null-aware) and primary flag only. The ExtraParam metadata
         * is ignored, so the same account carrying different X-ID values compares equal.
         */
        public final boolean equals(Object obj) {
            if ((obj instanceof SnsEntry)) {
                SnsEntry that = (SnsEntry) obj;
                return type == that.type && data.equals(that.data)
                && (label == null ? that.label == null : label
                        .equals(that.label)) && primary == that.primary;

            } else {
                return false;
            }
        }

        public final String toString() {
            return new StringBuilder(new StringBuilder(String.format(
                    "type: %d, data: %s, label: %s, isPrimary: %s", new Object[] {
                            new Integer(type), data, label, new Boolean(primary) }))
                            .append(super.toString()).toString()).toString();
        }
        public final int type;
        public final String data;
        private boolean primary;
        public final String label;

    }
    /**
     * A dated event from BDAY, ANNIVERSARY or X-ANNIVERSARY. data holds the property's joined,
     * trimmed value without parsing. type is 3 for BDAY, 1 for ANNIVERSARY, or the X-ANNIVERSARY
     * TYPE mapping.
     */
    public static final class EventEntry extends ExtraParam{

        public EventEntry(int type, String value, String label, boolean isPrimary) {
            this.type = type;
            data = value;
            this.label = label;
            primary = isPrimary;
        }

        public final boolean equals(Object obj) {
            if ((obj instanceof EventEntry)) {
                EventEntry that = (EventEntry) obj;
                return type == that.type && data.equals(that.data)
                && (label == null ? that.label == null : label
                        .equals(that.label)) && primary == that.primary;
            } else {
                return false;
            }
        }

        public final String toString() {
            return new StringBuilder(new StringBuilder(String.format(
                    "type: %d, data: %s, label: %s, isPrimary: %s",
                    new Object[] { new Integer(type), data, label,
                            new Boolean(primary) })).append(super.toString())
                            .toString()).toString();
        }
        public final int type;
        public final String data;
        private boolean primary;
        public final String label;

    }

    /**
     * An instant-messaging handle. protocol is a code from imProtocolCodes or
     * VCardParser.getImType, customProtocol an optional label set by the X-IS-IM branch, and type
     * 1, 2 or 3 for home, work or other.
     */
    public static final class ImEntry extends ExtraParam {
        public ImEntry(int protocol, String customProtocol, int type, String value, boolean isPrimary) {
            this.protocol = protocol;
            this.customProtocol  = customProtocol;
            this.type        = type;
            data        = value;
            primary     = isPrimary;
        }

        public final boolean equals(Object obj)
        {
            if(obj instanceof ImEntry)
            {
                ImEntry imentry = (ImEntry)obj;
                // Unlike most other entries, customProtocol and data are both compared
                // null-safely, so two entries with null data can still match.
                return type == imentry.type && protocol == imentry.protocol && (customProtocol != null ? customProtocol.equals(imentry.customProtocol) : imentry.customProtocol == null) && (data != null ? data.equals(imentry.data) : imentry.data == null) && primary == imentry.primary;
            } else
            {
                return false;
            }
        }

        public final String toString()
        {
            return (new StringBuilder(String.valueOf(String.format("type: %d, protocol: %d, custom_protcol: %s, data: %s, isPrimary: %s", new Object[] {
                new Integer(type), new Integer(protocol), customProtocol, data, new Boolean(primary)
            })))).append(super.toString()).toString();
        }

        private int protocol;
        public final String customProtocol;
        public final int type;
        public final String data;
        private boolean primary;
    }

    /**
     * One TEL or X-SKYPE-PSTNNUMBER value after addPhone has trimmed and possibly reformatted it.
     * Type 0 means label holds the custom type text returned by VCardParser.resolveTelType.
     */
    public static final class PhoneEntry extends ExtraParam{

        public PhoneEntry(int type, String value, String label, boolean isPrimary) {
            this.type= type;
            data = value;
            this.label = label;
            primary = isPrimary;
        }

        public final boolean equals(Object obj) {
            if (obj instanceof PhoneEntry) {
                PhoneEntry that = (PhoneEntry) obj;
                return type == that.type && data.equals(that.data)
                && (label == null ? that.label == null : label
                        .equals(that.label)) && primary == that.primary;
            } else {
                return false;
            }
        }

        public final String toString() {
            return new StringBuilder(new StringBuilder(String.format(
                    "type: %d, data: %s, label: %s, isPrimary: %s", new Object[] {
                            new Integer(type), data, label, new Boolean(primary) }))
                            .append(super.toString()).toString()).toString();
        }

        private boolean primary;
        public final int type;
        public final String data;
        public final String label;
    }

    /**
     * A NOTE property's text. It defines no equals, so two notes compare by identity.
     */
    public static final class NoteEntry extends ExtraParam {

        public NoteEntry(String text) {
            this.text = text;
        }

        public final String toString() {
            return (new StringBuilder(String.valueOf(text))).append(super.toString()).toString();
        }
        private String text;
    }
    /**
     * One NICKNAME or X-NICKNAME value. Equality looks only at the text and ignores ExtraParam
     * metadata; getNicknames exposes these values as plain strings.
     */
    public static final class NicknameEntry extends ExtraParam {
        public final boolean equals(Object obj) {
            if (obj instanceof NicknameEntry) {
                NicknameEntry that = (NicknameEntry) obj;
                return value.equals(that.value);
            } else {
                return false;
            }

        }

        public final String toString() {
            return (new StringBuilder(String.valueOf(value))).append(super.toString()).toString();
        }

        public NicknameEntry(String nickname) {
            value = nickname;
        }

        public String value;
    }

    /**
     * The five N components, filled in place by addProperty. A field that a later N does not
     * supply keeps the earlier value. toString prints the fields in
     * prefix:family:given:middle:suffix order.
     */
    public static final class StructuredName extends ExtraParam{

        public StructuredName() {

        }

        public final String toString() {
            return (new StringBuilder(String.valueOf(prefix))).append(":").append(familyName).append(":").append(
            givenName).append(":").append(middleName).append(":").append(
            suffix).append(super.toString()).toString();
        }

        public String familyName;
        public String givenName;
        public String middleName;
        public String prefix;
        public String suffix;
    }

    /**
     * One EMAIL property. type follows the mapping in addProperty and defaults to 3; label carries
     * custom TYPE text or stays null.
     */
    public static final class EmailEntry extends ExtraParam {
        public EmailEntry(int type, String address, String label, boolean isPrimary) {
            this.type = type;
            data    = address;
            this.label   = label;
            primary = isPrimary;
        }

        public final boolean equals(Object obj)
        {
            if(obj instanceof EmailEntry)
            {
                EmailEntry emailentry = (EmailEntry)obj;
                return type == emailentry.type && data.equals(emailentry.data) && (label == null ? emailentry.label == null : label.equals(emailentry.label)) && primary == emailentry.primary;
            } else
            {
                return false;
            }
        }

        public final String toString()
        {
            return (new StringBuilder(String.valueOf(String.format("type: %d, data: %s, label: %s, isPrimary: %s", new Object[] {
                new Integer(type), data, label, new Boolean(primary)
            })))).append(super.toString()).toString();
        }

        private boolean primary;
        public final int type;
        public final String data;
        public final String label;

    }

    /**
     * One ORG property, or a title-only entry made for TITLE. company, department and title are
     * the first three ORG components; they stay public and mutable so the TITLE branch can fill
     * title later.
     */
    public static final class OrganizationEntry extends ExtraParam
    {
        public OrganizationEntry(int type, String label, String company, String department, String title, String phoneticName, boolean isPrimary)
        {
            this.type = type;
            this.label       = label;
            this.company     = company;
            this.department  = department;
            this.title       = title;
            primary     = isPrimary;
        }

        public final boolean equals(Object obj)
        {
            if(obj instanceof OrganizationEntry)
            {
                OrganizationEntry organizationentry = (OrganizationEntry)obj;
                // Compares type, company, department, title and primary, using
                // BaseHttpClient.equals for the strings. label is not part of the match.
                return type == organizationentry.type && BaseHttpClient.equals(company, organizationentry.company) && BaseHttpClient.equals(department, organizationentry.department) && BaseHttpClient.equals(title, organizationentry.title) && primary == organizationentry.primary;
            } else
            {
                return false;
            }
        }

        public final String toString()
        {
            return (new StringBuilder(String.valueOf(String.format("type: %d, label:%s company: %s, department: %s, title: %s, isPrimary: %s", new Object[] {
                new Integer(type), label, company, department, title, 
                new Boolean(primary)
            })))).append(super.toString()).toString();
        }

        private boolean primary;
        private int type;
        private String label;
        public String company;
        public String department;
        public String title;

    }

    /**
     * One URL property with its mapped type (7 by default) and an optional custom label.
     */
    public static final class UrlEntry extends ExtraParam
    {
        public UrlEntry(int type, String url, String label)
        {
            this.type= type;
            data = url;
            this.label  = label;
        }

        public final boolean equals(Object obj)
        {
            if(obj instanceof UrlEntry)
            {
                UrlEntry urlentry = (UrlEntry)obj;
                // data goes through equalsOrBothEmpty, so two URLs that BaseHttpClient.isEmpty
                // both reports as empty count as equal even when they are not equal strings.
                return type == urlentry.type && VCardEntry.equalsOrBothEmpty(urlentry.data, data) && (label == null ? urlentry.label == null : label.equals(urlentry.label));
            } else
            {
                return false;
            }
        }

        public final String toString()
        {
            return (new StringBuilder(String.valueOf(String.format("type: %d, data: %s, label: %s", new Object[] {
                new Integer(type), data, label
            })))).append(super.toString()).toString();
        }
        public final int type;
        public final String data;
        public final String label;
    }

    /**
     * The binary payload of a PHOTO or LOGO property, taken from VCardProperty.data rather than
     * the text value, with a primary flag from PREF.
     */
    public static final class PhotoEntry
    {
    	private int type = 0;
        // type and format arguments are ignored; both stay at their defaults
        public PhotoEntry(int type, String format, byte photoBytes[], boolean isPrimary)
        {
            data        = photoBytes;
            primary     = isPrimary;
        }

        public final boolean equals(Object obj)
        {
            if(obj instanceof PhotoEntry)
            {
            	PhotoEntry that = (PhotoEntry)obj;

                // Image bytes are compared element by element with Arrays.equals, so two
                // separately decoded copies of the same picture match.
                return type == that.type && (format == null ? that.format == null : format.equals(that.format)) && Arrays.equals(data, that.data) && primary == that.primary;
            } else
            {
                return false;
            }
        }

        public final String toString()
        {
            // Prints the byte count rather than the content, using 0 when data is null.
            return (new StringBuilder(String.valueOf(String.format("type: %d, format: %s: size: %d, isPrimary: %s", new Object[] {
                new Integer(type), format, new Integer(data != null ? data.length : 0), new Boolean(primary)
            })))).append(super.toString()).toString();
        }

        private boolean primary;
        private byte data[];
        private String format = null;
    }
    /**
     * Copies the first value of each X-POS, X-ID, X-EDIT, X-HASH and X-LOCATION parameter onto the
     * entry, overwriting what was there; a missing parameter sets its field to null. The N branch
     * reuses it on the single structuredName, so a second N replaces the metadata of the first.
     */
    private void setExtraParams(ExtraParam extraparam, Map map)
    {
        String pos = getFirstParam(map, "X-POS");
        String id = getFirstParam(map, "X-ID");
        String edit = getFirstParam(map, "X-EDIT");
        String hash = getFirstParam(map, "X-HASH");
        String location = getFirstParam(map, "X-LOCATION");
        String auth = getFirstParam(map, "X-AUTHORISED");
        extraparam.edit = edit;
        extraparam.hash = hash;
        extraparam.id = id;
        extraparam.location = location;
        extraparam.position = pos;
        "YES".equals(auth);
    }
    /**
     * True when BaseHttpClient.isEmpty reports both values as empty, or when BaseHttpClient.equals
     * matches them. UrlEntry.equals relies on this.
     */
    public static boolean equalsOrBothEmpty(CharSequence value1, CharSequence value2) {
        return (BaseHttpClient.isEmpty(value1) && BaseHttpClient.isEmpty(value2)) || BaseHttpClient.equals(value1, value2);
    }
    /**
     * Fills the standalone familyName, givenName and middleName from a SOUND X-IRMC-N value, but
     * only while all three are still empty, so earlier X-PHONETIC-* or SORT-AS values win. At most
     * three components are read, in family, given, middle order.
     */
    private void setNameFromList(List nameList) {
        if (!BaseHttpClient.isEmpty(familyName) || !BaseHttpClient.isEmpty(middleName)
                || !BaseHttpClient.isEmpty(givenName)
                || nameList == null) {
            return;
        }
        int size = nameList.size();
        if (size <= 0) {
            return;
        }

        if (size > 3) {
            size = 3;
        }
        if (((String) nameList.get(0)).length() > 0) {
            // only the first component is filled: it holds the whole name split by spaces
            boolean usesJapaneseOrder = true;
            for (int i = 1; i < size; i++) {
                if (((String) nameList.get(i)).length() > 0) {
                    usesJapaneseOrder = false;
                    break;
                }
            }
            if (usesJapaneseOrder) {
                // Example: "Alpha Beta", "", "" splits into two tokens, giving family Alpha and
                // given Beta. Three tokens fill family, middle and given. One token, or four or
                // more, leave the names empty and store the whole first component in sortString.
                String[] tokens = ((String) nameList.get(0)).split(" ");
                int tokenCount = tokens.length;
                if (tokenCount == 3) {
                    familyName = tokens[0];
                    middleName = tokens[1];
                    givenName = tokens[2];
                } else if (tokenCount == 2) {
                    familyName = tokens[0];
                    givenName = tokens[1];
                } else {
                    sortString = (String) nameList.get(0);
                }
                return;
            }
        }

        // Deliberate fall-through: size 3 sets middle, then given, then family; size 2 skips
        // middle; size 1 sets only family. This is reached when the first component is empty or a
        // later one is filled, e.g. "Aa", "Bb", "" gives family Aa, given Bb, middle "".
        switch (size) {
        case 3: {
            middleName = (String) nameList.get(2);
        }
        case 2: {
            givenName = (String) nameList.get(1);
        }
        case 1: {
            familyName = (String) nameList.get(0);
        }
        default: {
            break;
        }
        }
    }

/**
 * Derives displayName from the state gathered by addProperty, so it belongs after the last
 * property is added. The order of preference is: FN or NAME text; the structured N name through
 * VCardParser.formatName when its family or given part is non-empty; then, only if the standalone
 * familyName and givenName are both empty, the first email, phone, formatted address or
 * organization. Otherwise it uses the standalone names through the three-name formatName. A null
 * result becomes "", and sortString is trimmed.
 */
public final void buildDisplayName(){
	  if (!BaseHttpClient.isEmpty(fullName)) {
      displayName = fullName;
  } else if( ( !BaseHttpClient.isEmpty(structuredName.familyName)) 
  		|| (!BaseHttpClient.isEmpty(structuredName.givenName) ) )
  {
	  displayName = VCardParser.formatName(vcardType,
	 structuredName.familyName,
	 structuredName.middleName,
	  structuredName.givenName, structuredName.prefix,
	  structuredName.suffix);
  }
  else if(BaseHttpClient.isEmpty(familyName) && BaseHttpClient.isEmpty(givenName))
  {
  	// The lists are checked in this fixed order, so a contact with both an email and a phone shows
  	// the email. If every list is empty, displayName keeps its prior value, which becomes "" below
  	// when it was null.
  	if (emails != null && emails.size() > 0) 
  	{
      displayName = ((VCardEntry.EmailEntry) emails.get(0)).data;
    }  
  	else if (phones != null && phones.size() > 0) 
  	{
      displayName = ((VCardEntry.PhoneEntry) phones.get(0)).data;
    }
    else if (postalAddresses != null && postalAddresses.size() > 0) 
    {
      displayName = ((VCardEntry.PostalAddress) postalAddresses.get(0))
         
              .formatAddress(vcardType);
    } 
  	else if (organizations != null && organizations.size()> 0) 
  	{
      VCardEntry.OrganizationEntry organization = (VCardEntry.OrganizationEntry) organizations
              .get(0);
      // Non-empty organization parts are joined with ", ": company North, an empty department and
      // title Lead give "North, Lead". All three empty yield "".
      StringBuilder builder = new StringBuilder();

      if (!BaseHttpClient.isEmpty(organization.company)) {
          builder.append(organization.company);
      }
      if (!BaseHttpClient.isEmpty(organization.department)) {
          if (builder.length() > 0) {
              builder.append(", ");
          }
          builder.append(organization.department);
      }
      if (!BaseHttpClient.isEmpty(organization.title)) {
          if (builder.length() > 0) {
              builder.append(", ");
          }
          builder.append(organization.title);
      }
      displayName = builder.toString();
    }
  }
	else
	{
		 displayName = VCardParser.formatName(vcardType,familyName,middleName,givenName);
	}


      if (displayName == null) {
          displayName = "";
      }
      if (sortString != null) {
          sortString = sortString.trim();
      }
}
   /**
    * Escapes a value for a raw vCard line in addProperty's fallback branch. Semicolons always
    * become backslash-semicolon and line breaks become backslash-n. Angle brackets and backslashes
    * get a leading backslash only when VCardConfig.isBackslashEscaped reports so for the global
    * VCardConfig.vcardVersion, not for this entry's vcardType. Commas pass unchanged. Example:
    * a;b, then CR LF, then c becomes a\;b\nc.
    */
   private static String escapeValue(String value) {
	       if (BaseHttpClient.isEmpty(value)) {
	           return "";
	       }
	       boolean shouldEscapeBackSlash = VCardConfig.isBackslashEscaped(VCardConfig.vcardVersion);
	       StringBuilder builder = new StringBuilder();
	       final int length = value.length();
	       for (int i = 0; i < length; i++) {
	           char ch = value.charAt(i);
	           switch (ch) {
	           case '<':
	           case '>':
	           case '\\': {
	               if (shouldEscapeBackSlash) {
	                   builder.append('\\');
	                   builder.append(ch);
	               } else {
	                   builder.append(ch);
	               }
	               break;
	           }
	           case ';': {
	               builder.append('\\');
	               builder.append(';');
	               break;
	           }
	           case ',': {
	               builder.append(ch);
	               break;
	           }
	           case '\r': {
	               // a CR followed by LF is written once, by the LF
	               if (i + 1 < length && value.charAt(i + 1) == '\n') {
	                   continue;
	               }
	           }
	           // A lone CR falls through from the case above, so it is also written as
	           // backslash-n.
	           case '\n': {
	               builder.append("\\n");
	               break;
	           }
	           default: {
	               builder.append(ch);
	           }
	           }
	       }
	       return builder.toString();
   }
    /**
     * Routes one parsed property into this entry by its exact, case-sensitive name. Every branch
     * sees value, which is all components joined with ';' and trimmed; branches that need separate
     * components read propValueList directly. A recognised name fills a field, appends a new entry
     * to a lazily created list and stamps it with setExtraParams, or is accepted and dropped. Any
     * other name is appended to vcardBuffer as a raw line. A property with no values is ignored.
     */
    public final void addProperty(VCardProperty property)
    {
        final String propName = property.name;
        final Map paramMap = property.parameters;
        final List propValueList = property.values;
        final byte[] data = property.data;

        if (propValueList.size() == 0) {
            return;
        }

        String value;
        {
            int size = propValueList.size();
            String joined = "";
            // Example: values "Aa" and "Bb" join to "Aa;Bb". A single value is used as it is, and
            // only the outer whitespace of the joined string is trimmed.
            if (size > 1) {
                StringBuilder builder = new StringBuilder();
                for (Iterator it = propValueList.iterator(); it.hasNext();) {
                    builder.append((String)it.next());
                    if (it.hasNext())
                        builder.append(";");
                }
                joined = builder.toString();
            } else if (size == 1) {
                joined = (String)propValueList.get(0);
            }
            value = joined.trim();
        }   
        
        if (propName.equals("VERSION"))
            return;
        // FN always overwrites fullName, while NAME fills it only when it is still null, so FN
        // wins whichever order the two arrive in.
        if (propName.equals("FN")){
            fullName = value;
        }else if (propName.equals("NAME") && fullName == null) {
            fullName = value;
        }else if (propName.equals("N")) {
            // && binds tighter than ||, so SORT-AS is read whenever
            // VCardConfig.isSortAsOverride(vcardType) is false, and otherwise only while the
            // standalone family, given and middle names are all empty.
            if(!VCardConfig.isSortAsOverride(vcardType) || BaseHttpClient.isEmpty(familyName)
                    && BaseHttpClient.isEmpty(givenName) && BaseHttpClient.isEmpty(middleName)) {
                Collection sortParamsCollection = (Collection) paramMap.get("SORT-AS");
                if (sortParamsCollection != null && sortParamsCollection.size() != 0) {
                    if (sortParamsCollection.size() > 1) {
                        VCardLogger.warn(
                                "VCardEntry",
                                "Incorrect multiple SORT_AS parameters detected: "
                                + Arrays.toString(sortParamsCollection.toArray()));
                    }
                    // Only the first SORT-AS value is used. After the cap at three the switch
                    // falls through from middle to given, and family always comes from component
                    // 0, so a one-component SORT-AS sets only familyName.
                    List sortNameList = VCardParser.splitValues((String) sortParamsCollection.iterator().next(), vcardType);
                    int size = sortNameList.size();
                    if (size > 3) {
                        size = 3;
                    }
                    switch (size) {
                    case 3: {
                        middleName = (String) sortNameList.get(2);
                    }
                    case 2: {
                        givenName = (String) sortNameList.get(1);
                    }
                    default: {
                        break;
                    }
                    }
                    familyName = (String) sortNameList.get(0);
                }
            }

            if (propValueList != null)
            {
            	int nameNum = propValueList.size();
            	
                if (nameNum > 0)
                {
                    // N is capped at five components. The switch falls through from suffix down to
                    // given, and familyName is always set from component 0. Example: Aa;Bb fills
                    // family and given and leaves any middle, prefix and suffix from an earlier N
                    // untouched.
                    if (nameNum > 5)
                        nameNum = 5;
                    setExtraParams(structuredName, paramMap);
                    
                    // N components: family;given;middle;prefix;suffix
                    switch(nameNum)
                    {
                    case 5:
                    	structuredName.suffix = (String)propValueList.get(4);

                    case 4:
                    	structuredName.prefix = (String)propValueList.get(3);

                    case 3:
                    	structuredName.middleName = (String)propValueList.get(2);

                    case 2:
                    	structuredName.givenName = (String)propValueList.get(1);
                    }
                    structuredName.familyName = (String)propValueList.get(0);

                }
            }
        }else if (propName.equals("SORT-STRING"))
            sortString = value;
        else if (propName.equals("NICKNAME") || propName.equals("X-NICKNAME"))
        {
                // Each NICKNAME or X-NICKNAME adds its own entry; duplicates are kept.
                if (nicknames == null)
                    nicknames = new ArrayList();
                NicknameEntry nicknameentry;
                nicknameentry = new NicknameEntry(value);
                nicknames.add(nicknameentry);
                setExtraParams(nicknameentry, paramMap);
        } else if (propName.equals("SOUND")) {
            // SOUND is used only when its TYPE includes X-IRMC-N. The joined value is split again
            // with VCardParser.splitValues and handed to setNameFromList, which ignores it if a
            // name is already set.
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            if (typeCollection != null && typeCollection.contains("X-IRMC-N")) {
                setNameFromList(VCardParser.splitValues(value, vcardType));
            }
        } else if (propName.equals("ADR")) {
            // An ADR whose components are all zero-length strings adds nothing; one non-empty
            // component is enough to keep it.
            boolean propValueListEmpty = true;
            for (Iterator iter = propValueList.iterator(); iter.hasNext();) {
                String component = (String) iter.next();
                if (component.length() > 0) {
                    propValueListEmpty = false;
                    break;
                }
            }

            if (propValueListEmpty) {
                return;
            }

            // label starts as "" rather than null, and HOME, WORK and OTHER reset it to "", so
            // PostalAddress.equals needs the label only when type is 0.
            String label = "";
            final int type;
            final boolean isPrimary;
            {
                int typeInt = -1;
                boolean primaryTemp = false;
                Collection typeCollection = (Collection) paramMap.get("TYPE");
                if (typeCollection != null) {
                    for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                        String typeStringOrg = (String) iter.next();
                        String typeStringUpperCase = typeStringOrg.toUpperCase(java.util.Locale.ROOT);

                        // TYPE values are matched in upper case. The last
                        // matching value decides the type, and PREF only marks the address as
                        // primary.
                        if (typeStringUpperCase.equals("PREF")) {
                            primaryTemp = true;
                            continue;
                        } else if (typeStringUpperCase.equals("HOME")) {
                            typeInt = 1;
                            label = "";
                            continue;
                        } else if (typeStringUpperCase.equals("OTHER")) {
                            typeInt = 3;
                            label = "";
                            continue;
                        } else if (typeStringUpperCase.equals("WORK")
                                || typeStringUpperCase.equalsIgnoreCase("COMPANY")) {
                            label = "";
                            typeInt = 2;
                            continue;
                        } else if (typeStringUpperCase.equals("PARCEL")
                                || typeStringUpperCase.equals("DOM")
                                || typeStringUpperCase.equals("INTL")) {
                            // these flags do not change the address type
                            continue;
                        } else {
                            // X- is stripped only while no type has been chosen, and the stripped
                            // label comes from the upper-cased string: TYPE=x-box alone gives type
                            // 0 and label BOX, while TYPE=HOME,x-box keeps label x-box unchanged.
                            if (typeStringUpperCase.startsWith("X-")) {
                                if (typeInt < 0) {
                                    typeStringOrg = typeStringUpperCase
                                            .substring(2);
                                }
                            }
                            typeInt = 0;
                            label = typeStringOrg;
                            continue;
                        }
                    }
                }

                // With no recognised TYPE, or none at all, the address defaults to type 1, the
                // HOME code.
                if (typeInt < 0) {
                    typeInt = 1;
                }
                type = typeInt;
                isPrimary = primaryTemp;
            }
            if (postalAddresses == null) {
                postalAddresses = new ArrayList(0);
            }
            final PostalAddress postaladdress;

                // PostalAddress copies at most seven components from propValueList into its own
                // array.
                postaladdress = new PostalAddress(type, propValueList, label, isPrimary);
                postalAddresses.add(postaladdress);
                setExtraParams(postaladdress, paramMap);
            
            return;
        } else if (propName.equals("EMAIL")) {

            // EMAIL TYPE mapping: HOME 1, WORK 2, OTHER 3, CELL 4, INTERNET (the address format)
            // none, and any other value becomes a label with type 0; PREF marks it as primary.
            final int type;
            String label = null;
            final boolean isPrimary;
            
            {
                int typeTemp = -1;
                boolean primaryTemp = false;
                Collection<String> typeCollection = (Collection<String>) paramMap.get("TYPE");

                if (typeCollection != null) {
                    for (Iterator<String> iter = typeCollection.iterator(); iter
                            .hasNext();) {
                        String typeStringOrg = iter.next();
                        String typeStringUpperCase = typeStringOrg.toUpperCase(java.util.Locale.ROOT);

                        if (typeStringUpperCase.equals("PREF")) {
                            primaryTemp = true;
                            continue;
                        } else if (typeStringUpperCase.equals("HOME")) {
                            typeTemp = 1;
                            continue;
                        } else if (typeStringUpperCase.equals("WORK")) {
                            typeTemp = 2;
                            continue;
                        } else if (typeStringUpperCase.equals("CELL")) {
                            typeTemp = 4;
                            continue;
                        } else if (typeStringUpperCase.equals("OTHER")) {
                            typeTemp = 3;
                            continue;
                        } else if (typeStringUpperCase.equals("INTERNET")) {
                            continue;
                        } else if (typeStringUpperCase.startsWith("X-")) {
                            if (typeTemp < 0) {
                                typeStringOrg = typeStringOrg.substring(2);
                            }
                        }
                        typeTemp = 0;
                        label = typeStringOrg;
                    }
                }

                // With no recognised TYPE an email defaults to 3, the OTHER code, and its label
                // stays null.
                if (typeTemp < 0) {
                    typeTemp = 3;
                }
                type = typeTemp;
                isPrimary = primaryTemp;

            }

            if (emails == null) {
                emails = new ArrayList();
            }

            final EmailEntry emailEntry;
           emailEntry = new EmailEntry(type, value, label, isPrimary);
            emails.add(emailEntry);
            setExtraParams(emailEntry, paramMap);
        } else if (propName.equals("ORG")) {

        	final int type;
            String label = null;
            final boolean isPrimary;
           
            {
                // ORG uses its own codes: WORK 1, OTHER 2, custom 0 with a label, default 1. PREF
                // marks the entry as primary, and the last non-PREF word decides the type.
                int typeTemp = -1;
                boolean primaryTemp = false;
                Collection<String> typeCollection = (Collection<String>) paramMap.get("TYPE");
                if (typeCollection != null) {
                    for (Iterator<String> iter = typeCollection.iterator(); iter.hasNext();) {
                        String typeStringOrg = iter.next();
                        String typeStringUpperCase = typeStringOrg.toUpperCase(java.util.Locale.ROOT);

                        if (typeStringUpperCase.equals("PREF")) {
                            primaryTemp = true;
                            continue;
                        } else if (typeStringUpperCase.equals("OTHER")) {
                            typeTemp = 2;
                            continue;
                        } else if (typeStringUpperCase.equals("WORK")) {
                            typeTemp = 1;
                            continue;
                        } else {
                            if (typeStringUpperCase.startsWith("X-")) {
                                if (typeTemp < 0) {
                                    typeStringOrg = typeStringOrg.substring(2);
                                }
                            }
                            typeTemp = 0;
                            label = typeStringOrg;
                            continue;
                        }
                    }

                }
                if (typeTemp < 0) {
                    typeTemp = 1;
                }
                isPrimary = primaryTemp;
                type = typeTemp;
            }

            if (organizations == null) {
                organizations = new ArrayList<VCardEntry.OrganizationEntry>();
            }

            // buildSortAs concatenates the SORT-AS components into one string, or returns null
            // when that parameter is absent.
            final String phoneticName = buildSortAs(paramMap);

            final String companyName;
            final String departmentName;
            final String title;
            
 
                // Components 0, 1 and 2 become company, department and title; missing ones are
                // null and extra ones are dropped. Example: values North and Sales give company
                // North, department Sales and title null.
                companyName = (String) ((propValueList.size() > 0) ? propValueList
                        .get(0) : null);
                departmentName = (String) ((propValueList.size() > 1) ? propValueList
                        .get(1) : null);
                title = ((String) ((propValueList.size() > 2) ? propValueList
                        .get(2) : null));

            
            OrganizationEntry organizationentry = new OrganizationEntry(
                    type, label, companyName, departmentName,
                    title, phoneticName, isPrimary);

            organizations.add(organizationentry);
            setExtraParams(organizationentry, paramMap);
        } else if (propName.equals("TITLE")) {
            // the title of the last organization (ORG's third part), or of a new one
            OrganizationEntry last = organizations == null || organizations.isEmpty() ? null
                    : (OrganizationEntry) organizations.get(organizations.size() - 1);
            // Order matters: ORG then TITLE yields one entry holding both, while TITLE before ORG
            // yields a title-only entry of type 1 followed by a separate ORG entry.
            if (last != null && BaseHttpClient.isEmpty(last.title)) {
                last.title = value;
            } else {
                if (organizations == null) {
                    organizations = new ArrayList<VCardEntry.OrganizationEntry>();
                }
                organizations.add(new OrganizationEntry(1, null, null, null, value, null, false));
            }
        } else if (propName.equals("ROLE")) {
        } else if (propName.equals("PHOTO") || propName.equals("LOGO")) {
            // A PHOTO or LOGO given as VALUE=URL is skipped, since only the embedded bytes from
            // property.data are stored.
            Collection valueDataTypeCollection = (Collection) paramMap.get("VALUE");
            if (valueDataTypeCollection != null
                    && valueDataTypeCollection.contains("URL")) {
                return;
            }

            Collection typeCollection = (Collection) paramMap.get("TYPE");
            boolean isPrimary = false;
            if (typeCollection != null) {
                for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                    String typeString = (String)iter.next();
                    // PREF is matched case-sensitively here, unlike the upper-cased checks in the
                    // ADR, EMAIL and ORG branches.
                    if ("PREF".equals(typeString)) {
                        isPrimary = true;
                    }
                }
            }
              if (photos == null) {
                  photos = new ArrayList<VCardEntry.PhotoEntry>(1);
              }
              PhotoEntry photoentry = new PhotoEntry(0,null, data, isPrimary);
              photos.add(photoentry);
          
              
        } else if (propName.equals("TEL") ) {
            String label = null;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            // VCardParser.resolveTelType returns either an Integer type code or an object whose
            // string form becomes the label, with type 0.
            Object resolved = VCardParser.resolveTelType(typeCollection, value);
            int type;
            if (resolved instanceof Integer) {
                type = (Integer) resolved;
            } else {
                type = 0;
                label = resolved.toString();
            }
            boolean isPrimary = false;
            // Collection.contains makes this PREF test exact-case.
            if (typeCollection != null && typeCollection.contains("PREF")) {
                isPrimary = true;
            }
            PhoneEntry phoneentry = addPhone(type, value, label, isPrimary);
            setExtraParams(phoneentry, paramMap);
        } else if (propName.equals("X-SKYPE-PSTNNUMBER")) {
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            boolean isPrimary = typeCollection != null && typeCollection.contains("PREF");
            // These numbers are stored as phones with the fixed type 7 and no label.
            PhoneEntry phoneentry = addPhone(7,
                    value, null, isPrimary);
            setExtraParams(phoneentry, paramMap);
        } else if (imProtocolCodes.containsKey(propName)) {
            // protocol comes from imProtocolCodes. The first HOME or WORK, matched
            // case-insensitively, fixes the type and later ones are ignored; PREF, matched
            // exactly, marks the entry as primary; the type defaults to 1. Example:
            // TYPE=WORK,HOME,PREF gives type 2 and primary true.
            int protocol = (Integer)imProtocolCodes.get(propName);
            int type = -1;
            String customProtocolLabel = null;
            boolean isPrimary = false;
            Collection typeCollection = (Collection) paramMap.get("TYPE");

            if (typeCollection != null) {
                for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                    String typeString = (String)iter.next();
                    if (typeString.equals("PREF"))
                        isPrimary = true;
                    else
                    if (type < 0)
                        if (typeString.equalsIgnoreCase("HOME"))
                            type = 1;
                        else
                        if (typeString.equalsIgnoreCase("WORK"))
                            type = 2;
                }
            }

            if (type < 0)
                type = 1;
            addIm(protocol, customProtocolLabel, type, value, isPrimary);
        } else if (propName.equals("X-IS-IM")) {
            int type;
            String customProtocolLabel = null;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            // When VCardParser.getImType reports protocol 0 and TYPE is present, the TYPE words
            // set the type: HOME 1, WORK 2, OTHER 3, default 2. The last of these also becomes
            // customProtocolLabel, and the first other word, if any, replaces that label:
            // TYPE=HOME,ZED gives type 1 and label ZED. Any other protocol gets type 2 and no
            // label, and X-IS-IM entries are never primary.
            int protocol = VCardParser.getImType(typeCollection);
            if (protocol == 0 && typeCollection != null) {
                type = 2;
                String customTypeString = null;
                for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                     String typeString =  (String)iter.next();
                     if (typeString.equals("HOME")) {
                         type = 1;
                         customProtocolLabel = typeString;
                     }
                     else if (typeString.equals("WORK")) {
                         type = 2;
                         customProtocolLabel = typeString;
                     } else if (typeString.equals("OTHER")) {
                         type = 3;
                         customProtocolLabel = typeString;
                     } else if (customTypeString == null) {
                         customTypeString = typeString;
                     }
                }
                if (customTypeString != null) {
                    customProtocolLabel = customTypeString;
                }
            } else {
                type = 2;
            }
            ImEntry imEntry = addIm(protocol, customProtocolLabel, type, value, false);
            setExtraParams(imEntry, paramMap);
        } else if (propName.equals("NOTE")) {
            if (notes == null)
                notes = new ArrayList(1);
            NoteEntry noteentry = new NoteEntry(value);
            notes.add(noteentry);
            setExtraParams(noteentry, paramMap);
        } else if (propName.equals("URL")) {
            // URL TYPE codes are HOMEPAGE 1, BLOG 2, PROFILE 3, HOME 4, WORK 5, FTP 6, OTHER 7 and
            // custom 0. Each word overrides the type set by the words before it. An unknown word
            // sets type 0 and the label, dropping X- only if no type was set before it. Without a
            // match the type is 7.
            int type = -1;
            String label = null;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            if (typeCollection != null) {
                Iterator iter = typeCollection.iterator();
                do {
                    if (!iter.hasNext())
                        break;
                    String typeString = (String)iter.next();
                    if (typeString.equals("OTHER"))
                        type = 7;
                    else
                    if (typeString.equals("HOME"))
                        type = 4;
                    else
                    if (typeString.equals("WORK"))
                        type = 5;
                    else
                    if (typeString.equals("BLOG"))
                        type = 2;
                    else
                    if (typeString.equals("PROFILE"))
                        type = 3;
                    else
                    if (typeString.equals("HOMEPAGE"))
                        type = 1;
                    else
                    if (typeString.equals("OTHER"))
                        type = 7;
                    else
                    if (typeString.equals("FTP"))
                        type = 6;
                    else
                    {
                        if (typeString.startsWith("X-") && type < 0)
                            label = typeString.substring(2);
                        else
                            label = typeString;
                        type = 0;
                    }
                } while (true);
            }
            if (type < 0)
                type = 7;
            if (urls == null)
                urls = new ArrayList();
            UrlEntry urlentry = new UrlEntry(type, value, label);
            urls.add(urlentry);
            setExtraParams(urlentry, paramMap);
        } else if (propName.equals("BDAY")) {
            // BDAY always becomes an event of type 3, marked primary and without a label.
            EventEntry evententry = addEvent(3, value, null, true);
            setExtraParams(evententry, paramMap);
        } else if (propName.equals("ANNIVERSARY")) {
            if (events == null)
                events = new ArrayList();
            EventEntry evententry = addEvent(1, value, null, false);
            setExtraParams(evententry, paramMap);
        } else if (propName.equals("X-PHONETIC-FIRST-NAME")) {
            // The X-PHONETIC-* values fill the standalone name fields, separate from
            // structuredName; buildDisplayName and setNameFromList read them.
            givenName = value;
        } else if (propName.equals("X-PHONETIC-MIDDLE-NAME")) {
            middleName = value;
        } else if (propName.equals("X-PHONETIC-LAST-NAME")) {
            familyName = value;
        } else if (propName.equals("X-ANDROID-CUSTOM")) {
            // Each X-ANDROID-CUSTOM value is split with VCardParser.splitValues and kept as one
            // list inside customLists.
            List customPropertyList = VCardParser.splitValues(value, vcardType);
            if (customLists == null)
                customLists = new ArrayList();
            customLists.add(customPropertyList);
        } else if (propName.equals("X-IS-CID")) {
        } else if (propName.equals("X-IS-PID")) {
        } else if (propName.equals("X-IS-GID")) {
        }else if (propName.equals("X-IS-CARD-PHOTO")) {
        }else if (propName.equals("X-IS-BACK-PHOTO")) {
        } else if (propName.equals("X-IS-PY-CORP")) {
        } else if (propName.equals("X-IS-PY-NAME")) {
        	// X-IS-PY-NAME, like the other X-IS-* names around it, has a branch of its own, which
        	// keeps it out of the raw vcardBuffer fallback at the end.
        	if (propValueList.size() > 0) {
        	    propValueList.get(0);
            }
        	if (propValueList.size() > 1) {
        	    propValueList.get(1);
            }
        } else if (propName.equals("X-IS-INFO") ) {
        } else if (propName.equals("X-IS-ANGLE")) {
        	// A non-numeric X-IS-ANGLE value only prints a stack trace, and addProperty carries
        	// on.
        	try {
                if (!BaseHttpClient.isEmpty(value)) {
                    Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (propName.equals("X-IS-BACK-ANGLE")) {
            if (!BaseHttpClient.isEmpty(value)) {
                try {
                    Integer.parseInt(value);
                } catch (NumberFormatException nex) {
                    nex.printStackTrace();
                }
            }
        } else if (propName.equals("X-IS-CORP-SORT")
                || propName.equals("X-IS-MYCARD-INDEX")
                || propName.equals("X-IS-TIME-CREATE")
                || propName.equals("X-IS-CARD-STATE")
                || propName.equals("X-IS-CARD-URL")
                || propName.equals("X-IS-UID")
                || propName.equals("X-IS-EXID")
                || propName.equals("X-IS-CLOUD-CHECK-OWNER")
                || propName.equals("X-IS-CARD-TEMPLATE")) {
        } else if (propName.equals("X-IS-SNS")) {
            // Each TYPE word overrides the previous code. Unknown words set type 0 with a label,
            // with X- stripped only before any code is set. PREF only marks the entry as primary.
            // Without a match the type is 999, the OTHER code; for example, TYPE=TWITTER,PREF
            // gives type 2, primary.
            int type = -1;
            String label = null;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            boolean isPrimary = false;
            
            if (typeCollection != null) {
                Iterator iter = typeCollection.iterator();
                do {
                    if (!iter.hasNext()) {
                        break;
                    }
                    String typeString = (String) iter.next();
                    if (typeString.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeString.equals("BADOO")) {
                        type = 13;
                    } else if (typeString.equals("BEBO")) {
                        type = 6;
                    } else if (typeString.equals("CYWORLD")) {
                        type = 20;
                    } else if (typeString.equals("FACEBOOK")) {
                        type = 1;
                    } else if (typeString.equals("FLICKR")) {
                        type = 5;
                    } else if (typeString.equals("GREE")) {
                        type = 19;
                    } else if (typeString.equals("KAIXIN")) {
                        type = 16;
                    } else if (typeString.equals("LINKEDIN")) {
                        type = 3;
                    } else if (typeString.equals("ME2DAY")) {
                        type = 21;
                    } else if (typeString.equals("MIXI")) {
                        type = 18;
                    } else if (typeString.equals("MYSPACE")) {
                        type = 4;
                    } else if (typeString.equals("NETLOG")) {
                        type = 12;
                    } else if (typeString.equals("ORKUT")) {
                        type = 7;
                    } else if (typeString.equals("RENREN")) {
                        type = 14;
                    } else if (typeString.equals("SKYROCK")) {
                        type = 10;
                    } else if (typeString.equals("STUDIVZ")) {
                        type = 8;
                    } else if (typeString.equals("TUENTI")) {
                        type = 11;
                    } else if (typeString.equals("TWITTER")) {
                        type = 2;
                    } else if (typeString.equals("WEIBO")) {
                        type = 15;
                    } else if (typeString.equals("WRETCH")) {
                        type = 17;
                    } else if (typeString.equals("XING")) {
                        type = 9;
                    } else if (typeString.equals("OTHER")) {
                        type = 999;
                    } else if (typeString.equals("GOOGLE+")) {
                        type = 22;
                    }else if (typeString.equals("WECHAT")) {
                        type = 23;
                    }else if (typeString.equals("WHATSAPP")) {
                        type = 24;
                    } else {
                        if (typeString.startsWith("X-") && type < 0) {
                            label = typeString.substring(2);
                        } else {
                            label = typeString;
                        }
                        type = 0;
                    }
                } while (true);
            }
            if (type < 0) {
                type = 999;
            }
            if (snsEntries == null) {
                snsEntries = new ArrayList();
            }
            SnsEntry snsEntry = new SnsEntry(type, label, value, isPrimary);
            snsEntries.add(snsEntry);
            setExtraParams(snsEntry, paramMap);
        } else if (propName.equals("X-ANNIVERSARY")) {
            // WEDDING 1, BIRTHDAY 3, OTHER 2 and custom 0 share EventEntry codes with BDAY (3) and
            // ANNIVERSARY (1). Without a match the type is 2.
            int type = -1;
            String label = null;
            Collection typeCollection = (Collection) paramMap.get("TYPE");
            boolean isPrimary = false;

            if (typeCollection != null) {
                Iterator iter = typeCollection.iterator();
                do {
                    if (!iter.hasNext())
                        break;
                    String typeString = (String)iter.next();
                    if (typeString.equals("PREF")) {
                        isPrimary = true;
                    } else if (typeString.equals("WEDDING")) {
                        type = 1;
                    } else if (typeString.equals("BIRTHDAY")) {
                        type = 3;
                    } else if (typeString.equals("OTHER")) {
                        type = 2;
                    } else {
                        if (typeString.startsWith("X-") && type < 0) {
                            label = typeString.substring(2);
                        } else {
                            label = typeString;
                        }
                        type = 0;
                    }
                } while (true);
            }
            if (type < 0) {
                type = 2;
            }
            EventEntry evententry = addEvent(type, value, label, isPrimary);
            setExtraParams(evententry, paramMap);
        } else if (propName.equals("X-IS-CLOUD-CHECK")) {
            // X-IS-CLOUD-CHECK and X-IS-SOURCE values are trimmed and parsed as integers; a
            // non-numeric value prints a stack trace and addProperty carries on.
            try {
                Integer.valueOf(value.trim()).intValue();
            } catch (NumberFormatException nex) {
                nex.printStackTrace();
            }
        } else if (propName.equals("X-IS-SOURCE")) {
        	try {
            Integer.valueOf(value.trim()).intValue();
            } catch (NumberFormatException nex) {
                nex.printStackTrace();
            }
        } else if (propName.equals("X-IS-SOURCE-ID")) {
            // The components are read only when exactly two are present; any other count is passed
            // over.
            if (propValueList.size() == 2) {
                String sourceId = (String)propValueList.get(0);
                String cid = (String)propValueList.get(1);
                
            }
        } else if (propName.equals("X-IS-GPS-CREATE")) {
            // The values are parsed only when there are exactly three components; any parse
            // failure is caught and printed.
            if (propValueList.size() == 3) {
                try {
                    double x = Double.valueOf((String)propValueList.get(0));
                    double y = Double.valueOf((String)propValueList.get(1));
                    float accuracy = Float.valueOf((String)propValueList.get(2));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (propName.equals("AUTHOR")) {
        } else if (propName.equals("X-IS-5D-CID")) {
        } else if(propName.equals("X-IS-Task-State")){
        } else if (propName.equals("X-IS-LARGE-AVATAR")) {
            // Unlike the neighbouring numeric branches, this parse is not caught, so a non-numeric
            // X-IS-LARGE-AVATAR value throws NumberFormatException out of addProperty.
            Integer.valueOf(value.trim()).intValue();
        } else if (propName.equals("X-IS-PROFILE-KEY")) {
        } else if (propName.equals("EXCHANGEDATE")) {
        }else if(propName.equals("NOTE2")){
        } else {
            // any other property is kept as a raw vCard line
            if (vcardBuffer == null) {
                vcardBuffer = new StringBuilder();
            }
            // Only the TYPE parameters are written back, each as ;VALUE after the name; all other
            // parameters are dropped.
            vcardBuffer.append(propName);
            {
                Collection typeCollection = (Collection) paramMap.get("TYPE");
                if (typeCollection != null) {
                    for (Iterator iter = typeCollection.iterator(); iter.hasNext();) {
                        String typeString = (String) iter.next();
                        vcardBuffer.append(";" + typeString);
                    }
                }
            }
            {
                boolean needCharset = false;
                boolean reallyUseQuotedPrintable = false;
                // CHARSET=utf-8 is added when VCardParser.isAllAscii rejects the value, and
                // quoted-printable is used when VCardParser.isPlainText rejects it; otherwise the
                // value is escaped. Example, when both checks pass: name X-FOO, TYPE=A and values
                // a and b produce X-FOO;A:a\;b plus CRLF, because the joined separator gets
                // escaped.
                needCharset = VCardParser.isAllAscii(new String[]{value}) ? false : true;
                reallyUseQuotedPrintable = !VCardParser.isPlainText(value);
                String result;
                if (needCharset) {
                    vcardBuffer.append(";");
                    vcardBuffer.append("CHARSET=utf-8");
                }
                if (reallyUseQuotedPrintable) {
                    vcardBuffer.append(";");
                    vcardBuffer.append("ENCODING=QUOTED-PRINTABLE");
                    result = encodeQuotedPrintable(value);
                } else {
                    result = escapeValue(value);
                }
                vcardBuffer.append(":");
                vcardBuffer.append(result);
                vcardBuffer.append("\r\n");
            }
        }    
        
    }
    /**
     * Returns the first element of the named parameter's collection, or null when the parameter is
     * missing or its collection is empty. The loop always exits on its first pass.
     */
    private static String getFirstParam(Map map, String name) {
    	Collection collection = (Collection) map.get(name);
    	if (collection != null) {
    		for(Iterator iter = collection.iterator(); iter.hasNext();) {
    			return (String)iter.next();
    		}
    	}
		return null;
    }

    /**
     * Encodes every UTF-8 byte, ASCII included, as = followed by two upper-case hex digits. It
     * adds a soft break, =CRLF, once a line reaches 67 characters, which happens after 23 bytes
     * (69 characters). Example: é becomes =C3=A9. An empty value gives an empty string.
     */
    private static String encodeQuotedPrintable(String value) {
        if (BaseHttpClient.isEmpty(value)) {
            return "";
        }
        {
            StringBuilder builder = new StringBuilder();
            int index = 0;
            int lineCount = 0;

            byte[] bytes;
            try {
                bytes = value.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                VCardLogger.error("VCardEntry", "Charset utf-8 cannot be used. Try default charset");
                // After logging, the platform default charset is used for the bytes instead.
                bytes = value.getBytes();
            }
            while (index < bytes.length) {
                // Formatting a Byte with %X treats it as unsigned, so byte -61 prints as C3 rather
                // than a negative number.
                builder.append(String.format("=%02X", Byte.valueOf(bytes[index])));
                index += 1;
                lineCount += 3;
                if (lineCount >= 67) {
                    builder.append("=\r\n");
                    lineCount = 0;
                }
            }
            return builder.toString();
        }
    }

    /**
     * Returns null for a null map or a missing or empty SORT-AS. Otherwise it warns about extra
     * values, splits the first value with VCardParser.splitValues and concatenates the pieces with
     * no separator, so components Aa and Bb yield AaBb.
     */
    private String buildSortAs(Map map) {
        if (map == null) {
            return null;
        }
        Collection sortParamsCollection = (Collection) map.get("SORT-AS");
        if (sortParamsCollection == null || sortParamsCollection.size() == 0) {
            return null;
        }
        if (sortParamsCollection.size() > 1) {
            VCardLogger.warn(
                    "VCardEntry",
                    "Incorrect multiple SORT_AS parameters detected: "
                    + Arrays.toString(sortParamsCollection.toArray()));
        }
        List localPhoneticNameList = VCardParser.splitValues((String) sortParamsCollection.iterator().next(), vcardType);
        {
            StringBuilder builder = new StringBuilder();
            for(Iterator phoneticNameIterator = localPhoneticNameList.iterator();
                    phoneticNameIterator.hasNext();) {
                builder.append((String)phoneticNameIterator.next());
            }
            return builder.toString();
        }
    }

    /**
     * vcardType stays fixed for the life of the entry and drives the VCardConfig and VCardParser
     * checks for name formatting, address order, SORT-AS handling and phone formatting.
     */
    public VCardEntry(int vcardType) {
        this.vcardType = vcardType;
    }

    public VCardEntry() {
        this(-1073741824);
    }

    public final StructuredName getStructuredName() {
        return structuredName;
    }

    /**
     * Builds a fresh list of the nickname strings on each call, so changes to it do not reach this
     * entry; returns null when no nickname has been added.
     */
    public final List getNicknames() {
        if (nicknames != null) {
            ArrayList nicknamesValues = new ArrayList(nicknames.size());
            for (Iterator it = nicknames.iterator(); it.hasNext();) {
                NicknameEntry entry = (NicknameEntry) it.next();
                nicknamesValues.add(entry.value);
            }
            return nicknamesValues;
        } else {
            return null;
        }
    }

    /**
     * Returns the internal list itself, which is null until the first phone is added. getEmails,
     * getPostalAddresses, getIms, getUrls, getEvents and getSnsList do the same for their lists.
     */
    public final List getPhones() {
        return phones;
    }

    public final List getEmails() {
        return emails;
    }

    public final List getPostalAddresses() {
        return postalAddresses;
    }

    public final List getOrganizations() {
        // Sorts the internal list in place with VCardEntryComparator on every call, so the stored
        // order changes as a side effect. Returns null when no ORG or TITLE was added.
        if (organizations != null) {
            Collections.sort(organizations, new VCardEntryComparator(this));
        }
        return organizations;
    }

    public final List getIms() {
        return ims;
    }

    public final List getUrls() {
        return urls;
    }

    public final List getEvents() {
        return events;
    }

    public final List getSnsList() {
        return snsEntries;
    }

    /**
     * Creates the list on first use, appends the new entry and returns it so the caller can attach
     * metadata with setExtraParams.
     */
    private ImEntry addIm(int protocol, String customProtocol, int type, String value, boolean isPrimary) {
        if (ims == null) {
            ims = new ArrayList();
        }
        ImEntry imentry = new ImEntry(protocol, customProtocol, type, value, isPrimary);
        ims.add(imentry);
        return imentry;
    }

    /**
     * Same lazy-list pattern as addIm, used by BDAY, ANNIVERSARY and X-ANNIVERSARY.
     */
    private EventEntry addEvent(int type, String value, String label, boolean isPrimary) {
        if (events == null) {
            events = new ArrayList();
        }
        EventEntry evententry = new EventEntry(type, value, label, isPrimary);
        events.add(evententry);
        return evententry;
    }

    /**
     * Trims the number. When VCardConfig.isNumberFormatEnabled(vcardType) returns false, it calls
     * VCardParser.checkVersion and passes the number through BaseHttpClient.formatNumber;
     * otherwise the trimmed text is stored. The entry is appended and returned.
     */
    private PhoneEntry addPhone(int type, String value, String label, boolean isPrimary) {
    if (phones == null) {
        phones = new ArrayList();
    }
    StringBuilder tmpBuilder = new StringBuilder();
    value = value.trim();
    // type 6 numbers are kept unformatted
    if (type != 6
            && !VCardConfig.isNumberFormatEnabled(vcardType)) {
    	tmpBuilder.append(value);
        VCardParser.checkVersion(vcardType);
        value = BaseHttpClient.formatNumber(tmpBuilder.toString());
    }
    PhoneEntry phoneentry = new PhoneEntry(type, value, label, isPrimary);
    phones.add(phoneentry);
    return phoneentry;
}
	private List phones;
	private List emails;
	private String fullName;
	private List nicknames;
	/**
	 * Standalone names fed by X-PHONETIC-*, SORT-AS and SOUND, separate from structuredName, which
	 * only N fills.
	 */
	private String familyName;
	private String givenName;
	private String middleName;
	/**
	 * Created eagerly, so getStructuredName never returns null and buildDisplayName can read its
	 * fields without a check.
	 */
	private StructuredName structuredName = new StructuredName();
	private String displayName;
	/**
	 * Set by SORT-STRING or by setNameFromList; buildDisplayName trims it.
	 */
	private String sortString;
	
	private List organizations;
	private List ims;
	private List photos;
	private List urls;
	private List events;
	private List snsEntries;    
	
	private final int vcardType;
	
	
	private List postalAddresses;
	private List notes;
    /**
     * One list of split strings per X-ANDROID-CUSTOM property.
     */
    private List customLists;   
    
    /**
     * Raw CRLF-terminated lines for names addProperty does not handle; null until the first one
     * arrives.
     */
    private StringBuilder vcardBuffer;
}
