package com.fennebex.helper;

/**
 * Generic holder that lets a method hand back an extra result; a null value counts as absent.
 */
public class OutputParameter<TInnerType> {
	private TInnerType m_Value;
	public TInnerType getValue() { return m_Value; }
	
	public void setValue(TInnerType _value) {
		m_Value = _value;
	}
	
	public boolean hasValue() {
		return m_Value != null;
	}
}
