/*
 * Shows system messages in the same swipeable row layout as chat conversations, with title,
 * content, a formatted creation time and a fixed avatar. Rows are loaded through setAndNotice.
 * Deleting a row posts the message id to the server through deletOne, and only an OK response
 * removes the row through updateView.
 */
package com.alderia.kdyg.adapter;

import com.alderia.kdyg.http.HttpUrl;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.model.Sysmsg;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.T;
import com.alderia.kdyg.utils.ViewUtils;
import com.alderia.kdyg.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息
 */
public class SysMsgAdapter extends BaseSwipeAdapter {
    List<Sysmsg> mInfos;
    private Context mContext;

    /**
     * Replaces the rows with the given list; null is ignored and the current rows are kept.
     */
    public void setAndNotice(List<Sysmsg> infos) {
        if (infos != null) {
            if (mInfos == null) {
                mInfos = new ArrayList<Sysmsg>();
            } else {
                mInfos.clear();
            }
            mInfos.addAll(infos);
            notifyDataSetInvalidated();
        }
    }

    /**
     * Index-based removal that ignores out-of-range positions; closing all swipe items keeps an
     * opened row from carrying over to the row that moves into its slot.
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

    public SysMsgAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    ViewHolder holder;

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Reuses the chat row layout; the unread badge view in it is never bound by this adapter.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg_swipe, null);

        holder = new ViewHolder();
        holder.iv1 = (RoundImageView) convertView.findViewById(R.id.view_image_1);
        holder.tv1 = (TextView) convertView.findViewById(R.id.view_text_title_1);
        holder.tv2 = (TextView) convertView.findViewById(R.id.view_text_title_2);
        holder.tv3 = (TextView) convertView.findViewById(R.id.tv1);
        holder.delet = convertView.findViewById(R.id.layout_delet);
        holder.sl = (SwipeLayout) convertView.findViewById(R.id.layout_swipe);
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        TextView t = (TextView) convertView.findViewById(R.id.position);
        // 1-based numbering, so the first row reads "1.".
        t.setText(position + 1 + ".");
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }

        final Sysmsg sysmsg = mInfos.get(position);
        ViewUtils.setTvText(holder.tv1, sysmsg.getTitle());
        ViewUtils.setTvText(holder.tv3, sysmsg.getContent());

        // The creation date string is parsed to a long with "" as the pattern argument, then
        // passed through the same relative-time formatter the chat list uses.
        long time = MyMethods.convert2long(sysmsg.getCreateDate(), "");
        ViewUtils.setTvText(holder.tv2, MyMethods.getShowTime(time));

        // Every system message shows the default avatar drawable.
        holder.iv1.setImageResource(R.drawable.avator);

        holder.delet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deletOne(sysmsg, position);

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
        RoundImageView iv1;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        View delet;
        SwipeLayout sl;
    }

    /**
     * 删除消息
     */
    protected void deletOne(final Sysmsg sysmsg, final int position) {
        // Builds a POST to DELETE_SYS_MSG with the stored registration id as token, type "1" and
        // this message's id.
        MyHttpUtils h = new MyHttpUtils(mContext);
        String url = HttpUrl.DELETE_SYS_MSG;
        Map<String, String> m = new HashMap<String, String>();
        m.put("token", Contants.getRegId(mContext));
        m.put("type", "1");

        m.put("messageId", sysmsg.getMessageId());

        h.doPost(url, m, new MyHttpUtils.HttpCallback() {

            @Override
            public void over(ResponseModel rm) {
                // When the response is not OK nothing happens: no toast appears and the row stays.
                if (rm.isOk()) {
                    updateView(position);
                    T.showShort(mContext, "删除成功!");
                }
            }
        }, true, true);

    }


}
