/*
 * Builds the home screen. onCreate sets the layout, looks up the views, and then init fills a
 * pager with the dial, contact and account pages, loads local contacts, and connects QMService
 * with the values stored in ClientInfo before calling Client.query. The title tab bar is hidden,
 * but showPageByIndex still keeps its selected child matched to the pager's current page, whether
 * the change comes from a tab click or a swipe. Listeners are attached only after init, so the
 * account fragment field is set before any page-change callback reads it. initMPW then copies a
 * template file from assets to external storage on a worker thread and starts BCRSDK with it.
 */
package com.welvemex.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvemex.adapter.FragmentAdapter;
import com.welvemex.data.ClientInfo;
import com.welvemex.fragment.AccountFragment;
import com.welvemex.fragment.BaseFragment;
import com.welvemex.fragment.ContactFragment;
import com.welvemex.fragment.DialFragment;
import com.welvemex.http.Client;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.UIUtils;
import com.welvemex.util.Utils;
import com.pelrofen.sdk.BCRSDK;
import com.tordelin.lib.QMService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the dial, contact and account pages in a pager, with the title tabs hidden; it also loads local
 * contacts, connects the call service and starts the card-recognition engine in the background.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static Context AppCtx;
	
	/**
	 * Kept so that page changes can be forwarded to the account page; it is assigned in init,
	 * before setListeners registers the pager listener that reads it.
	 */
	private AccountFragment mAccountFragment;
	/**
	 * 标题栏
	 */
	private ViewGroup vg_title;
	
	/**
	 * 内容
	 */
	private ViewPager vp_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.setContentView(this, "qmy_activity_main");
		findViews();
		init();
		setListeners();
		initMPW();
	}
	
	private void findViews() {
		vg_title = (ViewGroup) UIUtils.findViewById(this, "vg_title");
		vg_title.setVisibility(View.GONE);
		vp_content = (ViewPager) UIUtils.findViewById(this, "vp_content");
	}
	
	private void init() {
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		fragments.add(new DialFragment());
		fragments.add(new ContactFragment());
		fragments.add(mAccountFragment = new AccountFragment());
		vp_content.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
		// 显示第1页
		showPageByIndex(0);
		
		// 加载本地的联系人
		ContactUtils.init();
		ContactUtils.query();
		
		QMService.init(getApplication());
		ClientInfo info = ClientInfo.load();
		QMService.connect(info.getAccountSid(), info.getAuthToken(), info.getId(), info.getKey(), info.getPhone(), info.getAppId());
		Client.query(null);
	}
	
	private void setListeners() {
		int childCount = vg_title.getChildCount();
		for (int i = 0; i < childCount; i++) {
			vg_title.getChildAt(i).setOnClickListener(this);
		}
		vp_content.setOnPageChangeListener(mPageChangeListener);
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The pager is already on this position here, so showPageByIndex only updates tab
			// selection and does not call setCurrentItem again.
			showPageByIndex(position);
			
			mAccountFragment.onParentPageChanged(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Hides the soft keyboard as soon as a drag starts or the pager settles, so it does
			// not stay open over the next page.
			if (state == ViewPager.SCROLL_STATE_DRAGGING ||
					state == ViewPager.SCROLL_STATE_SETTLING) {
				Utils.hiddenKeypad(MainActivity.this);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// indexOfChild gives -1 for a view that is not a tab, and then nothing changes.
		int index = vg_title.indexOfChild(v);
		if (index != -1/*点击tab*/) {
			showPageByIndex(index);
		}
	}

	/**
	 * 显示某一页
	 * @param index
	 */
	private void showPageByIndex(int index) {
		// 显示某一个tab
		if (!vg_title.getChildAt(index).isSelected()) {
			int childCount = vg_title.getChildCount();
			for (int i = 0; i < childCount; i++) {
				vg_title.getChildAt(i).setSelected(i == index);
			}
		}

		// 显示某一页内容
		if (vp_content.getCurrentItem() != index) {
			// Animated scroll; after a tab click the pager fires onPageSelected, which calls back
			// into this method with nothing left to change.
			vp_content.setCurrentItem(index, true);
		}
	}
	
	// 名片识别
	public void initMPW(){
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// The engine directory sits under external storage; mkdir leaves an existing
				// directory alone.
				File exDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bcrsdk/");
				exDir.mkdir();
				copyTmpData(exDir.getAbsolutePath() + "/IS_BCRAllTemplete.dat");
				int iRet = BCRSDK.getInstance().InitEngine(getApplicationContext(),
						exDir, //Engine Data
						exDir.getAbsolutePath() + "/IS_BCRAllTemplete.dat", //Update Data
						"YOUR_BCR_APP_KEY", new BCRSDK.OnUpdateCallback() {
							@Override
							public void onEngineUpdate(final String enginePath, final String dbpath) {

								// InitEngine runs on the worker thread, so the toast is posted to
								// the UI thread in case the callback arrives on that thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(MainActivity.this, "onEngineUpdate " + enginePath + " \n" + dbpath, Toast.LENGTH_SHORT)
												.show();
									}
								});
							}
						});
				return iRet;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
			}

		}.execute();
	}
	
	private void copyTmpData(String strPath){
		File file = new File(strPath);
		// Stays 0 if the asset length cannot be read, so any existing non-empty copy then counts
		// as different and is copied again.
		long len = 0;
		try {
			AssetFileDescriptor fd = getResources().getAssets().openFd("IS_BCRAllTemplete.dat");
			len = fd.getLength();
			fd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The copy runs when the file is missing or its size differs from the asset's size; a file
		// of the same size is kept as it is.
		if(!file.exists() || file.length() != len){
			InputStream myInput = null;
			FileOutputStream myOutput = null;
			try {
				myInput = getResources().getAssets().open("IS_BCRAllTemplete.dat");
				myOutput = new FileOutputStream(file);
				// Streams the asset in 1024-byte chunks until read returns -1; the finally block
				// closes both streams even when a read or write throws.
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) != -1) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.close();
				myInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (myOutput != null) {
						myOutput.close();
					}
					if (myInput != null) {
						myInput.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
