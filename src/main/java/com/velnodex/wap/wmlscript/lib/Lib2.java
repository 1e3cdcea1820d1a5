package com.velnodex.wap.wmlscript.lib;

import com.velnodex.emulator.a.Library;
import com.velnodex.emulator.a.InvalidArgumentException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

public class Lib2 extends Library {

    private static final String EMPTY_SUBSTRING = "Empty substring";
    private static final String EMPTY_OLD_SUBSTRING = "Empty oldSubString";
    private static final String EMPTY_SEPARATOR = "Empty seperator";
    private static final String INVALID_FORMATTER = "Invalid formatter";

    public Lib2() {
        super("String");
    }

    public boolean accepts(float spec) {
        return spec <= 1.2f;
    }


     public Long _length(String str) throws InvalidArgumentException {
        if (str == null) {
            throw new InvalidArgumentException("");
        }

        return new Long(str.length());
    }

    public Boolean _isEmpty(String str) throws InvalidArgumentException {
        if (str == null) {
            throw new InvalidArgumentException("");
        } else {
            if (str.length() == 0) {
                return new Boolean(true);
            } else {
                return new Boolean(false);
            }
        }
    }

    public String _charAt(String str, Number index) throws InvalidArgumentException {
        if ((str == null) || (index == null)) {
            throw new InvalidArgumentException("");
        }

        // An index outside the string yields an empty string
        if ((int) index.longValue() >= str.length() || (int) index.longValue() < 0) {
            return "";
        }

        return String.valueOf(str.charAt((int) index.longValue()));
    }

    public String _subString(String str, Number startIndex, Number length) throws InvalidArgumentException {
        if ((str == null) || (startIndex == null) || (length == null)) {
            throw new InvalidArgumentException("");
        }

        int subStringStart, subStringEnd;

        if (startIndex.longValue() < 0) {
            subStringStart = 0;
        } else {
            subStringStart = (int) startIndex.longValue();
        }

        subStringEnd = subStringStart + length.intValue();
        if (subStringEnd > str.length()) {
            subStringEnd = str.length();
        }

        // A length past the end returns what is left in the string
        if ((subStringStart >= str.length()) || (((int) length.longValue()) < 0)) {  
            return "";
        }

        return str.substring(subStringStart, subStringEnd);
    }

    public Long _find(String str, String subString) throws InvalidArgumentException {
        if ((str == null) || (subString == null)) {
            throw new InvalidArgumentException("");
        }

        if (subString.length() == 0) {
            throw new InvalidArgumentException(EMPTY_SUBSTRING);
        }

        try {
            return new Long(str.indexOf(subString, 0));
        } catch (NullPointerException e) {
            return new Long(-1);
        }
    }

    public String _replace(String str, String oldSubString, String newSubString) throws InvalidArgumentException {
        if ((str == null) || (oldSubString == null) || (newSubString == null)) {
            throw new InvalidArgumentException("");
        }

        if (oldSubString.length() == 0) {
            throw new InvalidArgumentException(EMPTY_OLD_SUBSTRING);
        }

        if (oldSubString.equals(newSubString)) {
            return str;
        }

        String result = str;
        int index = result.indexOf(oldSubString, 0);
        int newStartIndex;

        while (index != -1) {
            result = new StringBuffer(result.substring(0, index)).append(newSubString).append(result.substring(index + oldSubString.length())).toString();
            newStartIndex = index + newSubString.length();
            index = result.indexOf(oldSubString, newStartIndex);
        }

        return result;
    }

    public Long _elements(String str, String separator) throws InvalidArgumentException {
        if ((str == null) || (separator == null)) {
            throw new InvalidArgumentException("");
        }

        Vector strings = split(str, separator);

        if (strings == null) {
            throw new InvalidArgumentException(EMPTY_SEPARATOR);
        }

        return new Long(strings.size());
    }

