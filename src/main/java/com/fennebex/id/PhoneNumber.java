package com.fennebex.id;

import com.fennebex.utils.StringUtils;

import java.io.Serializable;

/**
 * Phone number <example >The Type Phone number</example>
 */
public class PhoneNumber implements Serializable, Comparable<PhoneNumber>
{
    private static final long serialVersionUID = 2263969195385313788L;

    /**
     * "-1" is the anonymous marker; the constructor keeps it intact because stripping would drop
     * the '-' and leave "1".
     */
    public final static PhoneNumber EMPTY = new PhoneNumber("-1");

    private String m_InnerId;

    /**
     * Property Phone number
     *
     * @param _innerId the _inner id
     */
    public PhoneNumber(String _innerId)
    {
        // Null or blank input becomes "", so m_InnerId is never null and isEmpty() is true.
        if (StringUtils.isNullBlankOrEmpty(_innerId))
        {
            m_InnerId = "";
        }
        else if (_innerId.equalsIgnoreCase("-1"))
        {
            // Only the exact text "-1" survives unfiltered; any other text is reduced to its
            // allowed characters below, e.g. "(613) 555-1234" becomes "6135551234".
            m_InnerId = _innerId;
        }
        else
        {
            // Only digits, '#', ',' and '*' accepted
            m_InnerId = _innerId.replaceAll("[^0-9#,\\*]", "");
        }
    }

    /**
     * Implement Comparable
     *
     * @param _another the _another phone number
     * @return the int
     */
    @Override
    public int compareTo(PhoneNumber _another)
    {
        return m_InnerId.compareTo(_another.m_InnerId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object _o)
    {
        return _o instanceof PhoneNumber ? equals((PhoneNumber) _o) : false;
    }

    /**
     * Equals boolean.
     *
     * @param _other the _other
     * @return the boolean
     */
    public boolean equals(PhoneNumber _other)
    {
        // Compares the stored, already filtered text, so "613-555" and "613555" are equal.
        return m_InnerId.equalsIgnoreCase(_other.m_InnerId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return m_InnerId.hashCode();
    }

    /**
     * Gets inner id.
     *
     * @return the inner id
     */
    public String getInnerId()
    {
        return m_InnerId;
    }

    /**
     * Is empty boolean.
     *
     * @return the boolean
     */
    public boolean isEmpty()
    {
        return StringUtils.isNullBlankOrEmpty(m_InnerId);
    }

    /**
     * To its original string
     *
     * @return string
     */
    @Override
    public String toString()
    {
        return m_InnerId;
    }

    /**
     * Length int.
     *
     * @return the int
     */
    public int length()
    {
        return m_InnerId.length();
    }

    /**
     * Gets uri.
     *
     * @param _domain the _domain
     * @return the uri
     */
    public String getUri(String _domain)
    {
        // Builds "sip:<number>@<domain>"; an empty number gives "sip:@domain".
        return "sip:" + m_InnerId + "@" + _domain;
    }

    /**
     * Convert a caller from a SIP URI like "sip:&lt;number&gt;@&lt;domain&gt;" to the number part
     *
     * @param _string the _string
     * @return phone number
     */
    public static PhoneNumber parse(String _string)
    {
        // Text without "sip:" is taken whole as a number; "sip:" with no following "@" gives
        // EMPTY, the anonymous value.
        PhoneNumber number;

        if (StringUtils.isNullBlankOrEmpty(_string))
        {
            number = new PhoneNumber("");
        }
        else
        {
            String startString = "sip:";
            String endString = "@";

            int firstIndex = _string.indexOf(startString);
            if (firstIndex < 0)
            {
                number = new PhoneNumber(_string); // "sip:" not found, assume string is phone number
            }
            else
            {
                int nextIndex = firstIndex + startString.length();
                // indexOf + length never exceeds the string length, so this branch is not reached
                // in practice.
                if (nextIndex > _string.length())
                {
                    number = new PhoneNumber(_string); // start string form not supported, assume string is phone number
                }
                else
                {
                    String tempString = _string.substring(nextIndex);
                    int secondIndex = tempString.indexOf(endString);
                    if (secondIndex < 0)
                    {
                        number = EMPTY; // "@" not found
                    }
                    else if (secondIndex > tempString.length())
                    {
                        number = EMPTY; // End string form not supported
                    }
                    else
                    {
                        // Everything between "sip:" and the first "@"; "sip:6135551234@host" gives
                        // "6135551234".
                        String callerOrCallee = tempString.substring(0, secondIndex);
                        number = new PhoneNumber(callerOrCallee);
                    }
                }
            }
        }

        return number;
    }

    /**
     * Is null or empty checks whether a caller id is empty or not exists in an object.
     *
     * @param _phoneNumber the _phone number
     * @return the result
     */
    public static boolean isNullOrEmpty(PhoneNumber _phoneNumber)
    {
        return _phoneNumber == null || _phoneNumber.isEmpty();
    }


    /**
     * Is anonymous boolean.
     *
     * @param _phoneNumber the _phone number
     * @return the boolean
     */
    public static boolean isAnonymous(PhoneNumber _phoneNumber)
    {
        // Treats null, empty and the "-1" marker alike as anonymous.
        return isNullOrEmpty(_phoneNumber) || _phoneNumber.getInnerId().equalsIgnoreCase("-1");
    }
}
