/*
 * Loads the system messages from the server into a swipe-enabled list and shows a message's full
 * text in a dialog when its row is tapped. getInfoFromServer fetches with a progress indicator and
 * getInfoFromServer2 sends the same request through doPostNotProgress. After either fetch
 * succeeds, the adapter's rows are replaced and cancelRead posts a second request with query id
 * updateMessageByUserId for the current user.
 */
package com.alderia.kdyg.fragment;

import com.alderia.kdyg.http.HttpUrl;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.util.Attributes;
import com.alderia.kdyg.R;
import com.alderia.kdyg.adapter.SysMsgAdapter;
import com.alderia.kdyg.http.utils.MyHttpUtils;
import com.alderia.kdyg.model.ResponseModel;
import com.alderia.kdyg.model.Sysmsg;
import com.alderia.kdyg.utils.Contants;
import com.alderia.kdyg.utils.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMsgFragment extends BaseFragment {
	Handler handler;
	ListView listView;
	SysMsgAdapter sysMsgAdapter;
	@Override
	protected int getContentRes() {
		return R.layout.activity_send_people_list;
	}

	@Override
	protected void init(View v) {
		handler=new Handler();
		listView = (ListView) v.findViewById(R.id.listView1);
		sysMsgAdapter = new SysMsgAdapter(mContext);
		// Single mode of the swipe library lets only one row be swiped open at a time.
		sysMsgAdapter.setMode(Attributes.Mode.Single);
		listView.setAdapter(sysMsgAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The adapter returns a Sysmsg for the position, and only its content text goes to
				// the dialog.
				Sysmsg s=(Sysmsg)sysMsgAdapter.getItem(position);
				String content = s.getContent();
				DialogUtils.getTextDl(mContext, content, true);
			}
		});
		getInfoFromServer();
	}
	private boolean scrollFlag = false;// 标记是否滑动
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置

	public void getInfoFromServer() {
		MyHttpUtils h=new MyHttpUtils(mContext);
		Map<String, String> m=new HashMap<String, String>();
		// The request is keyed by the value from Contants.getRegId, with type fixed to 1.
		m.put("token", Contants.getRegId(mContext));
		m.put("type", "1");
		h.doPost(HttpUrl.GET_SYS_MSG,m, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if(rm.isOk()){
					List<Sysmsg> os = JSON.parseArray(rm.getResponse().toString(),Sysmsg.class);
					sysMsgAdapter.setAndNotice(os);
					// The update request is sent only after a successful load, so a failed fetch
					// leaves the messages as they were.
					cancelRead();
				}
			}
		},true,true);
	}
	public void getInfoFromServer2() {
		MyHttpUtils h=new MyHttpUtils(mContext);
		Map<String, String> m=new HashMap<String, String>();
		m.put("token", Contants.getRegId(mContext));
		m.put("type", "1");
		h.doPostNotProgress(HttpUrl.GET_SYS_MSG,m, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				if(rm.isOk()){
					List<Sysmsg> os = JSON.parseArray(rm.getResponse().toString(),Sysmsg.class);
					sysMsgAdapter.setAndNotice(os);
					cancelRead();
				}
			}
		},true);
	}
	protected void cancelRead() {
		MyHttpUtils h=new MyHttpUtils(mContext);
		Map<String, String> m=new HashMap<String, String>();
		m.put("baseId", "updateMessageByUserId");
		// With no logged-in user, the update is still posted, with an empty id.
		String id="";
		if(Contants.user!=null){
			id=Contants.user.getUserId();
		}
		m.put("paramenter1", id);
		h.doPost(HttpUrl.BASE_URL_2,m, new MyHttpUtils.HttpCallback() {
			@Override
			public void over(ResponseModel rm) {
				// The result of the update is not used, and its request passes false for both
				// flags, unlike the fetch.
				rm.isOk();
			}
		},false,false);
	}
	
}
