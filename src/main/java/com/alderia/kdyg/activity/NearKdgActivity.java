/*
 * Shows a map of nearby couriers. Location fixes arrive in onLocationChanged, which caches each
 * fix in Contants. On the first fix it calls initMap, which centres the map and fetches couriers
 * for that point, and addMarker then draws them as view-backed markers. The flags isFirst, isOk
 * and isAdd are shared by initChild, refreshMapView and the location callback. They make the map
 * build once per cycle and add the own-position marker once, after which updates stop. Tapping a
 * courier marker opens its detail page with the search centre; the title-bar action clears the map
 * and restarts the whole sequence.
 */
package com.alderia.kdyg.activity;

import com.alderia.kdyg.http.HttpUrl;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.alderia.kdyg.R;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.KdgModel;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.L;
import com.alderia.kdyg.utils.StartActivityUtils;
import com.alderia.kdyg.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity registers itself as the location listener, so this same instance is what
 * refreshMapView and onDestroy pass to removeUpdates to stop the callbacks.
 */
public class NearKdgActivity extends BaseActivity implements TencentLocationListener {
    String address;
    /**
     * 腾讯 mapview
     */
    MapView mapview = null;
    /**
     * 带图标的 marker
     */
    List<Marker> markers = new ArrayList<Marker>();
    /**
     * Opens the comment screen via StartActivityUtils when tapped.
     */
    Button bt;
    /**
     * Becomes true once a fix's accuracy value is below curAccuracy; together with isAdd it gates
     * the one-time own-position marker.
     */
    boolean isOk = false;
    /**
     * Stays true until the map has been centred and couriers requested; initChild clears it when a
     * stored position exists, so the first fix does not rebuild the map.
     */
    boolean isFirst = true;
    /**
     * Set when the own-position marker has been scheduled, so later callbacks do not post it
     * again.
     */
    boolean isAdd = false;
    /**
     * Runs the delayed own-position marker; onDestroy removes its pending callbacks.
     */
    Handler handler;
    Marker topMarker;
    // 定位精度阈值，精度优于此值时添加当前位置标记并停止定位
    double curAccuracy = 1200.0;

