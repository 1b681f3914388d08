/*
 * Shows the app's own contact table as an alphabetically sorted list, with a letter strip for
 * jumping, a floating letter tip, and a long-press menu for messaging, dialing, editing and
 * deleting a contact. onCreate builds the list over a cursor from createautoCursor, adds the tip
 * to the window and registers a receiver that requeries that cursor; onDestroy undoes all three.
 * The visible flag is shared by the scroll, touch and hide paths: scrolling or touching the strip
 * sets it, onScroll then writes the current section letter to the tip, and a delayed runnable
 * hides the tip and clears the flag one second after the last update.
 */
package com.talrerio.activities;

import TalreRio.Util.StringUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.preferences.SyncPreferences;
import com.telvatix.searchinterface.SearchContactActivity;
import com.telvatix.util.FezoDbHelper;

@SuppressWarnings("deprecation")
public class TabpageContact extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener {
    /**
     * Broadcast action that makes ContactRefreshBR requery the list cursor, so a sender can
     * refresh this screen.
     */
    public static final String ACTION_CONTACT_REFRESH = "com.telvatix.contactrefresh";
    /**
     * Context menu item ids; only the delete id is handled in onContextItemSelected, the others
     * carry their own intents.
     */
    public static final int MENU_ITEM_VIEW_CONTACT = 1;
    public static final int MENU_ITEM_SEND_SMS = 2;
    public static final int MENU_ITEM_EDIT = 3;
    public static final int MENU_ITEM_DELETE = 4;
    public static final int MENU_ITEM_INVITE = 5;
    public static final int MENU_ITEM_SEND_MSG = 6;