    public String _elementAt(String str, Long index, String separator) throws InvalidArgumentException {
        if ((str == null) || (index == null) || (separator == null)) {
            throw new InvalidArgumentException("");
        }

        Vector strings = split(str, separator);

        if (strings == null) {
            throw new InvalidArgumentException(EMPTY_SEPARATOR);
        }

        int slot = (int) index.longValue();

        if (slot < 0) {
            slot = 0;
        } else if (slot > (strings.size() - 1)) {
            slot = (strings.size() - 1);
        }

        String element = (String) strings.elementAt(slot);

        if (element.length() > 0) {
            char searchingFor = separator.charAt(0);

            if (element.charAt(element.length() - 1) == searchingFor) {
                return element.substring(0, element.length() - 1);
            }
        }

        return element;
    }


    public String _removeAt(String str, Long index, String separator) throws InvalidArgumentException {
        if ((str == null) || (index == null) || (separator == null)) {
            throw new InvalidArgumentException("");
        }

        Vector strings = split(str, separator);

        if (strings == null) {
            throw new InvalidArgumentException(EMPTY_SEPARATOR);
        }

        int slot = (int) index.longValue();

        if (slot < 0) {
            slot = 0;
        } else if (slot > (strings.size() - 1)) {
            slot = (strings.size() - 1);
        }

        if (slot == (strings.size() - 1)) {
            strings.removeElementAt(slot);

            if (strings.size() > 0) {
                int lastInStrings = strings.size() - 1;
                String keep = (String) strings.elementAt(lastInStrings);

                strings.removeElementAt(lastInStrings);
                strings.addElement((keep.substring(0, keep.length() - 1)));
            }
        } else {
            strings.removeElementAt(slot);
        }

        return join(strings);
    }


    public String _replaceAt(String str, String element, Long index, String separator) throws InvalidArgumentException {

        if ((str == null) || (index == null) || (separator == null)) {
            throw new InvalidArgumentException("");
        }

        Vector strings = split(str, separator);
        if (strings == null) {
            throw new InvalidArgumentException(EMPTY_SEPARATOR);
        }

        int slot = (int) index.longValue();

        if (slot < 0) {
            slot = 0;
        } else if (slot > (strings.size() - 1)) {
            slot = (strings.size() - 1);
        }

        if (slot == (strings.size() - 1)) {
            strings.removeElementAt(slot);
            strings.addElement(element);
        } else {
            strings.removeElementAt(slot);
            element = new StringBuffer(String.valueOf(element)).append(separator.charAt(0)).toString();
            strings.insertElementAt(element, slot);
        }
        return join(strings);
    }



    public String _insertAt(String str, String element, Long index, String separator) throws InvalidArgumentException {

        if ((str == null) || (element == null) || (index == null) || (separator == null)) {
            throw new InvalidArgumentException("");
        }

        Vector strings = split(str, separator);
        if (strings == null) {
            throw new InvalidArgumentException(EMPTY_SEPARATOR);
        }

        int slot = (int) index.longValue();

        if (slot < 0) {
            slot = 0;
        } else if (slot > strings.size()) {
            slot = strings.size();
        } 

        String separatorString = String.valueOf(separator.charAt(0));

        if (slot == strings.size()) {
            element = new StringBuffer(separatorString).append(element).toString();
        } else {
            element = new StringBuffer(element).append(separatorString).toString();
        }
        strings.insertElementAt(element, slot);
        return join(strings);
    }

           


    // Collapses each run of whitespace into a single blank
    public String _squeeze(String str) throws InvalidArgumentException {
        if (str == null) {
            throw new InvalidArgumentException("");
        }

        int    counter = 0;
        String result = "";

        while (counter < str.length()) {

            if (isWhitespace(str.charAt(counter))) {
                counter++;

                try { 
                    while (isWhitespace(str.charAt(counter))) {
                            counter++;    // Increment counter when blank space 
                    }   
                } catch ( IndexOutOfBoundsException  e) { }

                result = new StringBuffer(result).append(" ").toString();

            } else {
                result = new StringBuffer(result).append(str.charAt(counter++)).toString();
            }
        }

        return result;
    }

    public String _trim(String str) throws InvalidArgumentException {
        if (str == null) {
            throw new InvalidArgumentException("");
        }

        int start = 0;

        try {
            while (isWhitespace(str.charAt(start))) {
                start++;
            }
        } catch (IndexOutOfBoundsException e) {
            return "";
        }

        int end = str.length() - 1;

        while (isWhitespace(str.charAt(end))) {
            end--;
        }

        return str.substring(start, end + 1);
    }

