/*
 * Shows one contact's phone numbers in a list and returns the number the user picks to the calling
 * activity. The contact id arrives as an intent extra, both when the activity is created and when
 * a new intent arrives; if it can't be resolved, the screen closes. A pick ends the activity with
 * RESULT_OK and a PhoneNumber stored under "PHONE_NUMBER", and it can come either from the list's
 * item click or from the adapter's delegate. Pressing back ends it with RESULT_FIRST_USER.
 */
package com.fennebex.api.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.api.R;
import com.fennebex.api.activity.ActivityWithNavigationBar;
import com.fennebex.helper.PhoneNumberConverter;
import com.fennebex.id.PhoneNumber;

public class ContactDetailActivity extends ActivityWithNavigationBar {

    private static final String LOG_TAG = "ContactDetailsSelectorActivity";

    public static final String EXTRAS_CONTACT_ID = "CONTACT_ID";
    public static final String EXTRAS_CONTACT = "extras_contact";

    private ListView m_DetailsList;
    private TextView m_ContactNameTextView;
    private ContactDetailsAdapter m_ContactDetailsAdapter;

    private MetaContact m_Contact;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_contact_detail;
    }

    @Override
    protected ActivityWithNavigationBar.EPopupNavigationCenterType getPopupNavigationCenterType() {
        return ActivityWithNavigationBar.EPopupNavigationCenterType.Title;
    }

    @Override
    protected int getPopupTitleId () {
        return R.string.title_contacts;
    }

    @Override
    protected boolean useDefaultBackButton() {
        return true;
    }

    @Override
    protected void setupInnerContentView() {
        // The views have to be looked up before processIntent runs, because populateContactDetails
        // writes into both the list and the name view.
        m_DetailsList = (ListView) this.findViewById(R.id.ContactDetailPopupInfoList);
        m_ContactNameTextView = (TextView) this.findViewById(R.id.contact_stats_view_contact_name);
        setListeners();
        if (processIntent(getIntent())) {
            populateContactDetails();
        } else {
            Log.w(LOG_TAG, "Could not load contact details information");
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setListeners() {
        m_DetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> _adapterView, View _v, int _position, long _id) {
                processContactDetailClick(_adapterView, _position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RESULT_FIRST_USER lets the caller tell a back press apart from a picked number, which
        // uses RESULT_OK.
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }

    @Override
    protected void onNewIntent(Intent _intent) {
         super.onNewIntent(_intent);
         // A reused instance reloads the contact from the new intent and builds a fresh adapter
         // for it.
         if (processIntent(_intent)) { 
             populateContactDetails();
         } else {
             finish();
         }
     }

    /**
     * Returns true only when the intent carries a contact id that ContactHelper resolves to a
     * contact. A failed lookup on a non-null intent leaves m_Contact null.
     */
    private boolean processIntent(Intent _intent) {
        boolean successful = false;
        if (_intent != null) {
            if ((m_Contact = ContactHelper.getBareContact(this, _intent.getStringExtra(EXTRAS_CONTACT_ID))) != null)  {
                successful = true;
            }
        }
        return successful;
    }

    private void populateContactDetails()
    {
        // The adapter queries the phone numbers in its constructor, so each contact gets a new
        // adapter. The delegate is attached before the list receives the adapter.
        m_ContactDetailsAdapter = new ContactDetailsAdapter(this, R.layout.list_item_contact_detail, m_Contact);
        enableActionsForContact();
        m_DetailsList.setAdapter(m_ContactDetailsAdapter);
        updateContactInfoPane();
    }

    private void updateContactInfoPane() {
        m_ContactNameTextView.setText(m_Contact.getDisplayName());
        setNavigationBarTitle(m_Contact.getDisplayName());
    }

    private void enableActionsForContact() {
        if (m_ContactDetailsAdapter != null) {
            m_ContactDetailsAdapter.setDelegate(m_ContactsDelegate);
        }
    }

    /**
     * Called by the adapter after its click delay when a row is tapped. It finishes with the same
     * result shape as processContactDetailClick: RESULT_OK and the number under PHONE_NUMBER.
     */
    private ContactsDelegate m_ContactsDelegate = new ContactsDelegate() {

        @Override
        public void onCallRequested(PhoneNumber _phoneNumber) {
            Intent resultIntent = new Intent(ContactDetailActivity.this, ContactSelectorActivity.class);
            resultIntent.putExtra("PHONE_NUMBER", _phoneNumber);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        };
    };

    /**
     * Converts the tapped row's value with PhoneNumberConverter before returning it. A detail that
     * is not a phone would finish with no result set, but Phone is the only type.
     */
    private void processContactDetailClick(AdapterView<?> _adapterView, int _position) {
        ContactDetailsAdapter adapter = (ContactDetailsAdapter)_adapterView.getAdapter();
        ContactDetail item = adapter.getContactDetailItem(_position);
        if (item.getContactDetailType() == ContactDetail.EContactDetailType.Phone) {
            PhoneNumber pn = new PhoneNumber (PhoneNumberConverter.convertToActual(item.getEndpointValue()));
            Log.d(LOG_TAG, "Phone Number for Result: "+pn.getInnerId());
            Intent resultIntent = new Intent();
            resultIntent.putExtra("PHONE_NUMBER", pn);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();
    }

}
