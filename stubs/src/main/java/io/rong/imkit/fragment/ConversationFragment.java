package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Locale;

/**
 * Stand-in for RongCloud IMKit's ConversationFragment, the conversation view that the conversation screen's layout
 * holds: the messages of the conversation that the screen's {@code rong://<package>/conversation/<type>?targetId=}
 * intent names, oldest first (those sent from here on the right), a text box ({@code android.R.id.edit}) and a send
 * button ({@code android.R.id.button1}). Opening it marks the conversation's messages read.
 */
public class ConversationFragment extends Fragment {

	private Conversation.ConversationType type;
	private String targetId;
	private ArrayAdapter<Message> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri uri = getActivity().getIntent().getData();
		type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		targetId = uri.getQueryParameter("targetId");
		adapter = new ArrayAdapter<Message>(getActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				Message message = getItem(position);
				// Only text messages show their words in this stub, and every other content shows
				// one fixed label, whereas IMKit draws each message type with its own view.
				row.setText(message.getContent() instanceof TextMessage
						? ((TextMessage) message.getContent()).getContent() : "[消息]");
				row.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.RIGHT
						: Gravity.LEFT);
				return row;
			}
		};
		ListView list = new ListView(getActivity());
		list.setId(android.R.id.list);
		list.setAdapter(adapter);
		final EditText text = new EditText(getActivity());
		text.setId(android.R.id.edit);
		Button send = new Button(getActivity());
		send.setId(android.R.id.button1);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (text.getText().toString().trim().length() > 0) {
					client().sendMessage(type, targetId, TextMessage.obtain(text.getText().toString()));
					text.setText("");
					show();
				}
			}
		});
		LinearLayout input = new LinearLayout(getActivity());
		input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		input.addView(send);
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(input);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		client().clearMessagesUnreadStatus(type, targetId);
		show();
	}

	/**
	 * The list refreshes only on resume and after a send, so a message from receiveMessage appears
	 * only once the screen resumes, whereas IMKit's fragment shows incoming messages as they
	 * arrive.
	 */
	private void show() {
		adapter.clear();
		adapter.addAll(client().getHistoryMessages(type, targetId));
	}

	private static RongIMClient client() {
		return RongIM.getInstance().getRongIMClient();
	}
}
