/*
 * Finds couriers near the user. A one-shot Tencent location fix fills the address fields and runs
 * the first search; later searches come from the search button or from scrolling to the end of the
 * list. loadNearKdg posts the located province, city and district with the typed address and the
 * shared pageNum. Its callback either replaces or appends rows in the inner Adapter, depending on
 * whether pageNum is 1. The search button resets pageNum to 1 and the load-more callback raises
 * it, so both paths share one counter, and tapping a row starts a phone call to that courier.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.CourierModel;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.L;
import com.alderia.kdyg.utils.MyMethods;
import com.alderia.kdyg.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listLoadMore.Callback;
import listLoadMore.LoadMoreForListManager;

public class SerchNearKdgActivity extends BaseActivity implements TencentLocationListener {

    /**
     * Server page index, 1-based; the load-more callback raises it, a new search starts again at 1.
     */
    int pageNum = 1;

    /**
     * Holds the address sent as the search text; updateView fills it with the located street, and
     * the search button refuses to search while it is empty.
     */
    EditText editAdress;
    TextView textAdress;
    TextView textAdressDetail;
    View serch;
    ListView listview;

    Adapter adapter;

    /**
     * Address parts from the last successful location fix; they stay null until onLocationChanged
     * succeeds.
     */
    String city;
    String district;
    String town;
    String street;
    String streetNo;
    String province;

    protected String getPageTitle() {
        return "快找小哥";
    }

    protected int getContentRes() {
        return R.layout.activity_serch_near_kdg;
    }

    LoadMoreForListManager listManager;

    /**
     * Views are looked up first because setView attaches the adapter and listeners to them; the
     * location request comes last, and its first fix is what runs the first search.
     */
    protected void initChild(Bundle savedInstanceState) {
        initView();
        setView();
        go();
    }

    private void go() {
        initLocationOfTencentMap();
    }

    private void setView() {
        adapter = new Adapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItem returns the CourierModel at that row, since the adapter's list holds
                // exactly the rows shown.
                CourierModel courierModel = (CourierModel) adapter.getItem(position);
                MyMethods.startPhone(courierModel.getPhone(), mContext);
            }
        });
        serch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editAdress.getText().toString())) {
                    T.showShort(mContext, "请输入您的当前地址");
                } else {
                    // Starting again at page 1 makes the callback replace the list instead of
                    // appending to the earlier results.
                    pageNum = 1;
                    loadNearKdg();
                }

            }
        });

        // Called when the list needs the next page: the counter is raised before the request, so
        // loadNearKdg asks for the following page and its callback appends.
        listManager = new LoadMoreForListManager(mContext, listview,
                new Callback() {

                    @Override
                    public void run(Object o) {
                        pageNum++;
                        loadNearKdg();
                    }

                });
    }

    /**
     * Builds the query from the located address parts and the typed text, with the company filter
     * left empty; the pageSize of 20 must stay equal to the 20 the callback compares against to
     * tell a full page from the last one.
     */
    protected void loadNearKdg() {
        MyHttpUtils httpUtils = new MyHttpUtils(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("cityName", city);
        map.put("company", "");
        map.put("districtsName", district);
        map.put("provinceName", province);
        map.put("send", editAdress.getText().toString());
        map.put("pageNum", pageNum + "");
        map.put("pageSize", "20");

        httpUtils
                .doPost(HttpUrl.FIND_COURIER_DL, map,
                        new MyHttpUtils.HttpCallback() {

                            @Override
                            public void over(ResponseModel rm) {
                                // A failed response leaves courierModels null, and then nothing
                                // changes: the list keeps its rows and the load-more manager is
                                // not told anything.
                                List<CourierModel> courierModels = rm.isOk() ? JSON.parseArray(
                                        rm.getResponse().toString(), CourierModel.class) : null;
                                if (courierModels != null) {
                                    if (courierModels.size() == 0) {
                                        T.showShort(mContext, "没搜索到哦~");
                                    }
                                    // pageNum is read when the response arrives, not when the
                                    // request was sent, so this branch follows the counter's value
                                    // at that moment.
                                    if (pageNum == 1) {
                                        adapter.setAndNotice(courierModels);
                                    } else {
                                        adapter.addAndNotice(courierModels);
                                    }
                                    // A page shorter than pageSize passes false to the load-more
                                    // manager and a full one passes true; for example 7 rows pass
                                    // false, 20 rows pass true, and an empty page passes false
                                    // after its toast.
                                    if (courierModels.size() < 20) {
                                        listManager.noticeHideLoadView(false);
                                    } else {
                                        listManager.noticeHideLoadView(true);
                                    }
                                }
                            }
                        }, true, true);
    }

    private void initView() {
        editAdress = (EditText) findViewById(R.id.edit_address);
        textAdress = (TextView) findViewById(R.id.text_address);
        textAdressDetail = (TextView) findViewById(R.id.text_address_detail);
        serch = findViewById(R.id.view_serch);
        listview = (ListView) findViewById(R.id.listView1);
    }

    /**
     * Registers this activity for location updates at a 2000 ms interval; the returned code is
     * only logged, codes other than 0, 1 and 2 produce no log, and the screen carries on whatever
     * the code is.
     */
    private void initLocationOfTencentMap() {
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(2000);
        request.setRequestLevel(3);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
        int error = locationManager.requestLocationUpdates(request, this);
        switch (error) {
            case 0:
                L.i("注册位置监听器成功");
                break;
            case 1:
                L.i("设备缺少使用腾讯定位SDK需要的基本条件");
                break;
            case 2:
                L.i("配置的 key 不正确");
                break;
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Only a successful fix is used: it stores the address parts, shows them, runs the first
        // search with the current pageNum and then unregisters, so later fixes never overwrite
        // what the user edits. An error is only logged and the listener stays registered for the
        // next update.
        if (error == TencentLocation.ERROR_OK) {
            L.i("定位成功 精度为:" + location.getAccuracy());
            city = location.getCity();
            district = location.getDistrict();
            town = location.getTown();
            street = location.getStreet();
            streetNo = location.getStreetNo();
            province = location.getProvince();
            updateView();
            loadNearKdg();
            TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
            locationManager.removeUpdates(this);
        } else {
            L.i("腾讯 定位", "定位 error code->" + error + " reason->" + reason);
        }
    }


    /**
     * Puts the street both in the editable search field, with the cursor at its end, and in the
     * label, and joins city, district and town with no separator for the detail line.
     */
    private void updateView() {
        editAdress.setText(street);
        textAdress.setText(street);
        textAdressDetail.setText(city + district + town);
        editAdress.setSelection(street.length());
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        L.i("腾讯 定位", "name->" + name + " status->" + status + " desc->" + desc);
    }

    @Override
    protected void onDestroy() {
        // Unregisters again here because onLocationChanged removes the listener only after a
        // successful fix; if none arrived, the listener is still registered at this point.
        TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }


    /**
     * Holds the pages of couriers loaded so far; getItem returns the CourierModel at that position, which the
     * click handler casts.
     */
    class Adapter extends BaseAdapter {
        List<CourierModel> mInfos;
        ViewHolder holder;

        /**
         * Replaces the whole list; a null list is ignored, so the rows on screen stay as they
         * were. The list is created on first use, which is why getCount reports 0 before any data
         * arrives.
         */
        public void setAndNotice(List<CourierModel> infos) {
            if (infos != null) {
                if (mInfos == null)
                    mInfos = new ArrayList<CourierModel>();
                mInfos.clear();
                mInfos.addAll(infos);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends a further page to the rows already shown; like setAndNotice, it ignores null and
         * creates the list when needed.
         */
        public void addAndNotice(List<CourierModel> infos) {
            if (infos != null) {
                if (mInfos == null)
                    mInfos = new ArrayList<CourierModel>();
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
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder in its tag, so the child views are
            // looked up only when a row is first inflated; the shared holder field just points at
            // the current row's holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_serch_near_kdg, null);
                holder = new ViewHolder();
                holder.textName = (TextView) convertView
                        .findViewById(R.id.text_name);
                holder.textPhone = (TextView) convertView
                        .findViewById(R.id.text_phone);
                holder.textCompany = (TextView) convertView
                        .findViewById(R.id.text_company);
                holder.phone = convertView.findViewById(R.id.view_phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CourierModel courierModel = (CourierModel) getItem(position);
            holder.textName.setText(courierModel.getCourierName());
            holder.textPhone.setText(courierModel.getPhone());
            holder.textCompany.setText(courierModel.getCompany());
            return convertView;
        }

        class ViewHolder {
            TextView textName;
            TextView textPhone;
            TextView textCompany;
            View phone;
        }
    }

}
