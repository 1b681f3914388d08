package com.talrerio.activities.mms;

import android.content.Context;
import android.provider.Telephony;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrerio.activities.R;

/**
 * The view of one message in a conversation: its text and time, on the right for a message
 * sent from this phone and on the left for one received.
 */
public class MessageListItem extends LinearLayout {

	private MessageItem mMessageItem;

	public MessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageItem getMessageItem() {
		return mMessageItem;
	}

	public void bind(MessageItem item) {
		mMessageItem = item;
		boolean outgoing = Telephony.Sms.isOutgoingFolder(item.mBoxId);
		TextView text = (TextView) findViewById(R.id.msg_list_item);
		text.setText((item.mBody == null ? "" : item.mBody) + "\n"
				+ DateFormat.format("yyyy-MM-dd kk:mm", item.mDate));
		text.setBackgroundResource(outgoing ? R.drawable.chatto_bg_normal : R.drawable.chatfrom_bg_normal);
		setGravity(outgoing ? Gravity.RIGHT : Gravity.LEFT);
	}
}
