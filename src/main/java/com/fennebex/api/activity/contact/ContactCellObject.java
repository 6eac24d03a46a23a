package com.fennebex.api.activity.contact;

/**
 * A contact entry that adds a sort name to the id and display name it passes to MetaContact.
 * clone() builds a new instance carrying all three values.
 */
public class ContactCellObject extends MetaContact implements Cloneable {

	private final String m_SortName;

	public ContactCellObject(String _iD, String _displayName, String _sortName) {
		super (_iD, _displayName);

		m_SortName = _sortName;
	}

	@Override
	public ContactCellObject clone() {
		ContactCellObject clone = new ContactCellObject(m_ID, m_DisplayName, m_SortName);
		return clone;
	}

	public String getSortName() {
		return m_SortName;
	}
}