    private ListView mListView;
    /**
     * Cursor over the contact table, owned by this activity and closed in onDestroy; the adapter
     * and the context menu both read rows from it.
     */
    private Cursor mCursor;
    private ContactListAdapter contAdapter;
    /**
     * True while the tip should follow scrolling; only disapearRunnable clears it.
     */
    private boolean visible = false;
    /**
     * Letter tip added straight to the window manager, so it has to be removed explicitly before
     * the activity is destroyed.
     */
    private TextView overlay;
    private LinearLayout zimu_ll;
    private Handler handler;
    private ContactRefreshBR contactRefreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_cont);
        handler=new Handler();

        overlay = (TextView) getLayoutInflater().inflate(R.layout.overlay, null);
        // Not focusable and not touchable, so the tip floats over the list without taking any
        // input.
        getWindowManager().addView(overlay, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
        initListview();

        zimu_ll = (LinearLayout)findViewById(R.id.zimulist);
        zimu_ll.setOnTouchListener(this);
        zimu_ll.setLongClickable(true);

		/*搜索按钮的事件响应*/
        Button srch_btn=(Button)findViewById(R.id.friend_srch_btn);
        srch_btn.setOnClickListener(this);

        TextView addcontact_text=(TextView)findViewById(R.id.friend_title_text);
        addcontact_text.setOnClickListener(this);

        contactRefreshReceiver = new ContactRefreshBR();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(contactRefreshReceiver, new IntentFilter(ACTION_CONTACT_REFRESH));

    }

    private void initListview() {
        mListView = (ListView) findViewById(R.id.friend_listview);
        mListView.setItemsCanFocus(true);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mListView.setOnCreateContextMenuListener(mLongClickMenu);
        // The list starts unfiltered.
        mCursor = createautoCursor(this,null);
        contAdapter = new ContactListAdapter(this,mCursor);
        mListView.setAdapter(contAdapter);
        mListView.setSaveEnabled(false);
        mListView.setOnScrollListener(this);
    }

    /**
     * 获取cursor
     * @param filter 过滤信息
     * @return Cursor
     */
    public static Cursor createautoCursor(Context c, String filter) {
        // With no filter the selection stays null and every row of the table is returned, grouped
        // by _id and ordered by namepy.
        String selection=null;
        String[] selectionArgs=null;
        if(!StringUtil.isNullOrEmpty(filter)){
            selection="(phonenumber LIKE ? or T9 LIKE ?)";
            // Example: for filter "23" the number pattern is "%23%"; with the full-name preference
            // on, T9 must contain "23" followed later by a space, otherwise T9 must contain a
            // space directly before "23".
            if(SyncPreferences.getFullnameFilter())
                selectionArgs=new String[]{"%"+filter+"%", "%"+filter+"% %"};
            else
                selectionArgs=new String[]{"%"+filter+"%", "% "+filter+"%"};
        }
        // The returned cursor belongs to the caller, which has to close it.
        SQLiteDatabase db=FezoDbHelper.getInst(c);
        return db.query("contact", null, selection, selectionArgs, "_id", null, "namepy asc");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case MENU_ITEM_DELETE:
                SQLiteDatabase db=FezoDbHelper.getInst(this);
                // The local row is removed first and the cursor requeried so the list updates,
                // then the matching raw contacts in the system provider are deleted.
                db.delete("contact", "_id="+menuInfo.id,null);
                mCursor.requery();
                String selection=null;
                // On models whose name starts with "OM" the list id is used as the raw contact id
                // itself; on others every raw contact linked to that contact id is deleted.
                if(Build.MODEL.startsWith("OM")){
                    selection="_id="+menuInfo.id;
                }else{
                    selection="contact_id="+menuInfo.id;
                }
                getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, selection, null);
                break;

            // Other items carry an intent set when the menu was built; an item without one falls
            // back to the default handling.
            default:
                // an item's intent is started from this activity, as the menu's own context is not one
                if (item.getIntent() != null)
                    startActivity(item.getIntent());
                else
                    ret = super.onContextItemSelected(item);
                break;
        }
        return ret;
    }

    View.OnCreateContextMenuListener mLongClickMenu = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo mInfo;
            try {
                // If the menu info is not an adapter entry, the method returns before any item is
                // added.
                mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                return;
            }
            int position = mInfo.position;
            if (position >= 0) {
                // The cursor must be moved to the pressed row before its columns are read; column
                // 2 serves as the phone number and column 1 as the header title.
                mCursor.moveToPosition(position);
                long id = mInfo.id;
                String address = mCursor.getString(2);
                // A negative value in column 6 gives a short menu with only an SMS item, titled
                // with the number.
                if (mCursor.getInt(6) < 0) {
                    menu.setHeaderTitle(address);
                    Intent sendSmsIntent = new Intent(Intent.ACTION_SENDTO, Uri
                            .parse("smsto:" + address));
                    menu.add(0, MENU_ITEM_SEND_SMS, 0,
                            R.string.menu_sendTextMessage).setIntent(
                            sendSmsIntent);
                } else {
                    Uri uri = null;
                    Uri rawUri = null;
                    // Example: for list id 42 on an "OM" model both the view and edit URIs are
                    // People/42; elsewhere the view URI is Contacts/42 and the edit URI uses the
                    // first raw contact whose contact_id is 42.
                    if (Build.MODEL.startsWith("OM")) {
                        uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
                        rawUri = uri;
                    } else {
                        uri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, id);
                        Cursor rawCur = null;
                        long _id=-1;
                        try {
                            rawCur = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                                new String[]{"_id"},"contact_id="+id, null,null );
                            if (rawCur!=null&&rawCur.moveToFirst()) {
                                _id=rawCur.getLong(0);
                            }
                        } finally {
                            if(rawCur!=null)
                                rawCur.close();
                        }
                        // If no raw contact was found, _id is still -1 and the edit URI ends in
                        // -1.
                        rawUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, _id);
                    }
                    menu.setHeaderTitle(mCursor.getString(1));
                    Intent viewContactIntent = new Intent(Intent.ACTION_VIEW, uri);
                    menu.add(0, MENU_ITEM_VIEW_CONTACT, 0,
                            R.string.menu_viewContact).setIntent(
                            viewContactIntent);
                    Intent sendSmsIntent = new Intent(Intent.ACTION_SENDTO, Uri
                            .parse("smsto:" + mCursor.getString(2)));
                    menu.add(0, MENU_ITEM_SEND_SMS, 0,
                            R.string.menu_sendTextMessage).setIntent(
                            sendSmsIntent);

                    Uri callUri = null;
                    // The dial item, which has item id 0, is added only when the number column is
                    // not null.
                    if (address != null) {
                        callUri = Uri.fromParts("tel", address, null);
                    }

                    if (callUri != null) {
                        Intent it = new Intent(Intent.ACTION_DIAL, callUri);
                        menu.add(0, 0, 0,
                                R.string.recentCalls_editNumberBeforeCall)
                                .setIntent(it);
                    }
                    Intent editContactIntent = new Intent(Intent.ACTION_EDIT, rawUri);
                    menu.add(0, MENU_ITEM_EDIT, 0, R.string.menu_editContact)
                            .setIntent(editContactIntent);

                    // Delete has no intent, so selecting it reaches the MENU_ITEM_DELETE case in
                    // onContextItemSelected.
                    menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_deleteContact);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Without stored user info, any click opens the login screen instead of the search or
        // add-contact action.
        if(SyncPreferences.usrinfoIsEmpty()){
            startActivity(new Intent(this,LoginActivity.class));
        }else{
            switch (v.getId()) {
                case R.id.friend_srch_btn:
                    Intent search = new Intent(this, SearchContactActivity.class);
                    startActivity(search);
                    break;
                case R.id.friend_title_text:
                    Intent i;
                    // The insert target follows the same model check as the context menu: the
                    // older People URI for "OM" models, ContactsContract otherwise.
                    if(Build.MODEL.startsWith("OM")){
                        i = new Intent(Intent.ACTION_INSERT,Contacts.People.CONTENT_URI);
                    }else{
                        i = new Intent(Intent.ACTION_INSERT,ContactsContract.Contacts.CONTENT_URI);
                    }
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle scroll state turns the tip on; only the hide runnable turns it off again.
        if(scrollState!=SCROLL_STATE_IDLE)
            visible=true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if(contAdapter!=null&&visible){
            Object[] secs=contAdapter.getSections();
            // Maps the top visible row to its section, e.g. if the first visible row belongs to
            // section 3, the tip shows entry 3 of getSections.
            int secposition=contAdapter.getSectionForPosition(firstVisibleItem);
            String letter=(String)secs[secposition];
            overlay.setText(letter);
            // Each call restarts the one-second hide timer, so the tip stays up while scrolling
            // goes on.
            disapearOverTip();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(contactRefreshReceiver);
        if(mCursor!=null){
            mCursor.close();
        }
        // removeViewImmediate detaches the tip at once, before the window goes away.
        getWindowManager().removeViewImmediate(overlay);
        super.onDestroy();
    }

    /**
     * 退出判定
     */
    boolean isFirstPressBack = true;

    /**
     * The first back press only shows a toast and clears isFirstPressBack; nothing sets it back to
     * true, so every later back press finishes the activity. The search key opens the search
     * screen, and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // back，finish()自画面
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isFirstPressBack)
            {
                isFirstPressBack = false;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            else
            {
                super.finish();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            Intent search = new Intent(this, SearchContactActivity.class);
            startActivity(search);
        }
        else
        {
            // 菜单键等
            result = super.onKeyDown(keyCode, event);
        }
		return result;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Setting the flag first lets onScroll calls after the jump update the tip letter.
        if(!visible) visible=true;
        scrollToTouchedLetter(event);
        // Returning true consumes the whole gesture, so each move event keeps repositioning the
        // list.
        return true;
    }

    /**
     * 显示的字母信息,1s后隐藏.
     */
    private Runnable disapearRunnable=new Runnable(){
        @Override
        public void run() {
            // Hides the tip and clears the flag, so later list scrolls no longer change the letter
            // until scrolling or touching starts again.
            overlay.setVisibility(View.INVISIBLE);
            visible = false;
        }

    };

    private void disapearOverTip(){
        overlay.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting keeps a single timer, so the tip disappears one
        // second after the last update rather than the first.
        handler.removeCallbacks(disapearRunnable);
        handler.postDelayed(disapearRunnable, 1000);
    }

    public void scrollToTouchedLetter(MotionEvent event) {
        // The strip is split into 28 equal bands, one per section index.
        int letterNum=28;
        int height=zimu_ll.getHeight();
        // Example: with a 560 px strip and a touch at y=100, 100*28/560 gives band 5; touches
        // above or below the strip give values outside 0..27, which are clamped.
        int which=(int)(event.getY()*letterNum/height);
        if(which<0){
            which=0;
        }else if(which>letterNum-1){
            which=letterNum-1;
        }
        // Jumps the list so the first row of that section sits at the top.
        final int pos=contAdapter.getPositionForSection(which);
        mListView.setSelectionFromTop(pos, 0);
        disapearOverTip();
    }

    public class ContactRefreshBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requerying reloads rows into the same cursor the adapter already holds, so no new
            // cursor or adapter is needed.
            mCursor.requery();
        }
    }
}
