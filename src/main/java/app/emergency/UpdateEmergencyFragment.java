/*
 * Lets the user add a new emergency contact or edit an existing one, with a name (sent to the
 * server as remarks), a mobile number with a country calling code, and an optional email. A
 * serialized ContactData in the arguments puts the screen in edit mode; without it the screen adds
 * a contact. Fields are filled by typing, by the system contact picker (read through a
 * CursorLoader on the picked URI plus a phone-table query), or by a country picker activity, and
 * three TextWatchers enable submit only when a name and either a mobile or a valid email are
 * present. On submit, unchanged or duplicate input just closes the activity. Otherwise an RxJava
 * request runs on the io scheduler and its result is written to DataManager and EmergencyManager
 * before the main thread finishes the activity or shows a toast. The live subscription is kept in
 * disposableSos so onDestroy can cancel it.
 */
package app.emergency;

import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zaltarix.R;
import com.zaltarix.data.ContactData;
import com.zaltarix.http.sos.model.EmergencyResp;
import com.zaltarix.ui.emergency.EmergencyActivity;
import com.zaltarix.ui.login.NationalAreaActivity;

import app.account.EmergencyManager;
import app.account.UserProfileManager;
import app.base.BaseFragment;
import app.dao.DataManager;
import app.dialog.LoadingDialog;
import api.ApiClient;
import callback.ErrorCallback;
import response.ApiResponse;
import app.prefs.PrefsHelper;
import app.sos.EmergencyContactsManager;
import app.sos2.EmergencyContactsRequest;
import app.util3.AndroidUtils;
import app.util3.AppInfoUtils;
import app.util3.CountryUtils;
import app.util3.LocaleUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Implements LoaderCallbacks so that the cursor for the picked contact arrives in onLoadFinished.
 */
