/*
 * Looks up the tracking history of a parcel. The user types or scans an order number and picks a
 * logistics company, and the title-bar search button posts both; an Order passed in the intent is
 * prefilled and searched at once. Company names and ids come from two resource arrays read at the
 * same index, and position records which index is current; the company picker's result and getPing
 * both set it. Each successful response fills the inner Adapter with the tracking entries and
 * records the number in a cache of recent numbers, which feeds the dropdown of the number field.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.Logistics;
import com.alderia.kdyg.model.LogisticsData;
import com.alderia.kdyg.model.Order;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.ACache;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerchPostActivity extends BaseActivity {
    /**
     * Cache key for a JSON array of at most five recent order numbers, newest first, written by
     * cacheOrderNumber.
     */
    public static String ACACHE_KEY_OF_ORDER_NUMBER = "order_num";
    /**
     * Parallel arrays from resources: sName[i] is the display name whose id is sId[i], so both
     * must keep the same order and length.
     */
    String[] sName;
    String[] sId;
    /**
     * Index into sName and sId of the current company; it starts at 0 and changes on a picker
     * result or a getPing match.
     */
    int position;

    Adapter adapter;

    PopupWindow popupWindow;

    ListView listView;
    TextView tv1;
    TextView tv2;

    AutoCompleteTextView ed1;
    ArrayAdapter<String> ed1Adapter;
    TextView ed2;
    ImageView ivSerch;

    Order order;

    protected String getPageTitle() {
        return "快递追击";
    }

    protected int getContentRes() {
        return R.layout.activity_serch_post;
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        TextView tv = (TextView) findViewById(R.id.tv_title_right);
        tv.setVisibility(View.VISIBLE);
        tv.setText("搜索");

        // An order number passed as the "data" extra only prefills the field; an Order extra
        // prefills the number and the company and starts a search further down.
        data = getIntent().getStringExtra("data");
        order = (Order) getIntent().getSerializableExtra("order");
        sName = getResources().getStringArray(R.array.wl_company_name);
        sId = getResources().getStringArray(R.array.wl_company_id);

        List<String> s = new ArrayList<>();
        for (String name : sName) {
            s.add(name);
        }

        listView = (ListView) findViewById(R.id.listView1);
        tv1 = (TextView) findViewById(R.id.textView1);
        tv2 = (TextView) findViewById(R.id.textView2);
        ed1 = (AutoCompleteTextView) findViewById(R.id.view_edit_1);
        ed2 = (TextView) findViewById(R.id.view_edit_2);
        ivSerch = (ImageView) findViewById(R.id.view_serch);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        if (data != null) {
            ed1.setText(data);
        }

        // With a threshold of 1 the dropdown of cached numbers filters after the first typed
        // character, and the click listener below opens it without typing.
        ed1.setThreshold(1);
        // The click listener reads the pick from the adapter, which holds what the dropdown shows.
        final List<String> ss = getCacheOrderNumbers();
        // The dropdown starts with the cached numbers; refreshCache replaces its contents each
        // time a number is stored.
        ed1Adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, ss);
        ed1.setAdapter(ed1Adapter);

        ed1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ed1.setText(ed1Adapter.getItem(position));
                ed1.setSelection(ed1.getText().length());
            }
        });
        ed1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed1.showDropDown();
            }
        });
        // The picker's answer comes back in onActivityResult as the "pos" extra, an index into
        // sName.
        ed2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StartActivityUtils.startPickComply(mContext);
            }
        });
        ivSerch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StartActivityUtils.startScanPic21(mContext);
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFromServer();
            }
        });

        // Runs after the adapters and listeners are set, because getFromServer2's callback fills
        // both the tracking list and the dropdown of cached numbers.
        if (order != null) {
            ed1.setText(order.getOrderNumber());
            ed2.setText(order.getCompanyName());
            getFromServer2(order);
        }
    }

    /**
     * Returns a fresh list on each call: the parsed cache, or an empty list when nothing has been
     * cached yet.
     */
    private List<String> getCacheOrderNumbers() {
        String js = ACache.get(mContext).getAsString(ACACHE_KEY_OF_ORDER_NUMBER);
        List<String> sList;
        if (js != null) {
            sList = JSON.parseArray(js, String.class);
        } else {
            sList = new ArrayList<>();
        }
        return sList;
    }

    /**
     * Moves the number to the front of the cache: an existing copy is removed first, then the last
     * entry is dropped if five are already held. For example [A,B,C,D,E] with F becomes
     * [F,A,B,C,D], while [A,B,C,D,E] with C becomes [C,A,B,D,E] and nothing is dropped, because
     * removing the duplicate leaves four.
     */
    private void cacheOrderNumber(String number) {
        List<String> list = getCacheOrderNumbers();
        if (list.contains(number)) {
            list.remove(number);
        }

        if (list.size() >= 5) {
            list.remove(list.size() - 1);
        }

        list.add(0, number);
        String s = JSON.toJSONString(list);
        ACache.get(mContext).put(ACACHE_KEY_OF_ORDER_NUMBER, s);

        // Reloads the dropdown so the number just stored shows at its top straight away.
        refreshCache();
    }

    private void refreshCache() {
        ed1Adapter.clear();
        ed1Adapter.addAll(getCacheOrderNumbers());
        ed1Adapter.notifyDataSetChanged();
    }

    String data;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 109 && resultCode == 10) {// 选择快递公司
            int pos = data.getIntExtra("pos", 0);
            // Recording the index lets getFromServer send sId[position] directly, because the
            // company field then equals sName[position].
            position = pos;
            ed2.setText(sName[pos]);
        }

        if (requestCode == 11 && resultCode == 10) {// 扫描
            String number = data.getStringExtra("number");
            ed1.setText(number);
        }
    }

    /**
     * Sends the id of the company shown: the picked one, else the one that getPing finds for the
     * Order's company name (an empty id when none matches, as getFromServer2 sends).
     */
    private void getFromServer() {
        // The number is checked before the company, so only one prompt appears at a time.
        if (TextUtils.isEmpty(ed1.getText())) {
            T.showShort(mContext, "请输入快递单号");
        } else if (TextUtils.isEmpty(ed2.getText())) {
            T.showShort(mContext, "请选择快递公司");
        } else {
            MyHttpUtils httpUtils = new MyHttpUtils(mContext);
            Map<String, String> m = new HashMap<String, String>();
            m.put("logisticsJc", sName[position].equals(ed2.getText().toString()) ? sId[position]
                    : getPing(ed2.getText().toString()));
            m.put("logisticsOrder", ed1.getText().toString());
            // The signed-in user's id goes with this request, unlike the request made from an
            // Order in getFromServer2.
            m.put("userId", Contants.getUser().getUserId());
            httpUtils
                    .doPost(
                            HttpUrl.GET_LOGISTICS,
                            m, new MyHttpUtils.HttpCallback() {

                                @Override
                                public void over(ResponseModel rm) {
                                    if (rm.isOk()) {
                                        // The response is parsed twice: once into Logistics, and
                                        // once more to read the logisticsData array, which is then
                                        // set on the Logistics object before its entries reach the
                                        // adapter.
                                        Logistics logistics = JSON.parseObject(rm
                                                .getResponse().toString(), Logistics.class);
                                        JSONArray js = JSONObject.parseObject(rm.getResponse().toString()).getJSONArray("logisticsData");
                                        List<LogisticsData> logisticsDatas = JSON.parseArray(js.toJSONString(), LogisticsData.class);
                                        if (logisticsDatas == null) {
                                            logisticsDatas = new ArrayList<LogisticsData>();
                                        }
                                        if (logisticsDatas.size() == 0) {
                                            T.showShort(mContext, "暂无物流信息~");
                                        }
                                        // The number is cached on every successful response, even
                                        // one with no tracking entries, and it is read from the
                                        // field when the response arrives.
                                        cacheOrderNumber(ed1.getText().toString());
                                        // The list and tv2 become visible only once a Logistics
                                        // object is parsed; otherwise the screen keeps its
                                        // previous state.
                                        if (logistics != null) {
                                            logistics.setLogisticsDatas(logisticsDatas);
                                            listView.setVisibility(View.VISIBLE);
                                            tv2.setVisibility(View.VISIBLE);
                                            adapter.setAndNotice(logistics.getLogisticsDatas());
                                        }
                                    }
                                }
                            }, true, false);

        }
    }

    /**
     * Searches for an Order handed over in the intent. The company id comes from getPing on the
     * order's company name, which also moves position, and the number is the one initChild has
     * just put in the field. The response is handled the same way as in getFromServer.
     */
    private void getFromServer2(Order o) {

        MyHttpUtils httpUtils = new MyHttpUtils(mContext);
        Map<String, String> m = new HashMap<String, String>();
        String s = getPing(o.getCompanyName());
        m.put("logisticsJc", s);
        m.put("logisticsOrder", ed1.getText().toString());
        httpUtils
                .doPost(
                        HttpUrl.GET_LOGISTICS,
                        m, new MyHttpUtils.HttpCallback() {

                            @Override
                            public void over(ResponseModel rm) {
                                if (rm.isOk()) {
                                    Logistics logistics = JSON.parseObject(rm
                                            .getResponse().toString(), Logistics.class);
                                    JSONArray js = JSONObject.parseObject(rm.getResponse().toString()).getJSONArray("logisticsData");
                                    List<LogisticsData> logisticsDatas = JSON.parseArray(js.toJSONString(), LogisticsData.class);
                                    if (logisticsDatas == null) {
                                        logisticsDatas = new ArrayList<LogisticsData>();
                                    }
                                    if (logisticsDatas.size() == 0) {
                                        T.showShort(mContext, "暂无物流信息~");
                                    }
                                    cacheOrderNumber(ed1.getText().toString());
                                    if (logistics != null) {
                                        logistics.setLogisticsDatas(logisticsDatas);
                                        listView.setVisibility(View.VISIBLE);
                                        tv2.setVisibility(View.VISIBLE);
                                        adapter.setAndNotice(logistics.getLogisticsDatas());
                                    }
                                }
                            }
                        }, true, false);

    }

    /**
     * Returns the id of the first company whose name contains companyName, scanning in resource
     * order, and records that index in position; with no match it returns an empty string and
     * position keeps its old value.
     */
    private String getPing(String companyName) {
        for (int i = 0; i < sName.length; i++) {
            if (sName[i].contains(companyName)) {
                position = i;
                return sId[i];
            }
        }
        return "";
    }

    private void noticeNotAppUser() {
        tv1.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    class Adapter extends BaseAdapter {
        /**
         * Tracking entries in the order the server sent them; row 0 gets the highlight colour.
         */
        List<LogisticsData> mInfos;
        ViewHolder holder;

        /**
         * Replaces all rows with a new set of tracking entries; a null list leaves the current
         * rows in place.
         */
        public void setAndNotice(List<LogisticsData> infos) {
            if (infos != null) {
                if (mInfos == null)
                    mInfos = new ArrayList<LogisticsData>();
                mInfos.clear();
                mInfos.addAll(infos);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mInfos != null ? mInfos.size() : 0;
        }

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
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_serch_post, null);
                holder = new ViewHolder();
                holder.tv1 = (TextView) convertView
                        .findViewById(R.id.layout_lin_1);
                holder.lineTop = convertView.findViewById(R.id.view_line_top);
                holder.lineBottom = convertView
                        .findViewById(R.id.view_line_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LogisticsData data = mInfos.get(position);
            // Each row shows the entry's time and content, joined by a single space.
            holder.tv1.setText(mInfos.get(position).getTime() + " "
                    + mInfos.get(position).getContent());
            // Rows are recycled, so both connector lines are made visible and the colour is reset
            // before the rules for each position hide or recolour them.
            holder.lineBottom.setVisibility(View.VISIBLE);
            holder.lineTop.setVisibility(View.VISIBLE);
            holder.tv1.setTextColor(mContext.getResources().getColor(
                    R.color.app_gray));
            // The first row, shown in the highlight colour, has no line above it, and the last row
            // has none below; a list with one entry hides both lines.
            if (position == 0) {
                holder.lineTop.setVisibility(View.INVISIBLE);
                holder.tv1.setTextColor(mContext.getResources().getColor(
                        R.color.app_oringe));
            } else {
                holder.tv1.setTextColor(Color.GRAY);
            }
            if (position == mInfos.size() - 1) {
                holder.lineBottom.setVisibility(View.INVISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv1;
            View lineTop;
            View lineBottom;
        }

    }

    private void showPopUp(View v) {

        ScrollView scrollView = new ScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 1; i < 19; i++) {
            final TextView tv = (TextView) View.inflate(mContext,
                    android.R.layout.simple_spinner_item, null);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setPadding(20, 10, 20, 10);
            tv.setText("dfdf");
            tv.setTextColor(Color.BLACK);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ed1.setText(tv.getText().toString());
                    popupWindow.dismiss();
                }
            });
            layout.addView(tv);
        }
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollView.addView(layout);
        popupWindow = new PopupWindow(scrollView,
                WindowManager.LayoutParams.MATCH_PARENT, -2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                        android.R.color.background_light)));

        popupWindow.showAsDropDown(v);
    }

}
