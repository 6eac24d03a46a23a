/*
 * Wraps an integer call identifier as a comparable, serializable value whose equality, hash and
 * ordering depend only on the inner integer. EMPTY holds -1, and parse falls back to -1 for
 * unusable text.
 */
package com.fennebex.id;

import com.fennebex.utils.StringUtils;

import java.io.Serializable;

public class CallId implements Serializable, Comparable<CallId>
{
    private static final long serialVersionUID = -4454946327026302862L;

    public static CallId EMPTY = new CallId(-1);

    private int m_InnerId;

    public CallId(int _innerId)
    {
        m_InnerId = _innerId;
    }

    @Override
    /** Implement Comparable */
    public int compareTo(CallId _another)
    {
        return Integer.valueOf(m_InnerId).compareTo(Integer.valueOf(_another.m_InnerId));
    }

    @Override
    public boolean equals(Object _o)
    {
        return _o instanceof CallId ? equals((CallId)_o) : false;
    }

    public boolean equals(CallId _other)
    {
        // A null argument yields false.
        return _other != null && m_InnerId == _other.m_InnerId;
    }

    @Override
    public int hashCode()
    {
        return m_InnerId;
    }

    public int getInnerId()
    {
        return m_InnerId;
    }

    @Override
    public String toString()
    {
        return Integer.valueOf(m_InnerId).toString();
    }

    public static CallId parse(String _string)
    {
        // Null, blank or non-numeric input, or a number outside int range, yields a CallId of -1
        // that equals EMPTY; parse does not throw.
        int parsedInt = -1;
        
        if(!StringUtils.isNullBlankOrEmpty(_string))
        {
            try
            {
                parsedInt = Integer.parseInt(_string);
            }
            catch(NumberFormatException e)
            {
            }
        }
        
        return new CallId(parsedInt);
    }
}