public class UpdateEmergencyFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private TagLogger logger = new TagLogger("UpdateEmergencyFragment");
    private ImageView pickContactButton, clearNameButton, clearEmailButton;
    private RelativeLayout countryLayout;
    private EditText mobileEdit, nameEdit, emailEdit;
    private TextView countryCodeText, submitButton;
    /**
     * The three isValid flags are written only by the TextWatchers. submitEnabled mirrors the
     * button state so setSubmitEnabled can skip repeat calls. contactLoaderStarted chooses between
     * initLoader and restartLoader.
     */
    private boolean isValidMobile, isValidRemark, submitEnabled, isValidEmail, contactLoaderStarted;
    //电话号区号
    private String mCountryName = "";
    /**
     * Sent as the request zone and compared with the stored zone to detect edits. It is shown as
     * name + "+" + code, so a name of Japan with code 81 displays as Japan+81.
     */
    private String mCountryCode = "";
    /**
     * Loader id used by both initLoader and restartLoader, so a later pick replaces the earlier
     * loader instead of adding a second one.
     */
    private static final int UPDATE_LOADER_ID = 100;
    /**
     * The two request codes let onActivityResult tell a contact-picker result from a
     * country-picker result.
     */
    private static final int REQUEST_CODE_PICK_CONTACT_INFO = 10;
    private static final int REQUEST_CODE_SELECT_COUNTRY = 10000;
    /**
     * URI returned by the contact picker. onCreateLoader queries it, so it must be set before the
     * loader starts, as onActivityResult does.
     */
    private Uri mContactData;
    private EmergencyContactsManager emergencyContactsManager;

    private LoadingDialog loadingDialog3;
    /**
     * Non-null means edit mode. Its fields are also the old values compared in
     * updateEmergencyInfo, and its ec_id identifies the record being updated.
     */
    private ContactData emergencyContact;
    /**
     * Chooses the success path after adding: set a result on the current activity, or open
     * EmergencyActivity with a refresh flag.
     */
    private boolean isFromEmergencyPage;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update_emergency;
    }

    /**
     * Holds the running add or update request so disposeSubscription can cancel it.
     */
    private Disposable disposableSos;




    /**
     * Only disposes when the subscription is still live. It also nulls the field so a second call
     * does nothing.
     */
    private void disposeSubscription() {
        if (disposableSos != null && !disposableSos.isDisposed()) {
            disposableSos.dispose();
            disposableSos = null;
        }
    }

    /**
     * A null bundle leaves the fragment with no arguments, so initData keeps the defaults: add
     * mode, and isFromEmergencyPage false.
     */
    public static UpdateEmergencyFragment newInstance(Bundle bundle) {
        UpdateEmergencyFragment fragment = new UpdateEmergencyFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Resumes a contact pick once the hosting activity reports that permission was granted. A
     * denial does nothing.
     */
    public void handlePermissionResult(boolean hasPermission) {
        if (hasPermission) {
            startContactPicker();
        }
    }

    /**
     * On Android M and later, a false result from the activity's permission check stops here. The
     * pick then waits for handlePermissionResult.
     */
    private void checkContactPermissionAndPick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!((EmergencyActivity) getActivity()).checkContactPermission()) {
                return;
            }

        }

        startContactPicker();
    }

    /**
     * restartLoader drops any previous loader with this id and calls onCreateLoader again, so the
     * current mContactData is read.
     */
    private void initContactLoader() {
        getLoaderManager().restartLoader(UPDATE_LOADER_ID, null, this);
    }

    /**
     * resolveActivity guards against devices with no contacts app. Without it
     * startActivityForResult would throw, so the click just does nothing.
     */
    private void startContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT_INFO);
        }
    }

    /**
     * The first pick uses initLoader. Later picks must use restartLoader, because initLoader would
     * reuse the existing loader still bound to the old URI.
     */
    private void startContactLoader() {
        if (!contactLoaderStarted) {
            contactLoaderStarted = true;
            getLoaderManager().initLoader(UPDATE_LOADER_ID, null, this);
        } else {
            initContactLoader();
        }
    }

    /**
     * Looks up the phone data table using the picked contact's _ID as the CONTACT_ID selection
     * argument, and returns the first number found, or null.
     */
    private String getContactPhone(Cursor cursor) {

        int phoneColumn = -1;
        int phoneNum = cursor.getCount();
        // An empty contact cursor, or a missing id, yields null, and onLoadFinished then leaves
        // the mobile field untouched.
        if (phoneNum <= 0) return null;

        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        //得到电话号码的数据表
        Cursor phones = contactId == null ? null : getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
        String phoneNumber = null;
        if (phones != null && phones.getCount() > 0) {
            // Only the first phone row is used when the contact has several numbers.
            phones.moveToFirst();
            phoneColumn = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (phoneColumn != -1) {
                String strPhoneNumber = phones.getString(phoneColumn);
                phoneNumber = strPhoneNumber;
            } else {
                logger.infoIfDebug("getContactPhone columnIndex ==" + phoneColumn);
            }
        }
        // The phone cursor is closed here because this method opened it. The contact cursor
        // belongs to the loader and is left open.
        if (phones != null) {
            phones.close();
        }
        return phoneNumber;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        logger.errorIfDebug("onLoadFinished ========");
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();

            String name = null;
            int nameColumn = data.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            name = data.getString(nameColumn);

            if (!TextUtils.isEmpty(name)) {
                nameEdit.setText(name);
                // Moves the cursor to the end of the inserted text. setText also fires
                // nameWatcher, which recomputes the submit state.
                nameEdit.setSelection(nameEdit.length());
            }

            String contactMobile = getContactPhone(data);

            if (!TextUtils.isEmpty(contactMobile)) {
                // Strips spaces and dashes, so "138 0013-8000" becomes "13800138000" before it is
                // placed in the mobile field.
                contactMobile = contactMobile.replace(" ", "").replace("-", "");
                mobileEdit.setText(contactMobile);
                mobileEdit.setSelection(mobileEdit.length());
            }
            logger.errorIfDebug("onLoadFinished ========" + name);

        } else {

            // An empty result only logs, and the form keeps its previous contents.
            logger.errorIfDebug("onLoadFinished ========no data==" + (data == null));

            if (data != null) {
                logger.errorIfDebug("onLoadFinished ========no data==" + data.moveToFirst());
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        logger.errorIfDebug("onLoaderReset ========");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        logger.errorIfDebug("onCreateLoader ========");
        long iid = ContentUris.parseId(mContactData);
        logger.errorIfDebug("onCreateLoader ========id ==" + iid);

        CursorLoader cursorLoader = new CursorLoader(getContext(),
                mContactData,
                null,
                null, null, null);
        return cursorLoader;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_CONTACT_INFO:
                if (Activity.RESULT_OK == resultCode) {
                     mContactData = data.getData();
                    logger.errorIfDebug("mContactData ==" + mContactData);
                    startContactLoader();
                }
                break;
            case REQUEST_CODE_SELECT_COUNTRY:
                if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    // Both extras are required. If either is missing, the current country is kept
                    // unchanged.
                    if (null == bundle || !bundle.containsKey("COUNTRY_NAME") ||
                            !bundle.containsKey("COUNTRY_CODE")) {
                        break;
                    }
                    String mCountryName = data.getStringExtra("COUNTRY_NAME");
                    String mCountryCode = data.getStringExtra("COUNTRY_CODE");
                    this.mCountryName = mCountryName;
                    this.mCountryCode = mCountryCode;
                    // Updates both fields before the label, because the fields are what submit
                    // sends as zone.
                    countryCodeText.setText(mCountryName + "+" + mCountryCode);
                    logger.errorIfDebug("onActivityResult == name ==" + mCountryName + "; code ==" + mCountryCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_pick_contact:
                checkContactPermissionAndPick();
                break;
            case R.id.layout_country:
                Intent intent2 = new Intent(getContext(), NationalAreaActivity.class);
                Bundle bundle = new Bundle();
                // The current code is passed to the country picker under COUNTRY_CODE, the same
                // key read back in onActivityResult.
                bundle.putString("COUNTRY_CODE", mCountryCode);
                intent2.putExtras(bundle);
                startActivityForResult(intent2, REQUEST_CODE_SELECT_COUNTRY);
                break;
            case R.id.id_clear_name:
                nameEdit.setText("");
                break;
            case R.id.id_clear_email:
                emailEdit.setText("");
                break;
            case R.id.submitButton:
                updateEmergencyInfo();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeSubscription();
        emailEdit.removeTextChangedListener(emailWatcher);
        mobileEdit.removeTextChangedListener(mobileWatcher);
        nameEdit.removeTextChangedListener(nameWatcher);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            emergencyContact = (ContactData) bundle.getSerializable("KEY_EMERGENCY_BEAN");
            // Defaults to true when arguments exist without this key. With no arguments at all,
            // the field keeps its default of false.
            isFromEmergencyPage =bundle.getBoolean("KEY_FROM_EMERGENCY_PAGE",true);
        }

        logger.errorIfDebug("isFromEmergencyPage ==" + isFromEmergencyPage);
    }

    @Override
    public void onViewReady() {
        if (emergencyContact != null) {
            mobileEdit.setText(emergencyContact.getMobile());
            if (mobileEdit.length() > 0) mobileEdit.setSelection(mobileEdit.length());

            nameEdit.setText(emergencyContact.getName());

             emailEdit.setText(emergencyContact.getEmail());
            if (emailEdit.length() > 0) emailEdit.setSelection(emailEdit.length());

        }
    }

    @Override
    public void initObserver() {
        clearEmailButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        pickContactButton.setOnClickListener(this);
        clearNameButton.setOnClickListener(this);

        mobileEdit.addTextChangedListener(mobileWatcher);
        nameEdit.addTextChangedListener(nameWatcher);
        emailEdit.addTextChangedListener(emailWatcher);
    }

    @Override
    public void initListener() {
        countryLayout = findView(R.id.layout_country);
        countryCodeText = findView(R.id.id_country_code_text);
        pickContactButton = findView(R.id.item_pick_contact);
        mobileEdit = findView(R.id.id_mobile);
        nameEdit = findView(R.id.id_emergency_contact_name);
        clearNameButton = findView(R.id.id_clear_name);
        emailEdit = findView(R.id.id_emergency_contact_email);
        clearEmailButton = findView(R.id.id_clear_email);
        submitButton = findView(R.id.submitButton);

        // Disabled together with the submitEnabled default of false, so the cached state and the
        // button agree from the start.
        submitButton.setEnabled(false);
        setHints();
        initCountryInfo();
    }


    /**
     * Add mode takes the country from stored login preferences, falling back to device-derived
     * values. Edit mode takes the code from the contact's zone and enables submit at once.
     */
    private void initCountryInfo() {
        if (emergencyContact == null) {
            mCountryName = PrefsHelper.getStringPref(getContext(), "KeyLoginInitCountry", "");
            mCountryCode = PrefsHelper.getStringPref(getContext(), "KeyLoginInitCountryCode", "");
            if (TextUtils.isEmpty(mCountryName) || TextUtils.isEmpty(mCountryCode)) {
                // The fallback runs when either preference is empty, and it replaces both values
                // so name and code stay a matching pair.
                mCountryCode = CountryUtils.getCountryCallingCode(getContext().getApplicationContext());
                mCountryName = CountryUtils.getCountryName(getContext());

            }
            countryCodeText.setText(mCountryName + "+" + mCountryCode);
            ((EmergencyActivity) getActivity()).setConfirmEnabled(false);
        } else {
            setSubmitEnabled(true);
            mCountryCode = emergencyContact.getZone();
            // mCountryName is still empty at this point in edit mode, so it is looked up from the
            // code. If the lookup is empty, the label shows only "+" and the code, for example
            // "+81".
            if (TextUtils.isEmpty(mCountryName)) {
                String convertCountry = CountryUtils.getCountryByCode(getContext(), mCountryCode);
                if (!TextUtils.isEmpty(convertCountry)) mCountryName = convertCountry;
            }
            countryCodeText.setText(mCountryName + "+" + mCountryCode);
        }
    }

    /**
     * Safe to call when no dialog is shown. Nulling the field makes repeat calls harmless.
     */
    private void dismissLoading2() {
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
            loadingDialog3 = null;
        }
    }

    /**
     * Shows the three hints at 13 dip (AbsoluteSizeSpan with dip true). The email hint joins the
     * email label with the optional text.
     */
    private void setHints() {
        SpannableString m = new SpannableString(getString(R.string.mobile_or_email));
        SpannableString n = new SpannableString(getString(R.string.input_emergency_contact_remarks));
        String str = getString(R.string.email);
        SpannableString e = new SpannableString(str + getString(R.string.optional));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        n.setSpan(ass, 0, n.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        m.setSpan(ass, 0, m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        e.setSpan(ass, 0, e.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameEdit.setHint(n);
        mobileEdit.setHint(m);
        emailEdit.setHint(e);
    }


    /**
     * Returns early when the state is unchanged. A direct submitButton.setEnabled call elsewhere
     * would leave submitEnabled out of sync and make this skip needed updates.
     */
    private void setSubmitEnabled(boolean enabled) {

        if (submitEnabled == enabled) {
            return;
        }
        submitButton.setEnabled(enabled);
        submitEnabled = enabled;
    }

    /**
     * Only afterTextChanged does any work in each of the three watchers. The same rule is applied
     * in all of them: (mobile or valid email) and name.
     */
    private final TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text counts as a valid mobile. There is no format check.
            isValidMobile = s.length() > 0;
            if ((isValidMobile || isValidEmail) && isValidRemark) {
                setSubmitEnabled(true);
            } else {

                setSubmitEnabled(false);
            }
        }
    };

    /**
     * Also shows the clear-name button only while there is text to clear.
     */
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearNameButton.setVisibility(View.VISIBLE);
                isValidRemark = true;
            } else {
                clearNameButton.setVisibility(View.GONE);
                isValidRemark = false;
            }

            logger.errorIfDebug("afterTextChanged isValidRemark ==" + isValidRemark);
            if ((isValidMobile || isValidEmail) && isValidRemark) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    };

    /**
     * The clear button follows non-empty text, while validity follows AndroidUtils.isEmail. Text
     * it rejects therefore shows the button but does not count as an email.
     */
    private final TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: an empty mobile, a non-empty name and an email accepted by isEmail still
            // enable submit, because either contact route suffices.
            isValidEmail = AndroidUtils.isEmail(s.toString());
            if (s.length() > 0) {
                clearEmailButton.setVisibility(View.VISIBLE);
            } else {
                clearEmailButton.setVisibility(View.GONE);
            }

            if ((isValidMobile || isValidEmail) && isValidRemark) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    };



    /**
     * Validates the input, short-circuits unchanged or duplicate input, then builds the request
     * and sends it through either the update path (edit mode) or the add path.
     */
    public void updateEmergencyInfo() {
        logger.errorIfDebug("updateEmergencyInfo ==");
        // Returns silently, with no toast, when name is empty or neither mobile nor a valid email is given.
        if ((mobileEdit.length() <= 0 && !isValidEmail) || nameEdit.length() <= 0) {
            return;
        }

        String mobile = mobileEdit.getText().toString().trim();
        String cName = nameEdit.getText().toString().trim();
        String zone = mCountryCode;
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) email = "";

        // Edit mode with identical trimmed mobile, name, email and zone skips the network and just
        // closes the activity.
        if (emergencyContact != null && emergencyContact.getMobile().equals(mobile) && cName.equals(emergencyContact.getName())
                && email.equals(emergencyContact.getEmail()) && zone.equals(emergencyContact.getZone())) {
            logger.errorIfDebug("数据没有变化===========");
            getActivity().finish();
            return;
        }
        ContactData contact = new ContactData();
        contact.setName(cName);
        contact.setMobile(mobile);
        contact.setUserId(UserProfileManager.getInstance().getUserId());
        contact.setZone(zone);
        contact.setEmail(email);

        List<ContactData> emergencyContacts = EmergencyManager.getInstance().getContacts();

        // In add mode only, List.contains (using ContactData's equals) on the cached list stops a
        // duplicate, which also closes without sending.
        if (emergencyContact == null && emergencyContacts != null && emergencyContacts.contains(contact)) {
            logger.errorIfDebug("当前的号码已存在===========");
            getActivity().finish();
            return;
        }

        // The version, language and token are gathered before showLoading, so a lookup failure
        // never leaves a dialog open.
        try {
            String appVersion = AppInfoUtils.getVersionName(getContext().getApplicationContext());
            String language = LocaleUtils.getLanguage(getContext().getApplicationContext());
            String token = UserProfileManager.getInstance().getNetToken();
            initService();
            EmergencyContactsRequest request = emergencyContactsManager.getEmergencyContacts();
            showLoading();
            // Both branches set the same fields. Only the update adds setEcId, so the server knows
            // which record to change.
            if (emergencyContact != null) {
                request.setEcId(emergencyContact.getEc_id()).setMobile(mobile).setZone(zone).setRemarks(cName).setEmail(email).setVersion(appVersion).setLanguage(language).setToken(token);
                updateEmergencyContact(request, contact);
            } else {
                request.setMobile(mobile).setZone(zone).setRemarks(cName).setEmail(email).setVersion(appVersion).setLanguage(language).setToken(token);
                addEmergencyContact(request, contact);

            }

        } catch (PackageManager.NameNotFoundException e) {
            // Raised by the version lookup. dismissLoading2 is a no-op if the dialog was never
            // shown, and the user sees a retry toast.
            e.printStackTrace();
            dismissLoading2();
            ToastUtils.showToast(getContext(), getString(R.string.request_failure_please_try_later));

        }
    }

    /**
     * Sends the new contact on the io scheduler. The map step, still off the main thread, turns
     * the response into 0 for full success or -1 otherwise, and the subscriber acts on that code
     * on the main thread.
     */
    private void addEmergencyContact(EmergencyContactsRequest request, ContactData contact) {

        request.saveContacts().subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Stores the disposable as soon as the request is subscribed, so onDestroy
                        // can cancel it while it is in flight.
                        disposableSos = disposable;
                    }
                }).map(new Function<ApiResponse<EmergencyResp>, Integer>() {
            @Override
            public Integer apply(ApiResponse<EmergencyResp> resp) throws Exception {
                int code = -1;
                if (resp != null && resp.getCode() == 0) {
                    EmergencyResp d = resp.getData();
                    if (d != null && !TextUtils.isEmpty(d.getEc_id())) {
                        contact.setEc_id(d.getEc_id());
                        long res = DataManager.getInstance().insertContact(contact);
                        if (res > 0) code = 0;
                    }
                }
                return code;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer i) throws Exception {
                dismissLoading2();
                if (i == 0) {
                    EmergencyManager.getInstance().addContact(contact);

                    logger.errorIfDebug("isFromEmergencyPage ==" + isFromEmergencyPage);
                    // From the emergency page, sets RESULT_OK for the caller. Otherwise it sets
                    // the refresh flag and opens EmergencyActivity. Both paths then finish.
                    if (isFromEmergencyPage) {
                        getActivity().setResult(Activity.RESULT_OK);
                    } else {
                        EmergencyManager.getInstance().setNeedRefresh(true);
                        Intent intent = new Intent(getContext(), EmergencyActivity.class);
                        startActivity(intent);
                    }
                    getActivity().finish();

                } else {
                    ToastUtils.showToast(getContext(), getString(R.string.request_failure_please_try_later));
                }

            }
        }, new ErrorCallback() {
            @Override
            public void onError(String error) throws Exception {
                dismissLoading2();
                logger.errorIfDebug("addEmergency ==" + error);
                ToastUtils.showToast(getContext(), getString(R.string.request_failure_please_try_later));

            }
        });
    }

    /**
     * Sends the edit on the io scheduler. On server success it writes the local row and swaps the
     * cached list entry, all within the map step, and yields 0 only if the local update returned a
     * positive count.
     */
    private void updateEmergencyContact(EmergencyContactsRequest request, ContactData contact) {
        request.updateContacts().subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposableSos = disposable;
                    }
                }).map(new Function<ApiResponse, Integer>() {
            @Override
            public Integer apply(ApiResponse resp) throws Exception {
                int code = -1;
                if (resp != null && resp.getCode() == 0) {
                    // Gives the new object the original ec_id, so the local update targets the
                    // same stored record.
                    contact.setEc_id(emergencyContact.getEc_id());
                    long res = DataManager.getInstance().updateContact(contact);
                    if (res > 0) {

                        List<ContactData> emergencyContacts = EmergencyManager.getInstance().getContacts();
                        // Removes the old entry by equals and appends the new one, so the edited
                        // contact moves to the end of the cached list.
                        emergencyContacts.remove(emergencyContact);
                        emergencyContacts.add(contact);
                        EmergencyManager.getInstance().setContacts(emergencyContacts);
                        code = 0;
                    }
                }
                return code;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer i) throws Exception {
                dismissLoading2();
                if (i == 0) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(getContext(), getString(R.string.request_failure_please_try_later));
                }

            }
        }, new ErrorCallback() {
            @Override
            public void onError(String error) throws Exception {
                dismissLoading2();
                logger.errorIfDebug("addEmergency ==" + error);
                ToastUtils.showToast(getContext(), getString(R.string.request_failure_please_try_later));

            }
        });
    }

    /**
     * Creates the manager once and reuses it for later submits.
     */
    private void initService() {
        if (emergencyContactsManager == null) {
            emergencyContactsManager = new EmergencyContactsManager(ApiClient.getInstance());
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a request runs. Only dismissLoading2
     * closes it.
     */
    private void showLoading() {
        loadingDialog3 = LoadingDialog.newInstance(null);
        loadingDialog3.setCancelable(false);
        loadingDialog3.show(getFragmentManager(), "LoadingDialogFragment");
    }

}