    public Long _compare(String str1, String str2) throws InvalidArgumentException {
        if ((str1 == null) || (str2 == null)) {
            throw new InvalidArgumentException("");
        }

        int comparison = str1.compareTo(str2);

        if (comparison == 0) {
            return new Long(0);
        } else if (comparison < 0) {
            return new Long(-1);
        } else {
            return new Long(1);
        }
    }

    public String _toString(Object value) throws InvalidArgumentException {
        if (value instanceof Boolean) {
            if (((Boolean) value).booleanValue()) {
                return "true";
            } else {
                return "false";
            }
        } else if (value instanceof Float) {
            return value.toString();
        } else if (value instanceof Long) {
            return value.toString();
        } else if (value instanceof String) {
            return (String) value;
        } else {
            // Any other type is reported as "invalid"
            return "invalid";
        }
    }



    public String _format(String format, Object value) throws InvalidArgumentException {
        if ((format == null) || (value == null)) {
            throw new InvalidArgumentException("");
        }

        String result = new String(format);
        Cursor cursor = new Cursor(0);
        boolean directiveEncountered = false;

        while (cursor.getPosition() < result.length()) {
            if (result.charAt(cursor.getPosition()) == '%') {
                // "%%" is an escape, not a directive
                boolean escape = result.startsWith("%%", cursor.getPosition());
                try {
                    result = formatDirective(result, cursor, directiveEncountered, value);
                } catch (StringIndexOutOfBoundsException e) {
                    throw new InvalidArgumentException(INVALID_FORMATTER);
                }

                if (result == null) {
                    throw new InvalidArgumentException(INVALID_FORMATTER);
                }

                directiveEncountered = directiveEncountered || !escape;
            } else {
                cursor.advance(1);
            }

        }
        return result;
    }

    // Expands the directive at the cursor; only the first directive receives the value,
    // later ones are replaced by an empty string
    private String formatDirective(String format, Cursor cursor, boolean directiveEncountered, Object value) throws InvalidArgumentException {
        if (format.charAt(cursor.getPosition() + 1) == '%') {
            String result = new StringBuffer(format.substring(0, cursor.getPosition()))
                .append(format.substring(cursor.getPosition() + 1, format.length())).toString();
            cursor.advance(1);
            return result;
        }

        int directiveStart = cursor.getPosition();
        cursor.advance(1);

        int minSize = readNumber(format, cursor);
        int precision = -1;

        if (format.charAt(cursor.getPosition()) == '.') {
            cursor.advance(1);
            precision = readNumber(format, cursor);
        }

        String replacement = "";

        switch (format.charAt(cursor.getPosition())) {
        case 's':
            if (directiveEncountered == false) {
                String v = toText(value);

                if (v == null) {
                    throw new InvalidArgumentException(INVALID_FORMATTER);
                } else {
                    if ((precision != -1) && (minSize != -1) && (minSize > precision)) {
                        minSize = -1;
                    }

                    if ((precision != -1) && (precision < v.length())) {
                        replacement = v.substring(0, precision);
                    } else {
                        replacement = v;
                    }
                }
            }
            break;
        case 'd':
            Long l;

            if (directiveEncountered == false) {
                l = toLong(value);

                if (l == null) {
                    throw new InvalidArgumentException(INVALID_FORMATTER);
                } else {
					
                    if ((precision == 0) && (l.longValue() == 0)) {
                        break;
                    }

                    replacement = l.toString();

                    int skip = 0;

                    if (l.longValue() < 0) {
                        skip = 1;

                        if (precision != -1) {
                            precision++;
                        }
                    }

                    if (precision != -1) {
                        while (replacement.length() < precision) {
                            replacement = new StringBuffer(replacement.substring(0, skip)).append("0")
                                .append(replacement.substring(skip, replacement.length()))
                                .toString();
                        }
                    }
                }
            }
            break;
        case 'f':
            if (directiveEncountered == false) {
                Float f = toFloat(value);

                if (f == null) {
                    throw new InvalidArgumentException(INVALID_FORMATTER);
                } else {
                    if (precision == -1) {
                        precision = 6;
                    }

                    NumberFormat numberFormat = NumberFormat.getInstance(Locale.UK);
                    numberFormat.setMaximumFractionDigits(precision);
                    numberFormat.setMinimumFractionDigits(precision);
                    ((DecimalFormat) numberFormat).setDecimalSeparatorAlwaysShown(false);
                    ((DecimalFormat) numberFormat).setGroupingUsed(false);
                    replacement = numberFormat.format(f.floatValue());
                }
            }
            break;
        default:
            throw new InvalidArgumentException(INVALID_FORMATTER);
        }

        if (minSize != -1) {
            while (replacement.length() < minSize) {
                replacement = new StringBuffer(" ").append(replacement).toString();
            }
        }

        String result;
        if (directiveEncountered) {
            result = format.substring(0, directiveStart);
        } else {
            result = new StringBuffer(format.substring(0, directiveStart)).append(replacement).toString();
        }
		
        int newCurrentPosition = result.length();
        if (newCurrentPosition < 0) {
            newCurrentPosition = 0;
        }
		
        String expanded = new StringBuffer(result).append(format.substring(cursor.getPosition() + 1)).toString();

        cursor.setPosition(newCurrentPosition);
        return expanded;
    }

