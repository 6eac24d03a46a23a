/*
 * Lists a contact's phone numbers, reading them once from the Android contacts provider in the
 * constructor and storing them as ContactDetail entries. getView inflates or reuses a row, fills
 * in the number and label, and shows the Phone header only on the first row of a run of the same
 * type. Every row gets a touch listener that, on a tap, highlights the row briefly and, after a
 * separate delay, passes the number to the delegate set through setDelegate. dispose drops the
 * delegate and empties the list.
 */
package com.fennebex.api.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.api.widgets.FennebexListItemTouchProcessor;
import com.fennebex.helper.MainTaskHelper;
import com.fennebex.helper.PhoneNumberConverter;
import com.fennebex.id.PhoneNumber;
import com.fennebex.utils.Disposable;
import com.fennebex.utils.ImageUtils;
import com.fennebex.utils.StringUtils;

import java.util.ArrayList;

/**
 * ContactDetailsAdapter - used by ContactDetailActivities to show multiple
 * information about the contact
 */
public class ContactDetailsAdapter extends BaseAdapter implements Disposable {

    public final static double RATE_ERROR_CODE = Double.NEGATIVE_INFINITY;

    /** Activity that hold the adapter */
    private Activity m_Context;
    /** Data structure to hold the contact data */
    private ArrayList<ContactDetail> m_ContactDetails = new ArrayList<ContactDetail>();
    /** Cell resource id */
    private int m_CellResID;

    private MetaContact m_Contact;
    private ContactsDelegate m_Delegate;

    public ContactDetailsAdapter(Activity _context, int _cellResID, MetaContact _contact) {
        ArrayList<ContactDetail> contactDetails = new ArrayList<ContactDetail>();

        m_Context = _context;
        m_CellResID = _cellResID;
        m_Contact = _contact;
        
        // The contact id is bound as a selection argument to the placeholder instead of being
        // written into the selection string.
        String cdf = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
        String[] cdfArgs = new String[] { String.valueOf(m_Contact.getID()) };
        
        Cursor results = null;
        try {
        	// A null projection returns all columns, and an empty result leaves the list empty.
        	// Any exception is swallowed, including a null cursor, a missing column or a
        	// non-numeric type. In that case the rows read before the failure are kept, and the
        	// finally block still closes the cursor.
        	results = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, cdf, cdfArgs, null);
        	results.moveToFirst();
        	while (!results.isAfterLast()) {
                String number = results.getString(results.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String typeString = results.getString(results.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                String labelString = results.getString(results.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));

                String stringToAdd = "";
                // getTypeLabel turns the type code into a label and uses labelString for a custom
                // type. A null type or an empty label leaves the row with an empty label.
                if (typeString != null) {
                    String label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(_context.getResources(), Integer.valueOf(typeString), labelString).toString();
                    if (!StringUtils.isNullBlankOrEmpty(label)) {
                        stringToAdd = label;
                    }
                }

                ContactDetail contactPhone = new ContactDetail(ContactDetail.EContactDetailType.Phone, stringToAdd, number);
                contactDetails.add(contactPhone);
                results.moveToNext();
            }
        } catch (Exception _e) {
        } finally {
            if(results != null) { results.close(); }
        }

        // Assigned after the try block, so a query that fails partway still shows the rows read up
        // to that point.
        m_ContactDetails = contactDetails;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_ContactDetails.size();
    }

    @Override
    public Object getItem(int _position) {
        return getContactDetailItem(_position);
    }

    @Override
    public long getItemId(int _position) {
        // Every row reports id 0.
        return 0;
    }

    public ContactDetail getContactDetailItem(int _position) {
        return m_ContactDetails.get(_position);
    }

    @Override
    public View getView(final int _position, View _convertView, ViewGroup _parent) {
        View view = _convertView;
        Context context = m_Context;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(m_CellResID, null);
        }

