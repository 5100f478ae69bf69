/*
 * Binds a list of RongIM conversations into swipeable rows, each showing the peer's name, avatar,
 * last-sent time, latest message preview and an unread badge, with a delete button revealed by
 * swiping. setAndNotice loads the data. generateView builds a row and stores a ViewHolder as its
 * tag, and fillValues reads that holder back, fills it through setView and wires the delete
 * button. A delete goes through deletOne, which asks the IM client to remove the conversation;
 * only on success does updateView drop the row by index and refresh the list.
 */
package com.alderia.kdyg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.T;
import com.alderia.kdyg.view.RoundImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录
 */
public class ChatMsgAdater extends BaseSwipeAdapter {
    /**
     * Adapter-owned copy of the conversations; null until the first non-null setAndNotice, and
     * getCount reports 0 until then.
     */
    List<Conversation> mInfos;
    private Context mContext;

    MyHttpUtils httpUtils;

    /**
     * Replaces the contents rather than appending, so repeated refreshes do not stack rows; a null
     * list is ignored and the previous rows stay.
     */
    public void setAndNotice(List<Conversation> infos) {
        if (infos != null) {
            if (mInfos == null) {
                mInfos = new ArrayList<Conversation>();
            } else {
                mInfos.clear();
            }
            mInfos.addAll(infos);
            notifyDataSetInvalidated();
        }
    }

    /**
     * Removes by index, so the position must still match the current list; an index outside
     * 0..size-1 is ignored. All swipe items are closed so an open row does not stay open once
     * later rows shift up into its place.
     */
    public void updateView(int position) {
        if (mInfos != null) {
            if (position >= 0 && position < mInfos.size()) {
                mInfos.remove(position);
                closeAllItems();
                notifyDataSetInvalidated();
            }
        }
    }

    public ChatMsgAdater(Context context) {
        super();
        mContext = context;
        httpUtils = new MyHttpUtils(context);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Shared between generateView and fillValues and overwritten on every call, so it only refers
     * to the row being handled at that moment.
     */
    ViewHolder holder;

    @Override
    public View generateView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg_swipe, null);

        holder = new ViewHolder();
        holder.iv1 = (RoundImageView) convertView.findViewById(R.id.view_image_1);
        holder.tv1 = (TextView) convertView.findViewById(R.id.view_text_title_1);
        holder.tv2 = (TextView) convertView.findViewById(R.id.view_text_title_2);
        holder.tv3 = (TextView) convertView.findViewById(R.id.tv1);
        holder.delet = convertView.findViewById(R.id.layout_delet);
        holder.notice = (TextView) convertView.findViewById(R.id.newf_tv_1);
        holder.sl = (SwipeLayout) convertView.findViewById(R.id.layout_swipe);
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        TextView t = (TextView) convertView.findViewById(R.id.position);
        // Row numbers are 1-based: position 0 shows "1.".
        t.setText(position + 1 + ".");
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }

        final Conversation conversation = mInfos.get(position);
        setView(conversation, holder);

        // The listener captures this row's conversation and position, so a click deletes exactly
        // the item that was bound here.
        holder.delet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                deletOne(conversation, position);

            }
        });

    }

    @Override
    public int getCount() {
        return mInfos != null ? mInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView iv1;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView notice;
        View delet;
        SwipeLayout sl;
    }

    /**
     * The badge appears only for a positive unread count (3 unread shows "3") and is GONE
     * otherwise. Name and portrait come from Contants.getTarUserInfo for the target id. The
     * preview shows the text of a TextMessage, "[消息]" for any other message type, and is empty
     * when there is no latest message.
     */
    public void setView(Conversation conversation, ViewHolder h) {
        if (conversation.getUnreadMessageCount() > 0) {
            h.notice.setVisibility(View.VISIBLE);
            h.notice.setText(conversation.getUnreadMessageCount() + "");
        } else {
            h.notice.setVisibility(View.GONE);
        }

        UserInfo info = Contants.getTarUserInfo(conversation.getTargetId(), mContext);
        h.tv1.setText(info.getName());
        httpUtils.showImage(info.getPortraitUri().toString(), h.iv1, R.drawable.avator);

        long time = conversation.getSentTime();
        String s = MyMethods.getShowTime(time);
        h.tv2.setText(s + "");


        MessageContent m = conversation.getLatestMessage();
        if (m != null) {
            if (m instanceof TextMessage) {
                TextMessage t = (TextMessage) m;
                h.tv3.setText(t.getContent());
            } else {
                h.tv3.setText("[消息]");
            }
        } else {
            h.tv3.setText("");
        }


    }

    /**
     * 删除会话
     */
    protected void deletOne(final Conversation conversation, final int position) {
        // Always removes with the PRIVATE conversation type and the row's target id. On error only
        // a failure toast is shown and the list is left as it is.
        RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                T.showShort(mContext, "删除失败");
            }

            @Override
            public void onSuccess(Boolean result) {
                updateView(position);
                T.showShort(mContext, "已删除");
            }
        });
    }


}