    @Override
    protected String getPageTitle() {
        return "附近快递员";
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_near_kdg;
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        // The loading state lasts until initMap calls onLoaded, so if no stored position exists
        // and no fix arrives, it stays on.
        onLoading();
        handler = new Handler();
        TextView tv = (TextView) findViewById(R.id.tv_title_right);
        tv.setVisibility(View.VISIBLE);
        tv.setText("刷新");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshMapView();
            }
        });
        bt = (Button) findViewById(R.id.view_bt);
        mapview = (MapView) findViewById(R.id.mapview);
        // Coordinates stored in Contants within these upper bounds are treated as an earlier fix,
        // and the map is shown at once from them.
        if (Contants.lat <= 90 && Contants.lng <= 180) {
            //如果原始地址存在，启动定位进行刷新地图
            initLocationOfTencentMap();
            // Location updates are already requested at this point, so a later accurate fix can
            // still add the own-position marker.
            initMap(Contants.lat, Contants.lng);
            // Without this, the first fix would call initMap again and fetch the couriers a second
            // time.
            isFirst = false;
        } else {
            //启动定位，如果返回成功，启动地图与覆盖物,->initMap()
            initLocationOfTencentMap();
        }

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startCommentKdg(mContext, true);
            }
        });
    }

    /**
     * 刷新地图
     */
    protected void refreshMapView() {
        TencentMap tencentMap = mapview.getMap();
        // Clears courier markers and the own-position marker alike, so both are redrawn once the
        // flags below let the next fix through.
        tencentMap.clearAllOverlays();
        tencentMap.clearCache();
        TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
        // Stops the running updates before the flags are reset and a new request is made.
        locationManager.removeUpdates(this);

        isOk = false;
        // With isFirst reset, the next fix re-centres the map and fetches couriers again for the
        // new position.
        isFirst = true;
        isAdd = false;
        // Restores the accuracy threshold that a fix must beat before updates stop.
        curAccuracy = 1200.0;
        initLocationOfTencentMap();

        T.showShort(mContext, "重新定位中");
    }

    /**
     * 定位SDK
     */
    private void initLocationOfTencentMap() {
        //定位请求对象
        TencentLocationRequest request = TencentLocationRequest.create();
        //自定义要求每 2 秒获取一次定位结果
        request.setInterval(2000);
        //要求返回结果包含地址信息
        request.setRequestLevel(1);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
        //开始进行定位
        int error = locationManager.requestLocationUpdates(request, this);
        // The switch has only a default branch, so every returned code just breaks.
        switch (error) {
            default:
                break;
        }
    }

    /**
     * 初始化地图api 定位地址
     *
     * @param lat 纬度
     * @param lng 经度
     */
    private void initMap(double lat, double lng) {
        // The view is hidden while centre and zoom change and is shown again within this same
        // call.
        mapview.setVisibility(View.INVISIBLE);
        LatLng latLng = new LatLng(lat, lng);
        //地图设置
        TencentMap tencentMap = mapview.getMap();
        tencentMap.setCenter(latLng);
        tencentMap.setZoom(16);
        mapview.setVisibility(View.VISIBLE);
        onLoaded();
        // Couriers are requested for the same point the map was centred on.
        getKdygAndAddMarker(lat, lng);
    }

    private void getKdygAndAddMarker(final double lat, final double lng) {
        MyHttpUtils httpUtils = new MyHttpUtils(mContext);
        Map<String, String> params = new HashMap<String, String>();
        // The registration id from Contants is sent as the token.
        params.put("token", Contants.getRegId(mContext));
        // Coordinates go out as decimal strings produced by String.valueOf.
        params.put("latitude", String.valueOf(lat));
        params.put("longitude", String.valueOf(lng));
        httpUtils.doPostNotProgress(
                HttpUrl.GET_COURIERSBYNEARBY,
                params, new MyHttpUtils.HttpCallback() {

                    @Override
                    public void over(ResponseModel rm) {
                        // A response that is not ok adds no markers and shows nothing.
                        if (rm.isOk()) {
                            // The response body is parsed as a JSON array of KdgModel.
                            List<KdgModel> infos = JSON.parseArray(rm.getResponse().toString(), KdgModel.class);
                            // The request coordinates are passed on so a marker tap can open the
                            // detail page with the search centre.
                            addMarker(infos, lat, lng);
                        }
                    }

                }, false);
    }

    /**
     * Adds one marker per courier that has coordinates, with the courier's JSON kept in the
     * marker's snippet. It then installs one click listener for the map, and each call replaces
     * the previous listener.
     */
    protected void addMarker(List<KdgModel> infos, final double clat, final double clong) {
        // A null list adds nothing and leaves the click listener unchanged.
        if (infos == null)
            return;
        MarkerOptions markerOptions = null;
        TencentMap tencentMap = mapview.getMap();
        double lat;
        double lng;
        // count tracks how many markers got an offset; clon is the longitude offset for the next
        // courier.
        double count = 0.0;
        double clon = 0.0;
        for (KdgModel m : infos) {
            // Entries missing a coordinate are skipped and advance neither count nor clon.
            if (m.getLatitude() == null || m.getLongitude() == null)
                continue;
            // Double.parseDouble throws NumberFormatException for a non-numeric coordinate string.
            lat = Double.parseDouble(m.getLatitude());
            lng = Double.parseDouble(m.getLongitude());
            LatLng location = new LatLng(lat, lng);
            // 前 4 个标记按经度错开，避免重叠
            if (count < 4) {
                // Worked example: the first four couriers with coordinates get longitude offsets
                // 0, 0.0001, 0.0002 and 0.0003. From the fifth on, markers sit at their raw
                // position even though clon keeps growing.
                location = new LatLng(lat, lng + clon);
                count++;
            } else {
                location = new LatLng(lat, lng);
            }
            clon = clon + 0.0001;
            L.i("behead 2 string:" + m.toString());
            // The whole courier is serialised into the snippet, and the click listener parses it
            // back into a KdgModel.
            String s = JSON.toJSONString(m);
            L.i("after 2 string:" + m.toString());
            View v = LayoutInflater.from(mContext).inflate(R.layout.view_map_marker, null);
            // When isCommon equals "1" the icon switches to the blue drawable; otherwise the
            // layout's own image stays.
            if (m.getIsCommon().equals("1")) {
                ImageView iv = (ImageView) v.findViewById(R.id.iv);
                iv.setImageResource(R.drawable.pic_map_marker_blue);
            }
            TextView tv = (TextView) v.findViewById(R.id.view_text_title_1);
            tv.setText(m.getCompanyName());
            markerOptions = new MarkerOptions().position(location).draggable(false).markerView(v).snippet(s);
            Marker marker = tencentMap.addMarker(markerOptions);
            // Added markers are also kept in the markers list.
            markers.add(marker);
        }
        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The own-position marker is added without a snippet, so tapping it shows the
                // address of the cached location in Contants.tc instead of opening a detail page.
                if (marker.getSnippet() == null) {
                    T.showShort(mContext, Contants.tc.getAddress());
                } else {
                    L.i("转换前：" + marker.getSnippet());
                    KdgModel k = JSON.parseObject(marker.getSnippet(), KdgModel.class);
                    L.i("转换后：" + k.toString());
                    StartActivityUtils.startKdgInfo(mContext, k, clat, clong);
                }
                return false;
            }
        });
    }

    /**
     * Returns false when any coordinate is null. When the two models lie within 0.0001 in latitude
     * and 0.00001 in longitude, it moves m by those amounts and returns true. Example: differences
     * of 0.00005 and 0.000005 move m's latitude up by 0.0001 and its longitude by 0.00001.
     */
    private boolean isChangeLoction(KdgModel m, KdgModel m2) {
        if (m.getLatitude() == null || m.getLongitude() == null || m2.getLatitude() == null || m2.getLongitude() == null)
            return false;
        double lat = Double.parseDouble(m.getLatitude());
        double lng = Double.parseDouble(m.getLongitude());
        double lat2 = Double.parseDouble(m2.getLatitude());
        double lng2 = Double.parseDouble(m2.getLongitude());
        double lata = Math.abs(lat - lat2);
        double lnga = Math.abs(lng - lng2);
        if (lata < 0.0001 && lnga < 0.00001) {
            m.setLatitude(String.valueOf(lat + 0.0001));
            m.setLongitude(String.valueOf(lng + 0.00001));
            return true;
        }
        return false;
    }

    /**
     * Info-window adapter keyed by marker. Type 1 builds a title with a click-counting button, and
     * type 2 builds a title, the snippet and an opacity slider. Each window is built on first
     * request and then reused from its wrapper.
     */
    class CustInfoWindow implements TencentMap.InfoWindowAdapter {

        /**
         * A marker must be registered through addMarker with a type, or getInfoWindow returns null
         * for it.
         */
        private HashMap<Marker, InfoWindowWrapper> map = new HashMap<Marker, InfoWindowWrapper>();

        public CustInfoWindow() {
        }

        public void addMarker(Marker marker, int type) {
            InfoWindowWrapper wrapper = new InfoWindowWrapper();
            wrapper.type = type;
            map.put(marker, wrapper);
        }

        public void removeMarker(Marker marker) {
            map.remove(marker);
        }

        public void removeAll() {
            map.clear();
        }

        @Override
        public View getInfoWindow(final Marker marker) {
            View view = null;
            final InfoWindowWrapper wrapper = map.get(marker);
            // Unregistered markers, and types other than 1 or 2, yield a null view.
            if (wrapper != null) {
                if (wrapper.type == 1) {
                    // The holder and its listeners are created only on the first request for this
                    // marker; later calls reuse the cached view.
                    if (wrapper.infoWindow == null) {
                        wrapper.holder = new WindowViewHolder1();
                        ((WindowViewHolder1) wrapper.holder).layout.setBackgroundColor(0xff11ee33);
                        ((WindowViewHolder1) wrapper.holder).title.setText(marker.getTitle());
                        ((WindowViewHolder1) wrapper.holder).button.setText("修改title");
                        ((WindowViewHolder1) wrapper.holder).button.setOnClickListener(new View.OnClickListener() {
                            // Each button keeps its own counter; the post-increment makes the
                            // first click show "clicked 0 times".
                            int clickCount = 0;

                            @Override
                            public void onClick(View view) {
                                ((WindowViewHolder1) wrapper.holder).title.setText("clicked " + clickCount++ + " times");
                            }
                        });
                        wrapper.infoWindow = ((WindowViewHolder1) wrapper.holder).layout;
                    }
                    view = wrapper.infoWindow;
                } else if (wrapper.type == 2) {
                    if (wrapper.infoWindow == null) {
                        wrapper.holder = new WindowViewHolder2();
                        ((WindowViewHolder2) wrapper.holder).layout.setBackgroundColor(0xff11ee33);
                        ((WindowViewHolder2) wrapper.holder).title.setText(marker.getTitle());
                        ((WindowViewHolder2) wrapper.holder).snippet.setText(marker.getSnippet());
                        ((WindowViewHolder2) wrapper.holder).seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Alpha is progress over max. With the max of 100 set in
                                // WindowViewHolder2, progress 50 gives 0.5.
                                marker.setAlpha((float) progress / seekBar.getMax());
                            }
                        });
                        wrapper.infoWindow = ((WindowViewHolder2) wrapper.holder).layout;
                    }
                    view = wrapper.infoWindow;
                }
            }
            return view;
        }

        @Override
        public void onInfoWindowDettached(Marker marker, View infoWindow) {
        }

        /**
         * Holds the cached window view, its holder object and the type chosen in addMarker.
         */
        class InfoWindowWrapper {
            View infoWindow;
            View infoContent;
            int type;
            Object holder;
        }

        /**
         * Vertical, centred container holding a single image view.
         */
        class InfoViewHolder {
            LinearLayout layout = new LinearLayout(mContext);
            ImageView image;

            public InfoViewHolder() {
                // 信息视图
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);

                // 图片
                image = new ImageView(mContext);
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(image);
            }
        }

        class WindowViewHolder1 {
            LinearLayout layout = new LinearLayout(mContext);
            TextView title;
            Button button;

            public WindowViewHolder1() {

                // layout
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);

                // title
                title = new TextView(mContext);
                title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(title);

                // button
                button = new Button(mContext);
                button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(button);
            }
        }

        class WindowViewHolder2 {
            LinearLayout layout = new LinearLayout(mContext);
            TextView title, snippet;
            SeekBar seekBar;

            public WindowViewHolder2() {
                // layout
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);

                // title
                title = new TextView(mContext);
                title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(title);

                // snippet
                snippet = new TextView(mContext);
                snippet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(snippet);

                // seekbar
                seekBar = new SeekBar(mContext);
                // Width is a fixed 350 pixels, and the height wraps the content.
                seekBar.setLayoutParams(new ViewGroup.LayoutParams(350, ViewGroup.LayoutParams.WRAP_CONTENT));
                seekBar.setMax(100);
                // Starting at max matches a fully opaque marker.
                seekBar.setProgress(seekBar.getMax());
                layout.addView(seekBar);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending own-position marker runnable so it does not run after the map is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mapview != null)
            mapview.onDestroy();

        TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
        // Stops location callbacks to this activity before it is destroyed.
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Lifecycle events are forwarded to MapView, as the map view requires.
        if (mapview != null)
            mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Lets the map view resume alongside the activity.
        if (mapview != null)
            mapview.onResume();
        super.onResume();
    }


    @Override
    protected void onStop() {
        // Forwards the stop event to the map view.
        if (mapview != null)
            mapview.onStop();
        super.onStop();
    }

    /**
     * 定位结果回调函数
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            // Example: an accuracy value of 50 is below 1200, so isOk becomes true. At 1500 the
            // fix is still used, but updates keep arriving every 2 seconds.
            if (location.getAccuracy() < curAccuracy) {
                isOk = true;
            }
            L.i("定位成功 精度为:" + location.getAccuracy());
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Every successful fix overwrites the shared Contants values, even one that does not
            // pass the accuracy threshold.
            Contants.lat = lat;
            Contants.lng = lng;
            Contants.tc = location;
            Contants.accur = location.getAccuracy();
            // Only the first fix of a cycle builds the map and fetches couriers.
            if (isFirst) {
                initMap(lat, lng);
                isFirst = false;
            }
            if (isOk && !isAdd) {
                // After 2000 ms the runnable reads Contants.lat and Contants.lng, so it places the
                // marker at the latest stored fix.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TencentMap tencentMap = mapview.getMap();
                        Drawable icon = getResources().getDrawable(R.drawable.pic_map);
                        ImageView iv = new ImageView(mContext);
                        iv.setImageDrawable(icon);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(Contants.lat, Contants.lng))
                                .draggable(false)
                                .markerView(iv);
                        tencentMap.addMarker(markerOptions);
                    }
                }, 2000);
                // Set straight away, before the runnable runs, so no second marker is queued.
                isAdd = true;
                TencentLocationManager locationManager = TencentLocationManager.getInstance(mContext);
                // Location updates stop after the first accurate fix, until the refresh action
                // requests them again.
                locationManager.removeUpdates(this);

            }
        } else {
            // Failed fixes are only logged, so the flags and the map stay as they were.
            L.i("腾讯 定位", "定位 error code->" + error + " reason->" + reason);
        }
    }

    /**
     * 定位状态更新回调
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        // Status changes of the location providers are only logged.
        L.i("腾讯 定位", "name->" + name + " status->" + status + " desc->" + desc);
    }
}