        final ContactDetail detail = (ContactDetail) getItem(_position);
        if (detail.getContactDetailType().equals(ContactDetail.EContactDetailType.Phone)) {
            View header = view.findViewById(R.id.contact_details_cell_header);
            TextView phoneNumberText = (TextView) view.findViewById(R.id.contact_details_cell_phone_number);
            TextView phoneNumberType = (TextView) view.findViewById(R.id.contact_details_cell_phone_number_type);

            phoneNumberText.setText(detail.getEndpointValue());
            phoneNumberType.setText(detail.getEndpointLabel());

            // The header shows on row 0 and wherever the type differs from the row above. Both
            // branches set the visibility because rows are reused. For example, with three
            // numbers, row 0 shows the header and rows 1 and 2 are GONE.
            boolean hideHeader = _position != 0 && ((ContactDetail) getItem(_position - 1)).getContactDetailType().equals(detail.getContactDetailType());
            if (hideHeader) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
                String headerTextText = context.getString(R.string.audio_source_phone);
                TextView headerText = (TextView) view.findViewById(R.id.contact_details_cell_headerText);
                headerText.setText(headerTextText);
            }

        }

        // A new listener and touch processor are attached on every getView call, replacing any
        // left on a reused row.
        view.setOnTouchListener(new View.OnTouchListener() {
            private FennebexListItemTouchProcessor m_FennebexListItemTouchProcessor = new FennebexListItemTouchProcessor(new FennebexListItemTouchProcessor.FennebexListItemTouchListenerDelegate()
            {
                @Override
                public void onScroll(View _v, MotionEvent _event) {}
                @Override
                public void onSingleTapUp(View _v, MotionEvent _event) {
                    final Context localContext = m_Context;
                    if (localContext != null) {
                        Resources res = localContext.getResources();
                        // The highlight is cleared after the highlight interval. The delegate call
                        // is posted separately after the click delay, so the two timers run
                        // independently of each other.
                        final int highlightDuration = res.getInteger(R.integer.fennebex_row_highlight_interval);
                        final int clickDelay = localContext.getResources().getInteger(R.integer.fennebex_item_click_delay);
                        Drawable selectedItemDrawable = ImageUtils.getSelectedListItemDrawable(localContext);
                        final View v = _v;
                        v.setBackgroundDrawable(selectedItemDrawable);
                        MainTaskHelper.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setBackgroundDrawable(null);
                            }
                        }, highlightDuration);
                        MainTaskHelper.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (detail.getContactDetailType() == ContactDetail.EContactDetailType.Phone) {
                                    PhoneNumber pn = new PhoneNumber (PhoneNumberConverter.convertToActual(detail.getEndpointValue()));
                                    // The delegate is read when the delay ends, so a dispose
                                    // during the delay stops the call.
                                    if (m_Delegate != null) {
                                        m_Delegate.onCallRequested(pn);
                                    }
                                }
                            }
                        }, clickDelay);
                    }
                }
                @Override
                public void onLongPress(View _v, MotionEvent _event) {}

                @Override
                public void onDown(View _v, MotionEvent _event) {}
            });

                @Override
                public boolean onTouch(View _v, MotionEvent _event) {
                    // A null view is not passed to the processor, and the event is reported as not
                    // consumed.
                    return (_v == null ? false : m_FennebexListItemTouchProcessor.onTouch(_v, _event));
                }
        });

        return view;
    }

    /**
     * Sets the layout resource id used for the cells.
     * 
     * @param _cellResID
     */
    public void setCellResID(int _cellResID) {
        // Only rows inflated after this call use the new layout; reused rows keep the one they
        // were built with.
        m_CellResID = _cellResID;
    }

    public void setDelegate(ContactsDelegate _delegate) {
        m_Delegate = _delegate;
    }

    @Override
    public void dispose() {
        // After dispose, getCount returns 0, and any taps still waiting on their delay find no
        // delegate and do nothing.
        m_Delegate = null;
        if (m_ContactDetails != null) {
            m_ContactDetails.clear();
        }
    }

}
