/*
 * Shows and manages the current user's emergency contacts in a list. onViewReady creates the
 * adapter around a shared contacts list, starts a HandlerThread and loads contacts from the local
 * database on it, then posts the UI switch back through the showLoading handler. A long press asks
 * for confirmation and, if the network is up, sends a delete request with RxJava on the io
 * scheduler; the local row is removed inside map, and the list, EmergencyManager and the empty
 * state are updated on the main thread. Adds and edits open EmergencyActivity with request code
 * 200, and onActivityResult rebuilds the list from EmergencyManager. onDestroy cancels the
 * request, clears both handlers and stops the worker thread.
 */
package app.emergency;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.EmergencyManager;
import app.account.UserProfileManager;
import app.base.BaseFragment;
import callback.ErrorCallback;
import app.dao.DataManager;
import app.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;
import response.ApiResponse;
import api.ApiClient;
import app.recycler2.ContactAdapter;
import app.sos.EmergencyContactsManager;
import app.sos2.EmergencyContactsRequest;
import app.util3.AppInfoUtils;
import app.util3.LocaleUtils;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import com.zaltarix.R;
import com.zaltarix.data.ContactData;
import com.zaltarix.ui.emergency.EmergencyActivity;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactFragment extends BaseFragment implements ContactAdapter.OnContactClickListener {
    private TextView addButton;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TagLogger logger = new TagLogger("EmergencyFragment");
    /**
     * Backing list shared by reference with contactAdapter and handed to
     * EmergencyManager.setContacts. It is cleared and refilled in place so the adapter keeps
     * seeing the same object.
     */
    private List<ContactData> contacts;
    private ContactAdapter contactAdapter;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the fragment. It
     * posts list updates from the worker thread back to the UI and is set to null in onDestroy.
     */
    private Handler showLoading = new Handler();
    private EmergencyContactsManager emergencyApi;
    /**
     * Holds the in-flight delete subscription so disposeRequest can cancel it.
     */
    private Disposable requestDisposable;
    /**
     * Handler and thread for database reads, created in startWorkerThread and torn down in
     * onDestroy.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;
    private LoadingDialog loadingDialog2;

    /**
     * Disposes only a live subscription and then drops the reference. It runs on both success and
     * error, so a finished request is not kept.
     */
    private void disposeRequest() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
    }

    /**
     * Shows the loading dialog before anything else, so every exit path must call dismissLoading.
     * Request parameters come from the profile token, the app version and the current language.
     * The local delete runs in map on the io thread, and its result, 0 for success and -1
     * otherwise, is handled on the main thread.
     */
    private void deleteContact(final ContactData data) {
        showLoadingDialog();
        try {
            final String token = UserProfileManager.getInstance().getNetToken();
            String av = AppInfoUtils.getAppVersion(getContext().getApplicationContext());
            String language = LocaleUtils.getCurrentLanguage(getContext().getApplicationContext());
            ensureEmergencyApi();
            EmergencyContactsRequest request = emergencyApi.getEmergencyContacts();
            request.setEcId(data.getEc_id()).setLanguage(language).setAppVersion(av).setNetToken(token);
            // doOnSubscribe stores the Disposable as soon as the chain subscribes, before the
            // network result arrives.
            request.deleteContacts()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        requestDisposable = disposable;
                    }
                }).map(new Function<ApiResponse, Integer>() {
                @Override
                public Integer apply(ApiResponse response) throws Exception {
                    //更新本地的数据库
                    return handleDeleteResponse(response, data);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer ret) throws Exception {
                    disposeRequest();
                    dismissLoading();
                    // Only a 0 from handleDeleteResponse means the server and local deletes both
                    // succeeded. The in-memory list changes only after that, so a failed delete
                    // leaves it untouched.
                    if (ret == 0) {
                        // 本地更新成功，再从集合中删除
                        contacts.remove(data);
                        EmergencyManager.getInstance().setContacts(contacts);
                        contactAdapter.notifyDataSetChanged();
                        // Removing the last contact switches to the empty view and tells
                        // EmergencyManager that no emergency contact is set up.
                        if (contacts.size() <= 0) {
                            showEmptyState();
                            EmergencyManager.getInstance().notifySetupEmergency(false);
                        }
                        ToastUtils.showToast(getContext(), getString(R.string.set_contact_success));
                    } else {
                        ToastUtils.showToast(getContext(), getString(R.string.net_error_retry));
                    }
                }
            }, new ErrorCallback() {
                @Override
                public void onError(String apiError) throws Exception {
                    disposeRequest();
                    dismissLoading();
                    logger.errorIfDebug("deleteEmergency ==" + apiError);
                    ToastUtils.showToast(getContext(), getString(R.string.net_error_retry));
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            dismissLoading();
            ToastUtils.showToast(getContext(), getString(R.string.net_error_retry));
        }
    }

    /**
     * When the database returns null or an empty list, the current list and views are left as they
     * are. The UI post is skipped once the destroyed flag is set or showLoading has been cleared.
     */
    private void loadContactsFromDb() {
        final String userId = UserProfileManager.getInstance().getUserId();
        // Read from the database on the worker thread, then update the UI on the main handler
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on workerThread, which keeps the database query off the main thread.
                List<ContactData> list = DataManager.getInstance().queryContacts(userId);
                if (list != null && list.size() > 0) {
                    contacts.clear();
                    logger.errorIfDebug("getEmergencyContactFromDb ==" + list.size());
                    contacts.addAll(list);
                    EmergencyManager.getInstance().setContacts(contacts);
                    if (!destroyed && showLoading != null) {
                        showLoading.post(new Runnable() {
                            @Override
                            public void run() {
                                showContactList();
                                contactAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * A null Bundle leaves the fragment without arguments instead of setting null.
     */
    public static EmergencyContactFragment newInstance(final Bundle args) {
        final EmergencyContactFragment newFragment = new EmergencyContactFragment();
        if (args != null) {
            newFragment.setArguments(args);
        }
        return newFragment;
    }

    /**
     * Must run before loadContactsFromDb, which posts to workerHandler.
     */
    private void startWorkerThread() {
        workerThread = new HandlerThread("HandlerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Creates the API wrapper on the first delete and reuses it afterwards.
     */
    private void ensureEmergencyApi() {
        if(emergencyApi == null){
            emergencyApi = new EmergencyContactsManager(ApiClient.getInstance());
        }
    }

    /**
     * Nulls the reference after dismissing, so repeated calls do nothing.
     */
    protected void dismissLoading() {
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    private void onAddClicked(View v) {
        openAddContact();
    }

    /**
     * Returns 0 only when the server code is 0 and at least one local row was deleted. For
     * example, code 0 with 0 rows deleted gives -1, as does a null response.
     */
    private int handleDeleteResponse(ApiResponse response, ContactData data) {
        int ret = -1;
        if (response != null && response.getCode() == 0) {
            int line = DataManager.getInstance().deleteContactById(data.getEc_id());
            ret = (line > 0) ? 0 : -1;
        }
        return ret;
    }

    /**
     * position is turned into a contact only when OK is pressed and after the network check; when
     * offline, nothing is sent.
     */
    private void showDeleteConfirm(final int position) {
        final ConfirmDialog dialog = ConfirmDialog.newInstance(null);
        dialog.setMessage(getString(R.string.confirm_to_delete));

        dialog.setOkColor(R.color.class_text_yellow);
        dialog.setCancelColor(R.color.white_main);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOk() {
                dialog.dismiss();
                if (NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
                    ContactData data = contacts.get(position);
                    deleteContact(data);
                } else {
                    ToastUtils.showToast(getContext(), getString(R.string.network_err_plz_retry));
                }
            }
        });
        dialog.show(getFragmentManager(), "CommAlertDialog");
    }

    private void showContactList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void showLoadingDialog() {
        loadingDialog2 = LoadingDialog.newInstance(null);
        loadingDialog2.setCancelable(true);
        loadingDialog2.show(getFragmentManager(), "LoadingDialogFragment");
    }

    public void openAddContact() {
        // Caps the list at three contacts: with 3 already present it shows a toast and returns
        // without starting EmergencyActivity.
        if (contacts != null && contacts.size() >= 3) {
            ToastUtils.showToast(getContext(), getString(R.string.up_to_3_contacts));
            return;
        }
        Intent intent = new Intent(getContext().getApplicationContext(), EmergencyActivity.class);
        // KEY_ACTION 2 and request code 200 match the values used when editing a contact, so
        // onActivityResult handles both the same way.
        intent.putExtra("KEY_ACTION", 2);
        startActivityForResult(intent, 200);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emergency_person_layout;
    }

    @Override
    public void onContactClick(int pos) {
        // Ignores any position outside the list, such as a stale click index.
        if (pos < 0 || pos >= contacts.size()) {
            return;
        }
        ContactData data = contacts.get(pos);
        Intent intent = new Intent(getContext(), EmergencyActivity.class);
        intent.putExtra("KEY_ACTION", 2);
        intent.putExtra("KEY_EMERGENCY_BEAN", data);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onContactLongClick(int pos) {
        showDeleteConfirm(pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 200 triggers a reload. The list is rebuilt from
        // EmergencyManager's contacts, and the setup flag sent reflects whether any remain.
        if (requestCode == 200 && Activity.RESULT_OK == resultCode) {
            //全部更新一下紧急联系人
            contacts.clear();
            List<ContactData> list = EmergencyManager.getInstance().getContacts();
            if (list != null && list.size() > 0) {
                contacts.addAll(list);
            }
            contactAdapter.notifyDataSetChanged();
            if (contacts.size() <= 0) {
                showEmptyState();
                EmergencyManager.getInstance().notifySetupEmergency(false);
            } else {
                showContactList();
                EmergencyManager.getInstance().notifySetupEmergency(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending delete and drops queued posts on both handlers, so no list update runs
        // after destruction. It then stops the worker looper and clears EmergencyManager's
        // contacts.
        super.onDestroy();
        disposeRequest();
        //清除所有的消息,释放
        showLoading.removeCallbacksAndMessages(null);
        showLoading = null;

        //清除所有的消息,释放
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler = null;

        workerThread.quitSafely();
        workerThread = null;

        EmergencyManager.getInstance().clearContacts();
    }

    @Override
    public void onViewReady() {
        // The list and adapter must exist before startWorkerThread and loadContactsFromDb, which
        // fill this list.
        contacts = new ArrayList<>();
        contactAdapter = new ContactAdapter(getContext(), contacts);
        recyclerView.setAdapter(contactAdapter);
        contactAdapter.setOnContactClickListener(this);
        startWorkerThread();
        loadContactsFromDb();
    }

    @Override
    public void initObserver() {
         // addButton is looked up in initListener, so that call must have run before this one.
         addButton.setOnClickListener(this::onAddClicked);
     }

     @Override
    public void initListener() {
         // Binds the views used by showContactList and showEmptyState and gives the list a
         // vertical LinearLayoutManager.
         recyclerView = findView(R.id.recycler);
         emptyImage = findView(R.id.empty_img);
         emptyText = findView(R.id.empty_txt);
         recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
         addButton = findView(R.id.addBtn);
     }

}
