package unnamed;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * String utilities.
 */
public abstract class StringUtils3
{

    /**
     * Tells if the string is blank. String will be null, empty or only contains blank characters.
     *
     * @param s the string to check.
     * @return true - blank, false - not blank.
     */
    public static boolean isBlank(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Join incoming strings with a pipe
     *
     * @param strings incoming strings.
     * @return result joined string.
     */
    public static String joinPipe(String... strings)
    {
        if(strings.length > 0)
        {
            StringBuilder retval = new StringBuilder();
            for(String s : strings)
            {
                retval.append(s);
                retval.append("|");
            }
            return retval.substring(0, retval.length() - 1);
        }
        else
        {
            return "";
        }
    }

    public static String joinListPipe(List list)
    {
        if(list.size() > 0)
        {
            StringBuilder retval = new StringBuilder();
            for(Object s : list)
            {
                retval.append(s);
                retval.append("|");
            }
            return retval.substring(0, retval.length() - 1);
        }
        else
        {
            return "";
        }
    }


    /**
     * Split incoming string with a pipe to List
     *
     * @param from incoming string.
     * @return result split to List.
     */
    public static List splitPipe(String from)
    {
        List retval = new ArrayList();
        if(isBlank(from))
        {
            return retval;
        }
        retval = Arrays.asList(from.split("\\|"));
        return retval;
    }

    /**
     * Compare 2 strings. Can handle null value(s). Will compare with or without trimming leading and trailing whitespace.
     *
     * @param first first string.
     * @param last  last string.
     * @param trim  if true trim string before comparing else no.
     * @return same as the result of {@link Comparable#compareTo}.
     */
    public static int compareStrings(String first, String last, boolean trim)
    {
        if(first == null && last == null)
        {
            return 0;
        }
        else if(first == null && last != null)
        {
            return -1;
        }
        else if(first != null && last == null)
        {
            return 1;
        }
        if(trim)
        {
            first = first.trim();
            last = last.trim();
        }
        return first.compareToIgnoreCase(last);
    }

    /**
     * Split the incoming String by the given regular expression to a Set
     *
     * @param from     the string to split.
     * @param splitStr the regular expression to split by.
     * @return the parts as a set.
     */
    public static Set splitToSet(String from, String splitStr)
    {
        Set retval = new HashSet();
        if(from == null)
        {
            return retval;
        }
        String[] split = from.split(splitStr);
        for(String s1 : split)
        {
            retval.add(s1);
        }
        return retval;
    }


    /**
     * Flat a {@link Set} of strings to a String delimited by the given string.
     *
     * @param set       the set to flat.
     * @param delimited the delimiter placed between the elements.
     * @return the final joined string.
     */
    public static String joinSet(Set set, String delimited)
    {
        StringBuilder readBuilder = new StringBuilder("");
        for(Object o : set)
        {
            readBuilder.append((String) o);
            readBuilder.append(delimited);
        }
        String toSend = readBuilder.toString();
        if("".equalsIgnoreCase(toSend))
        {
            return toSend;
        }
        int index = readBuilder.lastIndexOf(delimited);
        return readBuilder.substring(0, index);
    }

    /**
     * Helper method. Case-insensitive substring matching.
     *
     * @param value     the string to search in
     * @param substring the substring to find within value
     * @return true if substring was found
     */
    public static boolean containsIgnoreCase(String value, String substring)
    {
        return indexOfIgnoreCase(value, substring) >= 0;
    }

    /**
     * Helper method. Return first index where substring is found in given string.
     *
     * @param value     the string to search in
     * @param substring the substring to find within value
     * @return -1 if no substring is found
     */
    public static int indexOfIgnoreCase(String value, String substring)
    {
        if (substring.length() > value.length())
        {
            return -1;
        }
        for (int i = 0; i <= value.length() - substring.length(); i++)
        {
            if (value.regionMatches(true, i, substring, 0, substring.length()))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Helper method. Case-insensitive matching.
     *
     * @param value  the string to search in
     * @param prefix the substring to match at the start of value
     * @return a true for match, false for no match
     */
    public static boolean startsWithIgnoreCase(String value, String prefix)
    {
        if (value.regionMatches(true, 0, prefix, 0, prefix.length()))
        {
            return true;
        } else
        {
            return false;
        }
    }


    /**
     * Write the object to a Base64 string.
     *
     * @param o an {@link Object} to convert.
     */
    public static String serializeToBase64(Object o)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try
        {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(o);
            byte[] bytes = baos.toByteArray();
            baos.close();
            baos = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(baos, Base64.DEFAULT);
            b64os.write(bytes);
            b64os.close();
            baos.close();
            return new String(baos.toByteArray());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create an object from a Base64 string representation.
     */
    public static Object deserializeFromBase64(String objectify)
    {
        try
        {
            ObjectInputStream ois = new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(objectify.getBytes()), Base64.DEFAULT));
            return ois.readObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

}
