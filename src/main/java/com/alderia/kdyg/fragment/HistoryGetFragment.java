/*
 * Shows the user's history orders. init attaches the list adapter and posts baseId
 * "getHistoryOrder" with the user's phone as paramenter1 to BASE_URL_2. An OK response body is
 * parsed as a JSON array of Order and appended to the adapter. Tapping a row opens the order
 * detail screen. Each row shows the sender and the recipient, each with a phone button that dials
 * that party's number.
 */
package com.alderia.kdyg.fragment;

import com.alderia.kdyg.http.HttpUrl;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.Order;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史订单
 */
public class HistoryGetFragment extends BaseFragment {
    Adapter adapter;
    ListView listView;

    /**
     * Factory returning a new fragment with no arguments.
     */
    public static HistoryGetFragment newIntance() {
        return new HistoryGetFragment();
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_send_people_list;
    }

    @Override
    protected void init(View v) {

        listView = (ListView) v.findViewById(R.id.listView1);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the order from adapter.mInfos directly because the adapter's getItem
                // returns null.
                Order o = adapter.mInfos.get(position);
                StartActivityUtils.startOrderDetailForGet(mContext, o);
            }
        });


        getInfoFromServer();
    }

    private void getInfoFromServer() {
        MyHttpUtils httpUtils = new MyHttpUtils(mContext);
        Map<String, String> m = new HashMap<String, String>();
        m.put("baseId", "getHistoryOrder");
        // With no logged-in user, an empty phone string is sent.
        String phone = "";
        if (Contants.user != null) {
            phone = Contants.user.getPhone();
        }
        m.put("paramenter1", phone);

        String url = HttpUrl.BASE_URL_2;
        httpUtils.doPost(url, m, new MyHttpUtils.HttpCallback() {

            @Override
            public void over(ResponseModel rm) {
                if (rm.isOk()) {


                    // The response object is converted to a string and parsed by fastjson into
                    // Order objects; a body that is not a JSON array of orders makes the parse
                    // throw.
                    String infoStr = rm.getResponse().toString();
                    List<Order> os = JSON.parseArray(infoStr, Order.class);

                    // Reached only for an OK response; on failure the list keeps whatever rows it
                    // already had.
                    adapter.setAndNotice(os);
                }
            }
        }, true, true);
    }


    class Adapter extends BaseAdapter {
        protected List<Order> mInfos;
        ViewHolder holder;

        /**
         * Appends to the existing rows rather than replacing them, so each successful load adds
         * its orders after the current ones; null is ignored.
         */
        public void setAndNotice(List<Order> infos) {
            if (infos != null) {
                if (mInfos == null) {
                    mInfos = new ArrayList<Order>();
                }
                mInfos.addAll(infos);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mInfos != null ? mInfos.size() : 0;
        }

        /**
         * getItem returns null and getItemId returns 0, so callers must index mInfos themselves.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are looked up once, with the holder stored as
            // the tag; a recycled view reuses the holder from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_get, null);
                holder = new ViewHolder();
                holder.tvTop = (TextView) convertView.findViewById(R.id.view_text_top);
                holder.tvTopLeft = (TextView) convertView.findViewById(R.id.view_text_top_2);
                holder.tvBottom = (TextView) convertView.findViewById(R.id.view_text_bottom);

                // vp1 holds the sender's fields (name, phone, 寄件地址) and vp2 the recipient's fields
                // (收件地址).
                holder.vp1.tv1 = (TextView) convertView.findViewById(R.id.view_text_1);
                holder.vp1.tv2 = (TextView) convertView.findViewById(R.id.view_text_1_3);
                holder.vp1.tv3 = (TextView) convertView.findViewById(R.id.view_text_1_1);
                holder.vp1.iv1 = (ImageView) convertView.findViewById(R.id.view_chat_1);
                holder.vp1.iv2 = (ImageView) convertView.findViewById(R.id.view_phone_1);

                holder.vp2.tv1 = (TextView) convertView.findViewById(R.id.view_text_2);
                holder.vp2.tv2 = (TextView) convertView.findViewById(R.id.view_text_3);
                holder.vp2.tv3 = (TextView) convertView.findViewById(R.id.view_text_2_1);
                holder.vp2.iv1 = (ImageView) convertView.findViewById(R.id.view_chat);
                holder.vp2.iv2 = (ImageView) convertView.findViewById(R.id.view_phone);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Order o = mInfos.get(position);


            // The sender date is parsed with a null pattern argument and then shown as a relative
            // time in the top-left text.
            long l = MyMethods.convert2long(o.getjDate(), null);

            String d = MyMethods.getShowTime(l);
            ViewUtils.setTvText(holder.tvTopLeft, d);
            // The top line is the order number prefixed by "快递单号:".
            String s = ViewUtils.appendS("快递单号:", o.getOrderNumber());
            ViewUtils.setTvText(holder.tvTop, s);

            ViewUtils.setTvText(holder.vp1.tv1, o.getjName());
            ViewUtils.setTvText(holder.vp1.tv2, o.getjPhone());
            ViewUtils.setTvText(holder.vp1.tv3, "寄件地址:" + o.getjAddress());
            ViewUtils.setTvText(holder.vp2.tv1, o.getsName());
            ViewUtils.setTvText(holder.vp2.tv2, o.getsPhone());
            ViewUtils.setTvText(holder.vp2.tv3, "收件地址:" + o.getsAddress());


            // Both chat icons are shown in grey, and their click handlers do nothing.
            holder.vp1.iv1.setImageResource(R.drawable.pic_chat_gray);
            holder.vp1.iv1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // Each phone icon dials the number of its own party from the order captured for this
            // row.
            holder.vp1.iv2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyMethods.startPhone(o.getjPhone(), mContext);
                }
            });

            holder.vp2.iv1.setImageResource(R.drawable.pic_chat_gray);
            holder.vp2.iv1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            holder.vp2.iv2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyMethods.startPhone(o.getsPhone(), mContext);
                }
            });

            return convertView;
        }

        /**
         * vp1 and vp2 are created with the holder, so getView can assign into them straight away.
         */
        class ViewHolder {
            TextView tvBottom;
            TextView tvTop;
            TextView tvTopLeft;
            ImageView state;
            ViewPeople vp1 = new ViewPeople();
            ViewPeople vp2 = new ViewPeople();
        }

        /**
         * Groups one party's three texts and two icons: chat and phone.
         */
        class ViewPeople {
            TextView tv1;
            TextView tv2;
            TextView tv3;
            ImageView iv1;
            ImageView iv2;

        }


    }
}
