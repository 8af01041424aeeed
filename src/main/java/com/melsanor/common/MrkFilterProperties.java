/*
 * Holds the markup filter settings (hidden authors, hidden entity types, a modified-date range, a
 * page range and hidden layers) and answers per-item visibility queries through the isHidden
 * methods. setProfile loads the authors, type flags and date range from the "Markup Options"
 * section of a Profile, and getProfile writes the same three settings back as WIN_INIENTRY
 * entries. The page range and layers are changed only through their setters. Dates are kept as
 * strings and parsed on each query with the shared MM/dd/yyyy formatter, so they are compared by
 * day. m_authorsToHide stays null until setProfile or setAuthorsToHide runs, and isHiddenAuthor
 * treats null as no hidden authors.
 */
package com.melsanor.common;

import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.util.Messages;
import com.melsanor.util.Profile;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MrkFilterProperties implements Serializable
{
    /* Hidden authors: */
    private Set m_authorsToHide = null;
    /**
     * Profile key whose value is a comma-separated list of author names, parsed by parseSet and
     * written back by joinSet.
     */
    private static final String hideAuthorsKey = "HIDE_AUTHORS";

    
    // List of entity types that can be shown or hidden.
    public static final int ENTITY_HYPERLINK = 0;
    public static final int ENTITY_LINE = 1;
    public static final int ENTITY_POLYLINE = 2;
    public static final int ENTITY_POLYGON = 3;
    public static final int ENTITY_BOX = 4;
    public static final int ENTITY_FILLED_BOX = 5;
    public static final int ENTITY_CIRCLE = 6;
    public static final int ENTITY_ARC = 7;
    public static final int ENTITY_FREESTYLE = 8;
    public static final int ENTITY_CLOUD = 9;
    public static final int ENTITY_TEXT = 10;
    public static final int ENTITY_LEADER = 11;
    public static final int ENTITY_HIGHLIGHT = 12;
    public static final int ENTITY_NOTE = 13;
    public static final int ENTITY_SYMBOL = 14;
    public static final int ENTITY_SIGNOFF = 15;
    public static final int ENTITY_STAMP = 16;
    public static final int ENTITY_MEASURE_DISTANCE = 17;
    public static final int ENTITY_MEASURE_AREA = 18;
    public static final int ENTITY_MEASURE_ANGLE = 19;
    public static final int ENTITY_MEASURE_ARC = 20;
    public static final int ENTITY_3D_MEASURE_VERTEX = 21;

    /**
     * Sizes m_typesToHide. It must equal the number of ENTITY_ constants and the length of
     * m_typeProfileStrings, because setProfile and getProfile loop over m_typesToHide.length and
     * index m_typeProfileStrings with the same i.
     */
    public static final int NUM_ENTITY_TYPES = 22;

    // How these types map to the profile
    private String[] m_typeProfileStrings = {
        "HIDE_TYPE_HYPERLINK",
        "HIDE_TYPE_LINE",
        "HIDE_TYPE_POLYLINE",
        "HIDE_TYPE_POLYGON",
        "HIDE_TYPE_BOX",
        "HIDE_TYPE_FILLED_BOX",
        "HIDE_TYPE_CIRCLE",
        "HIDE_TYPE_ARC",
        "HIDE_TYPE_FREESTYLE",
        "HIDE_TYPE_CLOUD",
        "HIDE_TYPE_TEXT",
        "HIDE_TYPE_LEADER",
        "HIDE_TYPE_HIGHLIGHT",
        "HIDE_TYPE_NOTE",
        "HIDE_TYPE_SYMBOL",
        "HIDE_TYPE_SIGNOFF",
        "HIDE_TYPE_STAMP",
        "HIDE_TYPE_MEASURE_DISTANCE",
        "HIDE_TYPE_MEASURE_AREA",
        "HIDE_TYPE_MEASURE_ANGLE",
        "HIDE_TYPE_MEASURE_ARC",
        "HIDE_TYPE_3D_MEASURE_VERTEX"
    };

    // Mapped by type constants above.
    boolean[] m_typesToHide = new boolean[NUM_ENTITY_TYPES];

    /** Profile key of the modified-date filter. */
    private static final String showModifiedDateKey = "SHOW_MODIFIED_DATE";

    /**
     * Codes stored in m_dateRangeType. They choose the comparison in isHiddenDate and the text
     * form in modifiedDatesToString.
     */
    public static final int DATE_RANGE_ANYTIME = 0;
    public static final int DATE_RANGE_BEFORE = 1;
    public static final int DATE_RANGE_AFTER = 2;
    public static final int DATE_RANGE_EQUALS = 3;
    public static final int DATE_RANGE_BETWEEN = 4;

    private static final int defaultIndex = 1;
    /**
     * Defaults to 0, which is DATE_RANGE_ANYTIME, until setProfile or setModifiedDatesToShow sets
     * it. m_date2 is read only for DATE_RANGE_BETWEEN.
     */
    private int m_dateRangeType;
    private String m_date1;
    private String m_date2;

    /**
     * Codes stored in m_pageRangeType that choose the test in isHiddenPage.
     */
    public static final int PAGE_RANGE_ANY = 0;
    public static final int PAGE_RANGE_CURRENT = 1;
    public static final int PAGE_RANGE_FROM_TO = 2;

    private int m_pageRangeType = PAGE_RANGE_ANY;

    /* Page range */
    private int m_currentPage = 1;
    /**
     * m_fromPage and m_toPage are inclusive bounds used only for PAGE_RANGE_FROM_TO, and
     * m_currentPage is used only for PAGE_RANGE_CURRENT.
     */
    private int m_fromPage = 1;
    private int m_toPage = 1;

    /* Layers */
    private Set m_layersToHide = new HashSet();

    static final long serialVersionUID = 8186345444339819868L;

    /**
     * Leaves every entity type shown. Author, date and page filters keep their field defaults
     * until a setter or setProfile runs.
     */
    public MrkFilterProperties()
    {
        m_typesToHide[ENTITY_HYPERLINK] = false;
        m_typesToHide[ENTITY_LINE] = false;
        m_typesToHide[ENTITY_POLYLINE] = false;
        m_typesToHide[ENTITY_POLYGON] = false;
        m_typesToHide[ENTITY_BOX] = false;
        m_typesToHide[ENTITY_FILLED_BOX] = false;
        m_typesToHide[ENTITY_CIRCLE] = false;
        m_typesToHide[ENTITY_ARC] = false;
        m_typesToHide[ENTITY_CLOUD] = false;
        m_typesToHide[ENTITY_FREESTYLE] = false;
        m_typesToHide[ENTITY_TEXT] = false;
        m_typesToHide[ENTITY_LEADER] = false;
        m_typesToHide[ENTITY_HIGHLIGHT] = false;
        m_typesToHide[ENTITY_NOTE] = false;
        m_typesToHide[ENTITY_SYMBOL] = false;
        m_typesToHide[ENTITY_SIGNOFF] = false;
        m_typesToHide[ENTITY_STAMP] = false;
        m_typesToHide[ENTITY_MEASURE_DISTANCE] = false;
        m_typesToHide[ENTITY_MEASURE_AREA] = false;
        m_typesToHide[ENTITY_MEASURE_ANGLE] = false;
        m_typesToHide[ENTITY_MEASURE_ARC] = false;
        m_typesToHide[ENTITY_3D_MEASURE_VERTEX] = false;
    }

    /**
     * Authors are replaced outright: a missing key gives "" and so an empty set, not null. Each
     * type flag passes its current value as the default, so a missing key keeps the present
     * setting. The date range is reset to anytime and then parsed. Page range and layers are not
     * touched.
     */
    public void setProfile(Profile profile)
    {
        m_authorsToHide = parseSet(profile.getString("Markup Options", hideAuthorsKey, ""));

        // Relies on m_typeProfileStrings[i] naming the flag at index i in ENTITY_ order.
        for(int i=0; i<m_typesToHide.length;i++)
            m_typesToHide[i] = profile.getBoolean("Markup Options", m_typeProfileStrings[i], m_typesToHide[i]);

        String modDates = profile.getString("Markup Options",showModifiedDateKey,"");
        parseModifiedDates(modDates);
    }

    /**
     * Stores the given set as is. Null is allowed, and isHiddenAuthor then hides no author.
     * getProfile writes null as "".
     */
    public void setAuthorsToHide(Set authors)
    {
        m_authorsToHide = authors;
    }

    public Set getAuthorsToHide()
    {
        return m_authorsToHide;
    }

    /**
     * An index outside 0..NUM_ENTITY_TYPES-1 is ignored with no error.
     */
    public void setTypeToHide(int index)
    {
        if(index >= 0 && index < NUM_ENTITY_TYPES)
            m_typesToHide[index] = true;
    }

    public void setTypeToShow(int index)
    {
        if(index >= 0 && index < NUM_ENTITY_TYPES)
            m_typesToHide[index] = false;
    }

    /**
     * Sets type visibility.
     * @param types A Set of profile type strings to hide; all other types are shown.
     */
    public void setTypesVisibility(Set types)
    {
        // A null set leaves every flag unchanged. Set members that are not profile type strings
        // are ignored, and every type not named in the set is shown.
        if(types != null)
        {
            for(int i=0; i<m_typeProfileStrings.length; i++)
            {
                if(types.contains(m_typeProfileStrings[i]))
                    setTypeToHide(i);
                else
                    setTypeToShow(i);
            }
        }
    }

    
    /**
     * Inverse of setTypesVisibility: builds a new set of profile key strings. For example, if only
     * ENTITY_LINE is hidden, the result is {"HIDE_TYPE_LINE"}.
     */
    public Set getTypesToHide()
    {
        Set typesToHide = new HashSet();
        for (int i = 0; i < m_typeProfileStrings.length; i++) 
            if(isHiddenFilterType(i))
                typesToHide.add(m_typeProfileStrings[i]);
        return typesToHide;
    }

    /**
     * Nothing is checked here. isHiddenDate substitutes DEFAULT_DATE_STRING for any date string
     * that validDate rejects.
     */
    public void setModifiedDatesToShow(int type, String date1, String date2)
    {
        m_dateRangeType = type;
        m_date1 = date1;
        m_date2 = date2;
    }

    public int getModifiedRangeTypeToShow()
    {
        return m_dateRangeType;
    }

    public String getModifiedDate1ToShow()
    {
        return m_date1;
    }

    public String getModifiedDate2ToShow()
    {
        return m_date2;
    }

    /**
     * Values are stored without checking, so a range with first greater than last hides every page
     * in isHiddenPage.
     */
    public void setPagesToShow(int type, int current, int first, int last)
    {
        m_pageRangeType = type;
        m_currentPage = current;
        m_fromPage = first;
        m_toPage = last;
    }

    public int getPageRangeTypeToShow()
    {
        return m_pageRangeType;
    }

    public int getCurrentPageToShow()
    {
        return m_currentPage;
    }

    public int getFirstPageToShow()
    {
        return m_fromPage;
    }

    public int getLastPageToShow()
    {
        return m_toPage;
    }

    /**
     * isHiddenLayer calls contains on this set, so it must not be null when that query runs.
     */
    public void setLayersToHide(Set layerNames)
    {
        m_layersToHide = layerNames;
    }

    public Set getLayersToHide()
    {
        return m_layersToHide;
    }

    public WIN_INIENTRY[] getProfile()
    {
        // Holds one entry for the authors, one for the date range, then one per entity type. With
        // 22 types that is 24 entries.
        WIN_INIENTRY[] iniEntries = new WIN_INIENTRY[1 + m_typesToHide.length + 1];

        // joinSet needs a non-null set of Strings. A null m_authorsToHide is written as "".
        iniEntries[0] = new WIN_INIENTRY("Markup Options", hideAuthorsKey, m_authorsToHide != null ? joinSet(m_authorsToHide) : "");
        iniEntries[1] = new WIN_INIENTRY("Markup Options", showModifiedDateKey,modifiedDatesToString());

        // Type entries start at offset 2, after the authors and date entries.
        for(int i=0; i<m_typesToHide.length;i++)
            iniEntries[i+2] = new WIN_INIENTRY("Markup Options",m_typeProfileStrings[i], m_typesToHide[i]);

        return iniEntries;
    }

    public boolean isHiddenAuthor(String authors)
    {
        // No author is hidden while m_authorsToHide is still null.
        return m_authorsToHide != null && m_authorsToHide.contains(authors);
    }

    /**
     * The date is in milliseconds since the epoch. Formatting and re-parsing it through MM/dd/yyyy
     * drops the time of day, so only calendar days are compared. BEFORE and AFTER are strict, so a
     * file on the filter day itself is hidden. BETWEEN excludes both ends. For example, with
     * 01/10/2020 and 01/20/2020, a file from 01/10/2020 fails after() and is hidden, while one
     * from 01/15/2020 is shown.
     */
    public boolean isHiddenDate(long date)
    {
        if (getModifiedRangeTypeToShow() == MrkFilterProperties.DATE_RANGE_ANYTIME)
            return false;
        boolean isHidden = false;

        // Strip time info from provided date.
        Date fileModDate = convertStringToDate(MrkFilterProperties.convertDateToString(new Date(date)));
        // A null or invalid m_date1 becomes DEFAULT_DATE_STRING inside convertStringToDate.
        Date filterDate1 = convertStringToDate(m_date1);

        switch (m_dateRangeType)
        {
            case DATE_RANGE_BEFORE:
                isHidden = fileModDate.before(filterDate1) ? false : true;
                break;
            case DATE_RANGE_AFTER:
                isHidden = fileModDate.after(filterDate1) ? false : true;
                break;
            case DATE_RANGE_EQUALS:
                isHidden = fileModDate.equals(filterDate1) ? false : true;
                break;
            case DATE_RANGE_BETWEEN:
                Date filterDate2 = convertStringToDate(m_date2);
                // date1 - fileModDate - date2
                isHidden = fileModDate.after(filterDate1) && fileModDate.before(filterDate2)? false : true;
                break;
            default:
                // An unknown range type leaves isHidden false, so the file is shown.
                Messages.debugMsg("MrkFilterProperties.isHiddenDate: switch failure.");
                break;
        }

        return isHidden;
    }

    /**
     * A single shared instance used by convertStringToDate and convertDateToString, both of which
     * run in the default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    
    /**
     * Strings that validDate rejects, null included, are replaced by DEFAULT_DATE_STRING before
     * parsing. parse(String, ParsePosition) signals failure by returning null, so null is the
     * result when even that parse fails.
     */
    public static Date convertStringToDate(String date)
    {
        Date parsedDate = null;
        // If date is not valid, use a default date for Markup Filter.
        if (!MrkFilterProperties.validDate(date))
            date = DEFAULT_DATE_STRING;
        ParsePosition pos = new ParsePosition(0);
        try
        {
            parsedDate = dateFormat.parse(date,pos);
        }catch(Exception ex){
            Messages.debugMsg("MrkFilterProperties.convertStringToDate: exception for " + date);
        }
        return parsedDate;
    }

    /**
     * Fallback used by convertStringToDate when its input is not a valid date.
     */
    public final static String DEFAULT_DATE_STRING = "09/19/1999";

    public static String convertDateToString(Date date)
    {
        return dateFormat.format(date);
    }

    public static String getTodaysDateString()
    {
        return MrkFilterProperties.convertDateToString(new Date());
    }

    /**
     * An out-of-range type is reported as shown.
     */
    public boolean isHiddenFilterType(int type)
    {
        boolean isHidden = false;
        if(type >= 0 && type < NUM_ENTITY_TYPES)
            isHidden = m_typesToHide[type];
        return isHidden;
    }

    /**
     * FROM_TO is inclusive: with from 3 and to 5, pages 3 to 5 are shown and page 6 is hidden.
     * CURRENT shows only m_currentPage. An unknown range type shows every page.
     */
    public boolean isHiddenPage(int page)
    {
        boolean isHidden  = false;
        switch(this.getPageRangeTypeToShow())
        {
        case MrkFilterProperties.PAGE_RANGE_ANY:
            isHidden = false;
            break;    
        case MrkFilterProperties.PAGE_RANGE_CURRENT:
            isHidden = (page != m_currentPage) ? true : false;
            break;    
        case MrkFilterProperties.PAGE_RANGE_FROM_TO:
            isHidden = (page >= m_fromPage && page <= m_toPage) ? false : true; 
            break;    
        default:
            Messages.debugMsg("MrkFilterProperties.isHiddenPage: switch failure.");
            break;
        }
        return isHidden;
    }

    /**
     * Membership uses the set's own equals, so the caller must pass the same kind of object that
     * was stored by setLayersToHide.
     */
    public boolean isHiddenLayer(Object layerName)
    {
        return m_layersToHide.contains(layerName);
    }

    /**
     * Each element is cast to String, so a non-String element throws ClassCastException. The
     * output follows the set's iteration order, and an empty set gives "".
     */
    private String joinSet(java.util.Set set)
    {
        /* Join the items with commas. */
        StringBuffer buf = new StringBuffer();
        Iterator iter = set.iterator();
        if (iter.hasNext()) {
            buf.append((String) iter.next());
            while (iter.hasNext()) {
                buf.append(',');
                buf.append((String) iter.next());
            }
        }
        return buf.toString();
    }

    /**
     * Duplicate names in the string collapse to one set entry.
     */
    private Set parseSet(String selected)
    {
        return new HashSet(splitList(selected));
    }

    /**
     * Null gives an empty list. Items are trimmed, and empty items are dropped, so " a, ,b,"
     * yields [a, b].
     */
    private List splitList(String selected)
    {
        List items = new ArrayList();
        if (selected == null)
            return items;
        int index;
        int startIndex = 0;
        while(true)
        {

            /* Search for comma-separated items. */
            index = selected.indexOf(',',startIndex);
            if(index >= 0)
            {
                String item = selected.substring(startIndex,index).trim();
                if(item.length() > 0)
                    items.add(item);
                startIndex = index + 1;
            }else
                break;
        }

        /* Add the last item to the string list. */
        String item = selected.substring(startIndex).trim();
        if(item.length() > 0)
            items.add(item);
        return items;
    }
    
    /**
     * Accepted forms are "ANY", a bare date, "BEFORE,d", "AFTER,d" and "BETWEEN,d1,d2". Keywords
     * are matched without regard to case. Any unrecognised form or invalid date leaves the range
     * as anytime with both dates null. For example, "between,01/02/2020,03/04/2020" sets BETWEEN
     * with those two dates.
     */
    private void parseModifiedDates(String modDates)
    {
        List date = splitList(modDates);

        m_dateRangeType = DATE_RANGE_ANYTIME;
        m_date1 = null;
        m_date2 = null;

        if(date.isEmpty())
            return;

        String firstToken = ((String)date.get(0)).trim().toUpperCase(); 
        if(firstToken.equals(anyKeyword))
            return;

        // A bare valid date as the first token means an exact-day match. The token is upper-cased
        // first, which leaves digits and slashes unchanged.
        if(validDate(firstToken)) { 
            m_dateRangeType = DATE_RANGE_EQUALS;
            m_date1 = firstToken;
        }
        else if(date.size() >= 2)
        {
            if(firstToken.equals(beforeKeyword))
            {
                String token2 = ((String)date.get(1)).trim();
                if(validDate(token2))
                {
                    m_dateRangeType = DATE_RANGE_BEFORE;
                    m_date1 = token2;
                }
            }
            else if(firstToken.equals(afterKeyword))
            {
                String token2 = ((String)date.get(1)).trim();
                if(validDate(token2))
                {
                    m_dateRangeType = DATE_RANGE_AFTER;
                    m_date1 = token2;
                }
            }else if(date.size() >= 3 && firstToken.equals(betweenKeyword))
            {
                // Both dates must pass validDate, otherwise the range stays anytime.
                String token2 = ((String)date.get(1)).trim();
                if(validDate(token2))
                {
                    String token3 = ((String)date.get(2)).trim();
                    if(validDate(token3))
                    {
                        m_dateRangeType = DATE_RANGE_BETWEEN;
                        m_date1 = token2;
                        m_date2 = token3;
                    }
                }
            }
        }
    }

    /**
     * Upper-case keywords matched against the upper-cased first token in parseModifiedDates and
     * written out by modifiedDatesToString.
     */
    private static final String anyKeyword = "ANY";
    private static final String afterKeyword = "AFTER";
    private static final String beforeKeyword = "BEFORE";
    private static final String betweenKeyword = "BETWEEN";

    /**
     * Tests if a given string is a valid date.
     * @param date The date to test as string.
     * @return The test result.
     */
    public static boolean validDate(String date)
    {
        // Any exception, including the NullPointerException from trim on a null argument, makes
        // the result false.
        boolean valid = true;
        try {
            date = date.trim();

            // A new non-lenient US short-date format is built on each call, so out-of-range fields
            // such as month 13 fail to parse.
            DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
            format.setLenient(false);
            @SuppressWarnings("unused")
            Date d = format.parse(date);
        }
        catch (Exception ex) {
            Messages.debugMsg("MrkFilterProperties.validDate exception.");
            valid = false;
        }
        return valid;
    }

    /**
     * Produces the text that parseModifiedDates reads back. For example, AFTER with 01/02/2020
     * gives "AFTER,01/02/2020". An unknown range type is written as "ANY".
     */
    String modifiedDatesToString()
    {
        StringBuffer sb = new StringBuffer();
        switch (m_dateRangeType)
        {
        case DATE_RANGE_ANYTIME:
            sb.append(anyKeyword);
            break;
        case DATE_RANGE_EQUALS:
            sb.append(m_date1);
            break;
        case DATE_RANGE_BEFORE:
            sb.append(beforeKeyword);
            sb.append(',');
            sb.append(m_date1);
            break;
        case DATE_RANGE_AFTER:
            sb.append(afterKeyword);
            sb.append(',');
            sb.append(m_date1);
            break;
        case DATE_RANGE_BETWEEN:
            sb.append(betweenKeyword);
            sb.append(',');
            sb.append(m_date1);
            sb.append(',');
            sb.append(m_date2);
            break;
        default:
            sb.append(anyKeyword);
            break;
        }
        return sb.toString();
    }

}
