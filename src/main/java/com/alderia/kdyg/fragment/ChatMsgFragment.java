/*
 * Lists the locally stored RongIM conversations through ChatMsgAdater, and a tap on a row opens a
 * private chat with that conversation's target. The list is filled in init if an IM client exists,
 * and it is read again from the client on every onResume.
 */
package com.alderia.kdyg.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alderia.kdyg.R;
import com.alderia.kdyg.adapter.ChatMsgAdater;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.MyMethods;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgFragment extends BaseFragment {
	MyHttpUtils httpUtils;
	ChatMsgAdater chatMsgAdater;
	Handler handler;
	ListView listView;
	int unreadCount = 0;

	@Override
	protected int getContentRes() {

		return R.layout.activity_send_people_list;
	}

	@Override
	protected void init(View v) {
		handler = new Handler();
		httpUtils = new MyHttpUtils(mContext);
		listView = (ListView) v.findViewById(R.id.listView1);
		chatMsgAdater = new ChatMsgAdater(mContext);
		listView.setAdapter(chatMsgAdater);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns the Conversation itself, so the target id can be read directly
				// from it.
				Conversation c = (Conversation) chatMsgAdater.getItem(position);
				MyMethods.startRongImChatPerson(c.getTargetId(), mContext);
			}
		});
		// 先用本地的会话列表填充
		RongIMClient client = null;
		RongIM im = RongIM.getInstance();
		if (im != null) {
			client = im.getRongIMClient();
		}
		if (client != null) {
			List<Conversation> is = client.getConversationList();
			chatMsgAdater.setAndNotice(is);
		}
	}

	/**
	 * A non-empty list is shown and the method returns at once. An empty or null list, or a
	 * missing client, leads to a refresh followed by message 11 sent to the handler registered
	 * under "MyMain" in Contants.eventBus, if one is registered.
	 */
	@Override
	public void onResume() {
		super.onResume();

		RongIM im = RongIM.getInstance();
		if (im != null) {
			RongIMClient client = im.getRongIMClient();
			if (im != null) {
				if (client != null) {
					List<Conversation> is = client.getConversationList();
					if (is == null) {
						is = new ArrayList<Conversation>();
					}
					if (is.size() > 0) {
						chatMsgAdater.setAndNotice(is);
						return;
					}
					chatMsgAdater.setAndNotice(is);
				}
				chatMsgAdater.notifyDataSetInvalidated();
				Handler handler = Contants.eventBus.get("MyMain");
				if (handler != null) {
					handler.sendEmptyMessage(11);
				}
			}
		}
	}

}
