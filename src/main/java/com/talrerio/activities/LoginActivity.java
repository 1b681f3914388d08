/*
 * Login screen that decides at startup whether to show the login form, log in automatically, or go
 * straight to the main screen. Login requests run on worker threads, which write the shared fields
 * returnCode, username and pass and then post doUpdateGUI to the UI-thread handler so the result
 * is handled on the main thread. A successful login stores the account in SyncPreferences, resets
 * the sync anchors through clearData when the account changes, and may import contacts before
 * moving on. Server address lists are read from BasePreferences on creation and refreshed in the
 * background when allowed.
 */
package com.talrerio.activities;

import TalreRio.Util.StringUtil;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvatix.common.http.ReturnCode;
import com.telvatix.common.http.task.GetServerListTask;
import com.telvatix.common.http.task.LoginTask;
import com.telvatix.common.http.task.LoginWCTask;
import com.telvatix.common.http.task.RequestUrl;
import com.telvatix.preferences.BasePreferences;
import com.telvatix.preferences.CallLogPreferences;
import com.telvatix.preferences.ContactPreferences;
import com.telvatix.preferences.PhotoPreferences;
import com.telvatix.preferences.SmsPreferences;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.sms.SmsConsts;
import com.telvatix.util.FezoDbHelper;
import com.lanneren.task.hbtd.LoginHbtdTask;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener,
        TextWatcher {
    // hbtd
    private int returnCode;
    private String username;
    /**
     * Password as sent to the server and saved to SyncPreferences: the hex digest for short input,
     * otherwise the input unchanged, or the value returned by the token login.
     */
    private String pass;
    private RelativeLayout forgetPasswordLayout;
    private EditText usrname;
    private EditText passwd;

    // flag for check change user
    public static boolean isChangeAccount = false;
    /**
     * One progress dialog shared by every login path and by updateProgress; onDestroy dismisses it
     * if it is still showing.
     */
    private ProgressDialog dialog;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, which is the main thread; posts from worker threads therefore run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private boolean isUnsetPassword;
    private CheckBox passwordCheck;
    private CheckBox autoLoginCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        /** load base data */
        BasePreferences.load(getApplicationContext());
        // Stored server lists are applied to RequestUrl only when at least one HTTP server is
        // known, so an empty list leaves RequestUrl's current values in place.
        List<String> httpServer = BasePreferences.getHttpServer();
        if (httpServer.size() > 0) {
            RequestUrl.setHttpServer(httpServer);
            RequestUrl.setSyncServer(BasePreferences.getSyncServer());
        }
        // The refresh runs on its own thread and only writes BasePreferences, so any new lists are
        // not applied during this onCreate.
        if (BasePreferences.canRefreshIpList()) {
            getServerList();
        }

        Intent intent = this.getIntent();
        String action = intent.getAction();
        // A launch with ACTION_MAIN skips the login form entirely and opens the main screen,
        // importing contacts first if that has not yet been done.
        if (action != null && action.equals(Intent.ACTION_MAIN)) {
            if (!SyncPreferences.getImportContact()) {
                handler.post(updateProgress);
                new DumpContacts(this).dump();
            }
            toMainActivity();
            finish();
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String code = bundle.getString("successKey");
                // The caller signals a finished operation with the extra "successKey" set to "0";
                // any other value, or none, shows no toast.
                if ("0".equals(code)) {
                    Toast.makeText(this, R.string.operate_success,
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Automatic login runs only on a plain launch without extras, when no account change
            // is flagged, auto-login is enabled and a username is stored; the form below is still
            // built so it is ready if the login fails.
            if (bundle == null && !isChangeAccount
                    && SyncPreferences.getIsAutoLogin()
                    && !TextUtils.isEmpty(SyncPreferences.getUsername())) {
                dialog = ProgressDialog.show(LoginActivity.this,
                        getString(R.string.login_btn_text),
                        getString(R.string.waitfor), true);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the stored password as is, which is the already processed value
                        // saved by an earlier successful login.
                        LoginTask task = new LoginTask(SyncPreferences.getUsername(),
                                SyncPreferences.getPassword(),
                                getApplicationContext());
                        returnCode = task.execute();
                        if (returnCode == ReturnCode.success) {
                            username = SyncPreferences.getUsername();
                        }
                        // Posting instead of touching views here keeps dialog and activity changes
                        // on the main thread.
                        handler.post(doUpdateGUI);
                    }
                });
                thread.start();
            }
            setContentView(R.layout.login);

            passwordCheck = (CheckBox) findViewById(R.id.choose_password);
            autoLoginCheck = (CheckBox) findViewById(R.id.choose_auto);
            // hbtd
            usrname = (EditText) findViewById(R.id.id_login_user_edit);
            passwd = (EditText) findViewById(R.id.id_login_pwd_edit);
            forgetPasswordLayout = (RelativeLayout) findViewById(R.id.layout_forgetpwd);

            ImageView sp = (ImageView) findViewById(R.id.splash_iv);
            RelativeLayout loginGrp = (RelativeLayout) findViewById(R.id.login_grp);
            sp.setVisibility(View.GONE);
            loginGrp.setVisibility(View.VISIBLE);

            // Cancel the notification.
            NotificationManager notifyMgr = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
            notifyMgr.cancel(2);

            usrname.addTextChangedListener(this);
            Button loginbtn = (Button) findViewById(R.id.id_gologin_btn);
            Button registerbtn = (Button) findViewById(R.id.id_goregister_btn);

            loginbtn.setOnClickListener(this);
            registerbtn.setOnClickListener(this);

            passwordCheck.setOnClickListener(this);
            autoLoginCheck.setOnClickListener(this);
            forgetPasswordLayout.setOnClickListener(this);

            // The stored account is filled in, and the password only when "remember password" is
            // on and a non-empty password is stored; otherwise the field is cleared.
            String acc = SyncPreferences.getUsername();
            usrname.setText(acc);
            if (SyncPreferences.getIsRemPwd()) {
                if (SyncPreferences.getPassword() != null
                        && SyncPreferences.getPassword().length() > 0) {
                    passwd.setText(SyncPreferences.getPassword());
                } else {
                    passwd.setText("");
                }
            } else {
                passwd.setText("");
            }

            if (SyncPreferences.getIsAutoLogin()) {
                autoLoginCheck.setChecked(true);
            } else {
                autoLoginCheck.setChecked(false);
            }

            if (SyncPreferences.getIsRemPwd()) {
                passwordCheck.setChecked(true);
            } else {
                passwordCheck.setChecked(false);
            }
            // A "tokenid" extra starts a token login straight away, in parallel with any automatic
            // login started above.
            if (bundle != null) {
                String tokenid = bundle.getString("tokenid");
                if (tokenid != null) {
                    goLoginFromWxcs(tokenid, null, null);
                }
            }
            // Initial visibility of the clear button depends only on whether the field has text;
            // the watcher and focus listener below also require focus.
            clearPwdBtn = (ImageButton) findViewById(R.id.login_pwd_clear_btn);
            if (!TextUtils.isEmpty(passwd.getText())) {
                clearPwdBtn.setVisibility(View.VISIBLE);
            } else {
                clearPwdBtn.setVisibility(View.GONE);
            }
            clearPwdBtn.setOnClickListener(this);
            passwd.addTextChangedListener(pwdWatcher);
            // Hides the clear button whenever the password field loses focus or is empty, so it is
            // shown only while the user is editing a non-empty password.
            passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus || passwd.getText().length() <= 0) {
                        clearPwdBtn.setVisibility(View.GONE);
                    } else {
                        clearPwdBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Single click handler for the buttons, the two check boxes and the forgot-password row,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_pwd_clear_btn:
            passwd.setText(null);
            break;
        case R.id.id_gologin_btn:
            // Preferences are reloaded before reading the fields so the login thread compares
            // against the latest stored account.
            SyncPreferences.load(this);
            String account = usrname.getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, R.string.login_account_rule,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String pwd = passwd.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, R.string.login_pwd_rule,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            goLogin(account, pwd);
            break;
        case R.id.id_goregister_btn:
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            finish();
            break;
        case R.id.choose_password:
            // The check box state has already toggled when the click arrives, so isChecked
            // reflects the new choice that is saved.
            if (this.passwordCheck.isChecked()) {
                SyncPreferences.setIsRemPwd(true);
            } else {
                SyncPreferences.setIsRemPwd(false);
            }
            SyncPreferences.save();
            break;
        case R.id.choose_auto:
            if (this.autoLoginCheck.isChecked()) {
                // Auto-login reads the stored password, so turning it on also forces "remember
                // password" on; turning it off leaves that setting unchanged.
                passwordCheck.setChecked(true);
                SyncPreferences.setIsRemPwd(true);
                SyncPreferences.setIsAutoLogin(true);
            } else {
                SyncPreferences.setIsAutoLogin(false);
            }
            SyncPreferences.save();
            break;
        case R.id.layout_forgetpwd:
            Intent intent = new Intent(LoginActivity.this,
                    FindbackpwdActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Resets last and next anchors to 0 for contacts, call logs, SMS and photos, then saves
     * BasePreferences; the login paths call it when the account that logs in differs from the
     * stored one.
     */
    public static void clearData(Context context) {
        ContactPreferences.setLastAnchor(0);
        ContactPreferences.setNextAnchor(0);
        CallLogPreferences.setLastAnchor(0);
        CallLogPreferences.setNextAnchor(0);
        SmsPreferences.setLastAnchor(0);
        SmsPreferences.setNextAnchor(0);
        PhotoPreferences.setLastAnchor(0);
        PhotoPreferences.setNextAnchor(0);
        BasePreferences.save();
    }

    /**
     * Runs the login on a worker thread while a non-cancelable progress dialog is shown; on
     * success it saves the account, prepares the database helper and may import contacts before
     * doUpdateGUI moves to the main screen.
     */
    private void goLogin(final String account, final String password) {
        dialog = ProgressDialog.show(LoginActivity.this,
                getString(R.string.login_btn_text),
                getString(R.string.waitfor), true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Input under 18 characters is hashed with getHbtdPass; longer input is sent
                // unchanged. A saved 32-character digest that the remembered-password field fills
                // back in therefore is not hashed a second time.
                if (password != null && password.length() < 18) {
                    pass = getHbtdPass(password);
                } else {
                    pass = password;
                }
                LoginHbtdTask task = new LoginHbtdTask(account, pass,
                        getApplicationContext());
                task.addCheckSync();
                returnCode = task.execute();
                if (returnCode == ReturnCode.success) {
                    username = task.getUsername();
                    isChangeAccount = false;
                    // The account name comes from the task's reply rather than the typed text, and
                    // is compared with the stored one ignoring case, so "Abc" after "abc" keeps
                    // the sync anchors.
                    String oldAccount = SyncPreferences.getUsername();
                    if (!oldAccount.equalsIgnoreCase(username)) {
                        clearData(getApplicationContext());
                    }
                    SyncPreferences.setUsername(username);
                    SyncPreferences.setPassword(pass);
                    SyncPreferences.setIfHasLogin(true);
                    SyncPreferences.save();
                    FezoDbHelper.getInst(getApplicationContext());
                    if (!SyncPreferences.getImportContact()) {
                        handler.post(updateProgress);
                        new DumpContacts(LoginActivity.this).dump();
                    }
                }

                // Posted on both success and failure so the dialog is always dismissed and the
                // result is always reported.
                handler.post(doUpdateGUI);
            }
        });
        thread.start();
    }

    /**
     * Token-based login variant: a non-null tokenid selects the token constructor, otherwise
     * account and password are used; on success the username and password saved are those returned
     * by the task, not the arguments.
     */
    private void goLoginFromWxcs(final String tokenid, final String account,
            final String password) {
        dialog = ProgressDialog.show(LoginActivity.this,
                getString(R.string.login_btn_text),
                getString(R.string.waitfor), true);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LoginWCTask task = null;
                if (tokenid != null) {
                    task = new LoginWCTask(tokenid, getApplicationContext());
                } else {
                    task = new LoginWCTask(account, password,
                            getApplicationContext());
                }
                returnCode = task.execute();
                if (returnCode == ReturnCode.success) {
                    username = task.getUsername();
                    // Stored so later automatic logins reuse this password through
                    // SyncPreferences.
                    pass = task.getPassword();
                    isUnsetPassword = task.isUnsetPass();
                    isChangeAccount = false;
                    String oldAccount = SyncPreferences.getUsername();
                    if (!oldAccount.equalsIgnoreCase(username)) {
                        clearData(getApplicationContext());
                    }
                    SyncPreferences.setUsername(username);
                    SyncPreferences.setPassword(pass);
                    SyncPreferences.setIfHasLogin(true);
                    SyncPreferences.save();
                    FezoDbHelper.getInst(getApplicationContext());
                    if (!SyncPreferences.getImportContact()) {
                        handler.post(updateProgress);
                        new DumpContacts(LoginActivity.this).dump();
                    }
                }

                handler.post(doUpdateGUI);
            }
        });
        thread.start();
    }

    /**
     * Fetches HTTP, push and sync server lists on a background thread and stores them with a new
     * refresh time; failures are ignored and the stored lists stay as they were.
     */
    private void getServerList() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetServerListTask task = new GetServerListTask(
                        getApplicationContext());
                int retCode = task.execute();
                if (retCode == ReturnCode.success) {
                    // Preferences are reloaded before the setters so the save writes the new lists
                    // on top of current values rather than a copy loaded earlier.
                    BasePreferences.load(getApplicationContext());
                    BasePreferences.setHttpServer(task.httpList);
                    BasePreferences.setPushServer(task.pushList);
                    BasePreferences.setSyncServer(task.syncList);
                    BasePreferences.setRefresh_ip_time();
                    BasePreferences.save();
                }
            }
        });
        thread.start();
    }

    /**
     * Shows the contact-import progress, reusing the login dialog when one exists so only one
     * dialog is on screen; it is posted from the login thread just before the contact dump starts.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (dialog == null) {
                dialog = new ProgressDialog(LoginActivity.this);
            }
            dialog.setTitle(R.string.importcontact);
            dialog.setMessage(getString(R.string.waitfor));
            dialog.show();
        }
    };

    /**
     * Runs on the main thread after a login attempt: success opens the main screen and closes this
     * one; a network error still opens it when an earlier login succeeded, and shows a toast in
     * both cases; a bad username or password only shows a toast.
     */
    private Runnable doUpdateGUI = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
            switch (returnCode) {
            case ReturnCode.success:
                toMainActivity();
                finish();
                break;
            case ReturnCode.network_error:
                // Lets a user who has logged in before reach the main screen while offline.
                boolean ifHasLogin = SyncPreferences.getIfHasLogin();
                if (ifHasLogin) {
                    toMainActivity();
                    finish();
                }
                Toast.makeText(LoginActivity.this, R.string.login_resp_toast2,
                        Toast.LENGTH_SHORT).show();
                break;
            case ReturnCode.username_pass_error:
                Toast.makeText(LoginActivity.this, R.string.loginerror,
                        Toast.LENGTH_SHORT).show();
            default:
                break;
            }
        }
    };

    private Runnable updateNotice = new Runnable() {
        @Override
        public void run() {
            dialog.setTitle("\u4eceSIM\u5361\u5bfc\u5165\u5230\u7cfb\u7edf\u8054\u7cfb");
            dialog.setMessage(getString(R.string.waitfor));
            dialog.show();
        }
    };

    private void toMainActivity() {
        Intent i = new Intent(LoginActivity.this, TalreRioActivity.class);
        startActivity(i);
    }


    /**
     * Dismissing here keeps a still-showing progress dialog from outliving its window when the
     * activity is destroyed during a login.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Watcher for the password field that keeps the clear button in step with the text, showing it
     * only while the field is focused and non-empty.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        public void afterTextChanged(Editable s) {
            if (passwd.isFocused()) {
                if (s.length() > 0) {
                    clearPwdBtn.setVisibility(View.VISIBLE);
                } else {
                    clearPwdBtn.setVisibility(View.GONE);
                }
            } else {
                clearPwdBtn.setVisibility(View.GONE);
            }
        }
    };

    private ImageButton clearPwdBtn;

    // Only digits, latin letters and '@' are accepted in the account field
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        int len = str.length();
        if (len > 0) {
            // Only the final character is checked, which matches typing one character at a time.
            // For "ab#" the '#' is deleted; that delete calls this method again, which then sees
            // 'b' and stops.
            char b = str.charAt(len - 1);
            if ((b < '0' || b > '9') && (b < 'a' || b > 'z')
                    && (b < 'A' || b > 'Z') && b != '@') {
                int selectionStart = (len - 1 < 0) ? 0 : len - 1;
                int selectionEnd = len;
                // Editing the Editable here triggers afterTextChanged again on the shortened text,
                // as described above.
                s.delete(selectionStart, selectionEnd);
                Toast.makeText(LoginActivity.this, R.string.digitcharfilterStr,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void dumpSimContacts() {
        Uri uri = Uri.parse("content://icc/adn");
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Cursor cursor = getContentResolver()
                .query(uri, null, null, null, null);
        int namePosition = cursor.getColumnIndex("name");
        int numberPosition = cursor.getColumnIndex("number");
        while (cursor.moveToNext()) {
            String name = cursor.getString(namePosition);
            String number = cursor.getString(numberPosition);

            if (!StringUtil.isNullOrEmpty(number)) {
                number = PhoneNumberUtils.stripSeparators(number);
                String selection = "PHONE_NUMBERS_EQUAL(" + Phone.NUMBER + ",?)";

                selection += " AND " + Data.MIMETYPE + "='"
                        + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";

                selection += " AND " + Data.RAW_CONTACT_ID + " IN "
                        + "(SELECT raw_contact_id "
                        + " FROM phone_lookup"
                        + " WHERE normalized_number GLOB('+*'))";

                selection = selection.replace("+",
                        PhoneNumberUtils.toCallerIDMinMatch(number));

                Cursor c = getContentResolver().query(
                        CommonDataKinds.Phone.CONTENT_URI,
                        SmsConsts.CALLER_ID_PROJECTION, selection,
                        new String[] { number }, null);
                if (!c.moveToFirst()) { // 如果该号码不在联系人内
                    c.close();

                    int rawContactInsertIndex = operationList.size();
                    operationList
                            .add(ContentProviderOperation
                                    .newInsert(RawContacts.CONTENT_URI)
                                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                                    .withValue(RawContacts.ACCOUNT_NAME, null)
                                    .withValue(
                                            RawContacts.AGGREGATION_MODE,
                                            RawContacts.AGGREGATION_MODE_DISABLED)
                                    .withYieldAllowed(true).build());

                    operationList
                            .add(ContentProviderOperation
                                    .newInsert(Data.CONTENT_URI)
                                    .withValueBackReference(
                                            StructuredName.RAW_CONTACT_ID,
                                            rawContactInsertIndex)
                                    .withValue(
                                            Data.MIMETYPE,
                                            StructuredName.CONTENT_ITEM_TYPE)
                                    .withValue(StructuredName.DISPLAY_NAME,
                                            name).withYieldAllowed(true)
                                    .build());

                    operationList
                            .add(ContentProviderOperation
                                    .newInsert(Data.CONTENT_URI)
                                    .withValueBackReference(
                                            Phone.RAW_CONTACT_ID,
                                            rawContactInsertIndex)
                                    .withValue(Data.MIMETYPE,
                                            Phone.CONTENT_ITEM_TYPE)
                                    .withValue(Phone.NUMBER, number)
                                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                                    .withYieldAllowed(true).build());

                } else {
                    c.close();
                }
            }
        }
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                    operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the MD5 digest of the UTF-8 bytes of pwd as lowercase hexadecimal, 32 characters for
     * the 16-byte digest; if digesting throws, the exception is printed and whatever was built so
     * far, possibly "", is returned.
     */
    public static String getHbtdPass(String pwd) {
        String pws = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(pwd.getBytes("UTF-8"));
            byte mybyte[] = messageDigest.digest();
            for (int i = 0; i < mybyte.length; i++) {
                // Setting the upper bits forces exactly eight hex digits, so the last two are the
                // byte with a leading zero kept: byte 0x0A gives "ffffff0a", and substring(6)
                // keeps "0a".
                pws += Integer.toHexString((mybyte[i] & 0xFF) | 0xFFFFFF00)
                        .substring(6);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pws;
    }
}
