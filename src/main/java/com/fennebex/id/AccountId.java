/*
 * Wraps an integer account identifier as a comparable, serializable value in which negative
 * numbers mean invalid and EMPTY holds -1. Equality, hashing and ordering all depend only on the
 * inner integer, so instances work as map keys and sort numerically.
 */
package com.fennebex.id;

import com.fennebex.utils.StringUtils;

import java.io.Serializable;

public class AccountId implements Serializable, Comparable<AccountId>
{
    private static final long serialVersionUID = -4454946327026302862L;

    /**
     * Sentinel holding -1. isValid() returns false for it, and it equals any AccountId built from
     * -1, including one from a failed parse.
     */
    public final static AccountId EMPTY = new AccountId(-1);

    private int m_InnerId;   // FennebexID

    /** Property <c>InnerId</c> */
    public AccountId(int _innerId)
    {
        m_InnerId = _innerId;
    }

    @Override
    /** Implement Comparable */
    public int compareTo(AccountId _another)
    {
        return Integer.valueOf(m_InnerId).compareTo(Integer.valueOf(_another.m_InnerId));
    }

    @Override
    public boolean equals(Object _o)
    {
        return _o instanceof AccountId ? equals((AccountId)_o) : false;
    }

    public boolean equals(AccountId _other)
    {
        return m_InnerId == _other.m_InnerId;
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

    public boolean isValid()
    {
        // Zero counts as valid; only negative values such as the -1 sentinel are invalid.
        return m_InnerId >= 0;
    }

    @Override
    public String toString()
    {
        return Integer.valueOf(m_InnerId).toString();
    }

    public static AccountId parse(String _string)
    {
        // Null, blank or non-numeric text such as "12a", or a number outside int range, leaves -1,
        // so parse returns an invalid id equal to EMPTY instead of throwing.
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
        
        return new AccountId(parsedInt);
    }
}