    private String toText(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Long) {
            return value.toString();
        } else if (value instanceof Float) {
            return value.toString();
        } else if (value instanceof Boolean) {
            if (((Boolean) value).booleanValue()) {
                return "true";
            } else {
                return "false";
            }
        } else {
            return null;
        }
    }

    private Long toLong(Object value) throws InvalidArgumentException {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Float) {
            return new Long((long) ((Float) value).floatValue());
        } else if (value instanceof Boolean) {
            if (((Boolean) value).booleanValue()) {
                return new Long(1);
            } else {
                return new Long(0);
            }
        } else if (value instanceof String) {
            String v = (String) value;

            v = _trim(v);

            try {
                return new Long(v);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private Float toFloat(Object value) throws InvalidArgumentException {
        if (value instanceof Float) {
            return (Float) value;
        } else if (value instanceof Long) {
            return new Float(((Long) value).floatValue());
        } else if (value instanceof Boolean) {
            if (((Boolean) value).booleanValue()) {
                return new Float(1.0f);
            } else {
                return new Float(0.0f);
            }
        } else if (value instanceof String) {
            String v = (String) value;

            v = _trim(v);

            try {
                return new Float(v);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private int readNumber(String format, Cursor cursor) {
        int value = 0;
        int v = digitValue(format.charAt(cursor.getPosition()));

        if (v == -1) {
            return -1;
        }

        while (v != -1) {
            value = (value * 10) + v;
            cursor.advance(1);
            v = digitValue(format.charAt(cursor.getPosition()));
        }

        return value;
    }

    private int digitValue(char c) {
        if ((c >= '0') && (c <= '9')) {
            return (c - '0');
        } else {
            return -1;
        }
    }

    private boolean isWhitespace(char character) {
        switch (character) {
        case '\n':
        case '\u000B': // vertical tab
        case '\f':
        case '\r':
        case '\t':
        case ' ':
            return true;
        default:
            return false;
        }
    }

    // Splits on the first separator character; every element but the last keeps its trailing separator
    private Vector split(String str, String separator) {
        if (separator.length() == 0) {
            return null;
        }

        char searchingFor = separator.charAt(0);
        Vector result = new Vector();
        int index;

        index = str.indexOf(searchingFor);

        while (index != -1) {
            result.addElement(str.substring(0, index + 1));
            str = str.substring(index + 1, str.length());
            index = str.indexOf(searchingFor);
        }

        if (str.length() > 0) {
            result.addElement(str);
        } else {
            result.addElement("");
        }

        return result;
    }

    private String join(Vector strings) {
        String result = "";
        int index;

        for (index = 0; index < strings.size(); index++) {
            result = new StringBuffer(result).append(strings.elementAt(index)).toString();
        }

        return result;
    }
}
