/*
 * Shows the stored account balance and phone number, and lets the user pull down to query the
 * server again. getContentView binds the views, fills them from ClientInfo.load() and registers a
 * receiver for Client.ACTION_CLIENT_UPDATE that re-reads ClientInfo each time that broadcast
 * arrives; onDestroy unregisters it. A pull calls Client.query, and its finish callback swaps the
 * header label, then closes the refresh half a second later. onParentPageChanged starts one
 * automatic refresh the first time page index 2 is shown, and the three entry views open the bill,
 * recharge and recharge-record screens.
 */
package com.welvemex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvemex.activity.BaseActivity;
import com.welvemex.activity.BillActivity;
import com.welvemex.activity.RechargeActivity;
import com.welvemex.activity.RechargeRecoderActivity;
import com.welvemex.data.ClientInfo;
import com.welvemex.http.Client;
import com.welvemex.util.UIUtils;
import com.welvemex.view.pull.PullToRefreshBase;
import com.welvemex.view.pull.PullToRefreshScrollView;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    private View v_recharge_recoder, v_query_bill, v_recharge;
    private TextView tv_balance, tv_phone;
    private PullToRefreshScrollView ptrsv_content;
    /**
     * Set when the first automatic refresh is scheduled and never cleared, so later switches to
     * page 2 do not start another one.
     */
    private boolean isAutoRefresh = false;
    private PullToRefreshBase.OnRefreshListener<ScrollView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        /**
         * 查询网络请求监听
         */
        private Client.ClientListener queryListener = new Client.ClientListener() {
            // Posted from onFinish with a 500 ms delay, so the completion label stays visible
            // before the header closes.
            private Runnable queryCompleteRunnable = new Runnable() {

                @Override
                public void run() {
                    ptrsv_content.onRefreshComplete();
                }
            };

            // Casts the host to BaseActivity to show the message as a toast, so this fragment must
            // live in a BaseActivity.
            public void onFailed(String msg) {
                ((BaseActivity) getActivity()).toast(msg);
                super.onFailed(msg);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onFinish() {
                // The header label is looked up by resource name inside the scroll view and
                // changed before the delayed close.
                TextView tv_label = (TextView) UIUtils.findViewById(ptrsv_content, "pull_to_refresh_text");
                tv_label.setText(UIUtils.getString("qmy_pull_to_refresh_complete_label"));
                // Posting through v_recharge runs the close on the UI thread after 500 ms.
                v_recharge.postDelayed(queryCompleteRunnable, 500);
                super.onFinish();
            }
        };

        @SuppressWarnings("deprecation")
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Every pull sends a new query, and all of them share the same listener instance.
            Client.query(queryListener);
        }
    };

    @Override
    @SuppressLint("InflateParams")
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = UIUtils.inflate(inflater, "qmy_fragment_account");
        // Order matters: the views must be found before init fills them and before setListeners
        // attaches to them.
        findViews(root);
        init();
        setListeners();
        return root;
    }

    private void findViews(View root) {
        v_recharge_recoder = UIUtils.findViewById(root, "v_recharge_recoder");
        v_query_bill = UIUtils.findViewById(root, "v_query_bill");
        v_recharge = UIUtils.findViewById(root, "v_recharge");
        tv_phone = (TextView) UIUtils.findViewById(root, "tv_phone");
        tv_balance = (TextView) UIUtils.findViewById(root, "tv_balance");
        ptrsv_content = (PullToRefreshScrollView) UIUtils.findViewById(root, "ptrsv_content");
    }

    private void init() {
        updateAccountInfo();
        // The receiver is registered on the activity and balanced by unregisterReceiver in
        // onDestroy. Because BaseFragment caches the view, this runs once per fragment instance.
        getActivity().registerReceiver(mReceiver, new IntentFilter(Client.ACTION_CLIENT_UPDATE));
    }

    private void setListeners() {
        v_recharge.setOnClickListener(this);
        v_query_bill.setOnClickListener(this);
        v_recharge_recoder.setOnClickListener(this);
        ptrsv_content.setOnRefreshListener(mRefreshListener);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in findViews.
        if (v == v_query_bill) {
            startActivity(new Intent(getActivity(), BillActivity.class));
        } else if (v == v_recharge) {
            startActivity(new Intent(getActivity(), RechargeActivity.class));
        } else if (v == v_recharge_recoder) {
            startActivity(new Intent(getActivity(), RechargeRecoderActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in init before the fragment goes away.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 更新本页用户信息
     */
    private void updateAccountInfo() {
        // Reloads on every call, so the page shows whatever ClientInfo holds at that moment; the
        // balance is formatted with qmy_account_money_formatter.
        ClientInfo ci = ClientInfo.load();
        tv_balance.setText(UIUtils.getString("qmy_account_money_formatter", ci.getBalance()));
        tv_phone.setText(ci.getPhone());
    }

    /**
     * 前台修改用户资料后同步信息
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action, even though the filter registered in init admits only this one.
            if (Client.ACTION_CLIENT_UPDATE.equals(action)) {
                updateAccountInfo();
            }
        }
    };

    /**
     * 当页面替换时回调
     * 
     * @param index
     *            页面索引
     */
    public void onParentPageChanged(int index) {
        // 当切换到本页的时候，更新余额
        if (index == 2 && !isAutoRefresh) {
            // Example: the first switch to index 2 schedules this and sets the flag. Switching
            // away and back to 2 then does nothing. The 500 ms delay lets the page settle before
            // the header appears.
            v_recharge.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ptrsv_content.setRefreshing();
                }
            }, 500);
            // The flag is set now, not when the runnable fires, so a second switch within the
            // delay is also ignored.
            isAutoRefresh = true;
        }

    }
}
