/*
 * Keeps emergency-contact and SOS-statement state in a lazily created singleton. Contacts live
 * only in memory, filled through addContact and setContacts, and getContacts hands out copies. The
 * SOS statement is fetched once and cached, while a boolean preference, true by default, marks it
 * as still to be shown. showSosStatement clears that flag the first time it opens the dialog, and
 * notifySetupEmergency broadcasts over RxBus whether contacts are set.
 */
package app.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.ContactData;
import com.zaltarix.http.other.model.SosStatementContent;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.EmergencyEvent;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.prefs.PrefsHelper;
import response.ApiResponse;
import app.http.api.RestApi;
import io.reactivex.schedulers.Schedulers;
import app.service.request.SosStatementRequest;
import app.util3.AppInfoUtils;
import app.util3.DialogUtils;
import app.util3.LocaleUtils;
import app.util3.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class EmergencyManager {
    private List<ContactData> contacts;
    private TagLogger logger = new TagLogger("EmergencyManager");
    private static EmergencyManager instance;
    private SosStatementContent statement;
    private boolean needRefresh;

    private EmergencyManager() {
    }

    public static EmergencyManager getInstance() {
        if (instance == null) {
            instance = new EmergencyManager();
        }
        return instance;
    }

    public void addContact(ContactData item) {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        contacts.add(item);
    }

    /**
     * Empties and drops the list; the next addContact or setContacts creates a new one.
     */
    public void clearContacts() {
        List<ContactData> list = contacts;
        if (list != null) {
            list.clear();
        }
        contacts = null;
    }

    public void hideSosStatementDirectly() {
        PrefsHelper.putBooleanPref(SkiApplication.instance, "sos_statement", Boolean.FALSE);
    }

    /**
     * Does nothing once a statement is cached. The response is handled on the main thread; only a
     * successful response with data is stored, and errors are ignored, so a later call can try
     * again.
     */
    public void requestSosStatement() {
        if (statement != null) return;
        RestApi api = new RestApi(ApiClient.getClient());
        SosStatementRequest sosStatementRequest;
        try {
            // If the app version cannot be read, no request is made.
            sosStatementRequest = (SosStatementRequest) api.sendSos().setLang(LocaleUtils.getLanguage(SkiApplication.instance))
                    .setVersion(AppInfoUtils.getAppVersion(SkiApplication.instance));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Single.fromObservable(sosStatementRequest.fetchStatement())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse<SosStatementContent>>() {
                    @Override
                    public void accept(ApiResponse<SosStatementContent> apiResponse) {
                        if (apiResponse != null && apiResponse.isSuccess()) {
                            SosStatementContent content = apiResponse.getData();
                            if (content != null) {
                                setSosStatement(content);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }


    /**
     * Returns a new list on each call, empty when no contacts are held, so callers can change it
     * without touching the stored list.
     */
    public List<ContactData> getContacts() {
        List<ContactData> emergencyList = new ArrayList<>();
        if (contacts != null && contacts.size() > 0) {
            emergencyList.addAll(contacts);
        }
        return emergencyList;
    }

    public SosStatementContent getSosStatement() {
        return statement;
    }

    /**
     * Posts EmergencyEvent code 6 with the flag; AccountManager2 passes true when at least one
     * contact was saved.
     */
    public void notifySetupEmergency(boolean res) {
        logger.errorIfDebug("sendNotify ===" + res);
        EmergencyEvent emergencyEvent = new EmergencyEvent();
        emergencyEvent.code = 6;
        emergencyEvent.isSetupEmergency = res;
        RxBus.get().postObj(emergencyEvent);
    }

    /**
     * Replaces the contents in place; list must not be null, since addAll would throw.
     */
    public void setContacts(List<ContactData> list) {
        if (contacts == null) {
            contacts = new ArrayList<>();
        } else {
            contacts.clear();
        }
        contacts.addAll(list);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setSosStatement(SosStatementContent content) {
        statement = content;
    }

    /**
     * True until hideSosStatementDirectly writes false, including when the preference was never
     * set.
     */
    public boolean isSosStatementPending() {
        return PrefsHelper.getBooleanPref(SkiApplication.instance, "sos_statement", Boolean.TRUE);
    }

    /**
     * The flag is cleared before the dialog opens, and only when a statement is cached; with none
     * cached this returns false and the flag stays set for a later call. Android N and later use
     * FROM_HTML_MODE_COMPACT.
     */
    public boolean showSosStatement(Context context) {
        if (getInstance().isSosStatementPending()) {
            SosStatementContent content = getInstance().getSosStatement();
            if (content != null) {
                getInstance().hideSosStatementDirectly();
                Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(content.content, Html.FROM_HTML_MODE_COMPACT);
                } else {
                    spanned = Html.fromHtml(content.content);
                }
                DialogUtils.showMessageDialog(context, spanned, content.title, false);
                return true;
            }
        }
        return false;
    }

}
