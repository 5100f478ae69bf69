/*
 * Runs a dialer screen built from three parts: a call-log list with a header of type filters, a
 * keypad whose input switches that list to a contact search, and a camera card scan that dials the
 * phone number it recognizes. getContentView builds the views, registers a broadcast receiver and
 * wires the listeners. The receiver, the filter rows and the keypad callbacks all refill mCallLogs
 * or swap the list's adapter. Every call goes through Utils.callSystem when keypad.getIsLocal() is
 * true and through Utils.call otherwise. The receiver registered in init is released in onDestroy.
 */
package com.welvemex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvemex.adapter.CallLogAdapter;
import com.welvemex.adapter.DialSearchAdapter;
import com.welvemex.data.CallLog;
import com.welvemex.data.Contact;
import com.welvemex.http.Client;
import com.welvemex.sdk.R;
import com.welvemex.util.ContactUtils;
import com.welvemex.util.UIUtils;
import com.welvemex.util.Utils;
import com.welvemex.view.Keypad;
import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.ContactInfo;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the listener for its views, the list and the keypad, so onClick and the
 * other callbacks pick their action by comparing the source view with the fields set in findViews
 * and init.
 */
@SuppressLint("InflateParams")
public class DialFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        View.OnLongClickListener, Keypad.KeypadListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Tag for the log lines written while a scanned image is read in recognize.
     */
    protected static final String TAG = "BCREngine";
    private ViewGroup vg_call;
    private ListView lv_logs;
    private View v_delete;
    private View v_call;
    private Keypad keypad;
    private View v_keypad_show;
    private View v_keypad_hidden;
    private CallLogAdapter mCallLogAdapter;
    /**
     * Backing list for the call-log adapter. It is final and only changed in place, each time
     * followed by notifyDataSetChanged, so the adapter set in init keeps showing it.
     */
    private final List<CallLog> mCallLogs = new ArrayList<>();
    private ViewGroup vg_contact_edit;
    private View v_add_contact;
    private View v_new_contact;
    private View v_filter_show;
    private View v_filter_hidden;
    private View v_pull;
    private TextView tv_filter;
    /**
     * The filter row chosen last. It starts as vg_filter_all, and the receiver replays a click on
     * it to reapply the same filter after the logs reload.
     */
    private View mCurrentFilterView;
    private TextView tvMinute;
    private ViewGroup vg_filter_no_answer;
    private ViewGroup vg_filter_out;
    private ViewGroup vg_filter_in;
    private ViewGroup vg_filter_all;
    private ViewGroup vg_filter_no_name;
    /**
     * Handles three broadcast actions registered in init: reloaded call logs, reloaded contacts
     * and a minutes update.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ContactUtils.ACTION_LOGS_COMPLETE.equals(action)) {
                // A replayed click on the current filter row reloads the logs from ContactUtils
                // and refilters them, so the list shows fresh data under the unchanged filter.
                onClick(mCurrentFilterView);
            } else if (ContactUtils.ACTION_CONTACTS_COMPLETE.equals(action)) {
                // The search is rerun only when the keypad has input, because with empty input the
                // list shows call logs and not search results.
                if (!TextUtils.isEmpty(keypad.getInput())) {
                    onInputChanged(keypad.getInput());
                }
            }
            // This is a separate check, not an else branch, so the minutes label is reloaded
            // whenever this action arrives.
            if (ContactUtils.ACTION_MINUTE.equals(action)) {
                loadMinutes();
            }

        }
    };
    /**
     * Progress dialog shown while a scanned image is read and recognized. It is built in
     * getContentView, which runs before any scan can start.
     */
    ProgressDialog dlg;
    private DialSearchAdapter mDialSearchAdapter;

    @SuppressLint("InflateParams")
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = UIUtils.inflate(inflater, "qmy_fragment_dial");
        if (savedInstanceState != null) mImagePath = savedInstanceState.getString("mImagePath");
        // The order matters: init uses the views from findViews, and setListeners needs
        // v_filter_show, which init takes from the list header.
        findViews(rootView);
        init();
        setListeners();

        dlg=new ProgressDialog(getActivity());
        dlg.setCancelable(true);
        dlg.setMessage("正在解析图片");
        return rootView;
    }

    /**
     * Each view is looked up by its resource name through UIUtils, so a renamed layout id makes
     * that lookup fail here.
     */
    private void findViews(View rootView) {
        lv_logs = (ListView) UIUtils.findViewById(rootView, "lv_logs");
        keypad = (Keypad) UIUtils.findViewById(rootView, "keypad");
        v_keypad_show = UIUtils.findViewById(rootView, "v_keypad_show");
        v_keypad_hidden = UIUtils.findViewById(rootView, "v_keypad_hidden");
        v_call = UIUtils.findViewById(rootView, "v_call");
        v_delete = UIUtils.findViewById(rootView, "v_delete");
        vg_call = (ViewGroup) UIUtils.findViewById(rootView, "vg_call");
        vg_contact_edit = (ViewGroup) UIUtils.findViewById(rootView, "vg_contact_edit");
        v_new_contact = UIUtils.findViewById(rootView, "v_new_contact");
        v_add_contact = UIUtils.findViewById(rootView, "v_add_contact");
        v_filter_hidden = UIUtils.findViewById(rootView, "v_filter_hidden");
        vg_filter_all = (ViewGroup) UIUtils.findViewById(rootView, "vg_filter_all");
        vg_filter_no_answer = (ViewGroup) UIUtils.findViewById(rootView, "vg_filter_no_answer");
        vg_filter_out = (ViewGroup) UIUtils.findViewById(rootView, "vg_filter_out");
        vg_filter_in = (ViewGroup) UIUtils.findViewById(rootView, "vg_filter_in");
        vg_filter_no_name = (ViewGroup) UIUtils.findViewById(rootView, "vg_filter_no_name");
    }

    private void init() {
        // All logs are shown at start, which matches the unfiltered load further down in init.
        mCurrentFilterView = vg_filter_all;
        IntentFilter filter = new IntentFilter(ContactUtils.ACTION_LOGS_COMPLETE);
        filter.addAction(ContactUtils.ACTION_CONTACTS_COMPLETE);
        filter.addAction(ContactUtils.ACTION_MINUTE);
        // The receiver is registered on the activity. onDestroy must unregister it on the same
        // activity.
        getActivity().registerReceiver(mReceiver, filter);
        ViewGroup header = (ViewGroup) UIUtils.inflate(getActivity(), "qmy_header_call_log_filter");
        tvMinute = (TextView) header.findViewById(R.id.tv_minute);
        // A typeKdg of 2 hides the minutes label and a typeKdg of 1 fetches the minutes. Any other
        // value leaves the label visible and empty.
        if (ContactUtils.typeKdg == 2) {
            tvMinute.setVisibility(View.INVISIBLE);
        }
        if (ContactUtils.typeKdg == 1) {// 云端的可以获取自己还有多少分钟
            loadMinutes();
        }
        // The header is added before setAdapter, which older ListView versions require. Because of
        // it, row positions in the list are one higher than the adapter data.
        lv_logs.addHeaderView(header);
        // The header's first child is the clickable filter bar. Its filter label and pull
        // indicator are updated by onClick.
        v_filter_show = header.getChildAt(0);
        tv_filter = (TextView) UIUtils.findViewById(v_filter_show, "tv_filter");
        v_pull = UIUtils.findViewById(v_filter_show, "v_pull");
        // The first load is unfiltered, matching mCurrentFilterView = vg_filter_all.
        mCallLogs.addAll(ContactUtils.loadCallLogs());
        mCallLogAdapter = new CallLogAdapter(getActivity(), mCallLogs);
        lv_logs.setAdapter(mCallLogAdapter);

        mDialSearchAdapter = new DialSearchAdapter(getActivity());

        // The scan button sits inside the keypad layout and is found by id. When scanning is off
        // it is hidden and gets no handler.
        Button btn =(Button) keypad.findViewById(R.id.btn_scan);
        if(ContactUtils.isScan){
            btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The camera is told to write the full image to a file in the public Pictures
                // directory, named by the current time in milliseconds plus ".jpg".
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

                mImagePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/"
                        + System.currentTimeMillis()
                        + ".jpg";
                  
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        mImagePath)));
                
                // Request code 100 is the one that onActivityResult checks before it starts
                // recognition.
                startActivityForResult(intent, 100);        
            }
        });
       }else{
             btn.setVisibility(View.GONE);
       }

    }

    String mImagePath;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the path lets a camera result that arrives after the fragment is recreated still
        // find its image file.
        outState.putString("mImagePath", mImagePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Only the scan request is handled. A cancelled capture (any result other than RESULT_OK)
        // does nothing, so the dialog is never shown for it.
        case 100: {
            if (resultCode == Activity.RESULT_OK) {

                // Reads mImagePath from the field, which getContentView restores if the fragment
                // was recreated while the camera was open.
                recognize(mImagePath);
            }
        }
            break;

        }
    }

    /**
     * Reads the whole image on a worker thread and passes it to the recognizer. The progress
     * dialog shown here is closed by dialRecognized, by the callback when errorCode is not 0, or when the
     * file read fails.
     */
    void recognize(final String path) {
        // The dialog is shown on the calling thread before the worker starts. All reading and
        // recognition happen off the UI thread.
        dlg.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG,"Begin Go");
                // One-element arrays let the anonymous callbacks record a result and a "number
                // dialled" flag that the worker reads after RecognizeCard returns, because
                // captured locals must be effectively final.
                final ContactInfo[] tempResult = new ContactInfo[1];
                final boolean[] dialled = new boolean[1];
                byte[] image;
                try {
                    File imageFile=new File(path);
                    FileInputStream fileinputstream=new FileInputStream(imageFile);
                    // The buffer is sized to the file length cast to int, so the whole image is
                    // held in memory at once.
                    int size=(int)imageFile.length();
                    Log.d(TAG,"Begin Go"+size);
                    image=new byte[size];

                    int count=0;
                    while(true)
                    {
                        // The loop fills the buffer until it is full or the stream ends. For
                        // example, with size 5000 and reads of 4096 then 904, count goes 0, 4096,
                        // 5000. The next read asks for 0 bytes and returns 0, and count==size ends
                        // the loop.
                        int reachedSize=fileinputstream.read(image, count, size-count);
                        if(reachedSize==-1||count==size)
                            break;
                        count+=reachedSize;
                    }
                    fileinputstream.close();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the read fails, the dialog is closed and the recognizer is never called,
                    // so tempResult stays null and nothing is dialled.
                    dlg.dismiss();
                    return;
                }
                // Any error makes the callback dismiss the dialog and show a toast on the UI thread,
                // as the callbacks run on this worker thread.
                BCRSDK.getInstance().RecognizeCard(image, new int[] { BCRSDK.ISLangOpt_English, BCRSDK.ISLangOpt_Chinese_Simp, BCRSDK.ISLangOpt_Chinese_Trad }, true,true,
                        new BCRSDK.ResultCallback() {
                            // Receives the first result for the card. The items are walked only
                            // when errorCode is 0 or more.
                            public boolean onRecognize(int errorCode, ContactInfo result) {
                                System.out.println("recogniz " + errorCode + " " + result);
                                 // A nonzero code closes the dialog and shows the code in a toast.
                                 // The toast is posted to the UI thread.
                                 if (errorCode != 0)
                                 {
                                     dlg.dismiss();
                                     getActivity().runOnUiThread(new Runnable() {
                                         public void run() {
                                             Toast.makeText(getActivity(), "解析失败 错误码code="+errorCode,Toast.LENGTH_SHORT).show();;
                                         }
                                     });
                                 }
                                StringBuilder tmp = new StringBuilder();
                                tmp.append("onRecognize " + errorCode + '\n');
                                if (errorCode >= 0) {

                                    System.out.println("recogniz feature"
                                            + result.getFeature().length);
                                    // Recording the result marks that a card was read, which the
                                    // check after RecognizeCard uses to report a card with no
                                    // phone.
                                    tempResult[0] = result;
                                    ArrayList<ContactInfo.ContactItem> items = result.items;
                                    for (ContactInfo.ContactItem item : items) {
                                        // The type numbers follow getLabel: 4 is a company item, 1
                                        // is a name item and 3 is a phone item. Each other type is
                                        // appended by value.
                                        if (item.type == 4) {
                                            ContactInfo.CompanyItem c = (ContactInfo.CompanyItem) item;
                                            tmp.append(getLabel(item.type)
                                                    + "    "
                                                    + c.getCompany() + "/"
                                                    + c.getDepartment() + "/"
                                                    + c.getTitle() + '\n');
                                        } else if (item.type == 1) {
                                            ContactInfo.NameItem name = (ContactInfo.NameItem) item;
                                            tmp.append(getLabel(item.type)
                                                    + "    "
                                                    + name.getFirstName() + "/"
                                                    + name.getMiddleName() + "/"
                                                    + name.getLastName() + '\n');
                                        } else if (item.type == 3) {
                                           tmp.append("zyj "+getLabel(item.type)
                                           + "    "
                                           + item.getValue() + '\n');
                                           // Only the first phone item of the card, in either
                                           // result, starts a call. The text built in tmp is never
                                           // shown.
                                           if (!dialled[0]) dialRecognized(item.getValue());
                                           dialled[0] = true;
                                        } 
                                        else {
                                            tmp.append(getLabel(item.type)
                                                    + "    "
                                                    + item.getValue() + '\n');
                                        }
                                    }
                                    return true;
                                }
                                return true;
                            }

                            // Receives the refined result. It walks the items the same way, and
                            // the shared dialled flag keeps a number already dialled from the
                            // first result from being dialled again.
                            public boolean onReceivePrecisedResult(
                                    int errorCode, ContactInfo result) {
                                System.out.println("ePrecisedResult "
                                        + errorCode + " " + result);
                                StringBuilder tmp = new StringBuilder();
                                tmp.append("\nPrecisedResult " + errorCode
                                        + "\n");
                                if (errorCode >= 0) {
                                    ArrayList<ContactInfo.ContactItem> items = result.items;
                                    for (ContactInfo.ContactItem item : items) {
                                        if (item.type == 4) {
                                            ContactInfo.CompanyItem c = (ContactInfo.CompanyItem) item;
                                            tmp.append(getLabel(item.type)
                                                    + "    "
                                                    + c.getCompany() + "/"
                                                    + c.getDepartment() + "/"
                                                    + c.getTitle() + '\n');
                                        } else if (item.type == 1) {
                                            ContactInfo.NameItem name = (ContactInfo.NameItem) item;
                                            tmp.append(getLabel(item.type)
                                                    + "    "
                                                    + name.getFirstName() + "/"
                                                    + name.getMiddleName() + "/"
                                                    + name.getLastName() + '\n');
                                        }
                                        // This check stands apart from the type 4 and type 1
                                        // branches above it. Those items also reach the final else
                                        // and are appended a second time by value.
                                        if (item.type == 3) {
                                            tmp.append("zyj "+getLabel(item.type)
                                            + "    "
                                            + item.getValue() + '\n');
                                            if (!dialled[0]) dialRecognized(item.getValue());
                                            dialled[0] = true;
                                        } 
                                        else {
                                            tmp.append(getLabel(item.type)
                                                    + "    "
                                                    + item.getValue() + '\n');
                                        }
                                    }
                                    return false;
                                }
                                return false;
                            }

                            // Only logs the processing step. Neither the dialog nor the dialling
                            // depends on it.
                            public boolean onImageProcessed(int error, String msg) {
                                System.out.println("onImageProcessed " + error + " " + msg);
                                return true;
                            }
                        });

                // RecognizeCard returns after both results: a card read without a phone item is
                // reported as such.
                if (tempResult[0] != null && !dialled[0]) dialRecognized(null);
            }

        }).start();
    }

    /**
     * Moves the result to the UI thread, cancels the progress dialog, then either reports an empty
     * number or places the call by the same local or remote rule as the call button. A null phone,
     * passed when a card was read without a phone item, takes the empty branch.
     */
    private void dialRecognized(final String phone) {
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                dlg.cancel();
                if(TextUtils.isEmpty(phone)){
                    
                    Toast.makeText(getActivity(), "解析失败 解析号码结果为空", Toast.LENGTH_SHORT).show();;
                }
                else
                    if(keypad.getIsLocal())
                    {
                        Utils.callSystem(getActivity(), phone);
                    }
                    else
                    {
                        Utils.call(getActivity(), phone);
                    }
                
            }
        });
        
    }
    /**
     * Maps a recognizer item type to a display label. Any type not listed, for example 10, gives
     * the empty string.
     */
    String getLabel(final int type)
    {
        String label="";
        switch(type)
        {
        case 5:label="Addr\t:";break;
        case 4:label="Company\t:";break;
        case 2:label="Email\t:";break;
        case 8:label="Event\t:";break;
        case 7:label="IM\t:";break;
        case 9:label="SNS\t:";break;
        case 6:label="Web\t:";break;
        case 3:label="Phone\t:";break;
        case 1:label="Name\t:";break;
        case 11:label="NickName\t:";break;
        }
        return label;
    }

    /**
     * Asks Client.remainderMinute for the remaining minutes. The reply's obj is cast to String,
     * and the label update is posted to tvMinute so it runs on that view's thread whatever thread
     * delivers the message.
     */
    private void loadMinutes() {
        Handler.Callback callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                final String minutes = (String) msg.obj;
                tvMinute.post(new Runnable() {

                    @Override
                    public void run() {
                        tvMinute.setText("剩余分钟:" + minutes);
                    }
                });
                return false;
            }
        };
        Client.remainderMinute(callback);
    }

    /**
     * The listeners need v_filter_show, which only exists after init has inflated the list header.
     */
    private void setListeners() {
        v_keypad_show.setOnClickListener(this);
        v_keypad_hidden.setOnClickListener(this);
        lv_logs.setOnScrollListener(this);
        v_delete.setOnClickListener(this);
        v_delete.setOnLongClickListener(this);
        v_call.setOnClickListener(this);
        keypad.setKeypadListener(this);
        v_new_contact.setOnClickListener(this);
        v_add_contact.setOnClickListener(this);
        v_filter_show.setOnClickListener(this);
        v_filter_hidden.setOnClickListener(this);
        vg_filter_all.setOnClickListener(this);
        vg_filter_no_answer.setOnClickListener(this);
        vg_filter_out.setOnClickListener(this);
        vg_filter_in.setOnClickListener(this);
        vg_filter_no_name.setOnClickListener(this);
        lv_logs.setOnItemLongClickListener(this);
        lv_logs.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the keypad, call, contact and filter-panel controls are matched first. Any
        // other view falls to the last branch, which treats it as one of the five filter rows.
        if (v == v_keypad_show) {
            showKeypad();
        } else if (v == v_keypad_hidden) {
            hiddenKeypad();
        } else if (v == v_delete) {
            // A short press removes input with false. The long press in onLongClick passes true.
            keypad.removeInput(false);
        } else if (v == v_call) {
            String input = keypad.getInput();
            // An empty keypad makes the call button do nothing.
            if (!TextUtils.isEmpty(input)) {
                if(keypad.getIsLocal())
                {
                    
                    Utils.callSystem(getActivity(), input);
                }else{
                    Utils.call(getActivity(), input);
                }
            }
        } else if (v == v_new_contact) {
            ContactUtils.newContact(getActivity(), keypad.getInput());
        } else if (v == v_add_contact) {
            ContactUtils.addContact(getActivity(), keypad.getInput());
        } else if (v == v_filter_show) {
            // Opening the filter panel scrolls the list back to the header and hides the keypad so
            // the panel is not covered.
            lv_logs.setSelection(0);
            v_filter_hidden.setVisibility(View.VISIBLE);
            v_pull.setSelected(true);
            hiddenKeypad();
        } else if (v == v_filter_hidden) {
            v_filter_hidden.setVisibility(View.GONE);
            v_pull.setSelected(false);
        } else {
            // A filter row must be a ViewGroup whose child 0 is its selection mark and whose child
            // 1 is the TextView holding its label.
            mCurrentFilterView = v;
            ViewGroup vg = (ViewGroup) v;
            // The chosen row's label is copied into the header bar, and then the panel is closed
            // through the same branch as a tap on v_filter_hidden.
            tv_filter.setText(((TextView) vg.getChildAt(1)).getText());
            onClick(v_filter_hidden);
            vg.getChildAt(0).setVisibility(View.VISIBLE);
            mCallLogs.clear();
            // Logs are reloaded on each choice. Each of the five checks below either hides a row's
            // mark or, for the chosen row, adds the matching logs. For example, choosing
            // vg_filter_out hides four marks and adds only OUTGOING_TYPE entries.
            List<CallLog> callLogs = ContactUtils.loadCallLogs();
            if (vg != vg_filter_all) {
                vg_filter_all.getChildAt(0).setVisibility(View.INVISIBLE);
            } else {
                mCallLogs.addAll(callLogs);
            }
            if (vg != vg_filter_no_answer) {
                vg_filter_no_answer.getChildAt(0).setVisibility(View.INVISIBLE);
            } else {
                for (CallLog callLog : callLogs) {
                    if (callLog.getType() == Calls.MISSED_TYPE) {
                        mCallLogs.add(callLog);
                    }
                }
            }
            if (vg != vg_filter_out) {
                vg_filter_out.getChildAt(0).setVisibility(View.INVISIBLE);
            } else {
                for (CallLog callLog : callLogs) {
                    if (callLog.getType() == Calls.OUTGOING_TYPE) {
                        mCallLogs.add(callLog);
                    }
                }
            }
            if (vg != vg_filter_in) {
                vg_filter_in.getChildAt(0).setVisibility(View.INVISIBLE);
            } else {
                for (CallLog callLog : callLogs) {
                    if (callLog.getType() == Calls.INCOMING_TYPE) {
                        mCallLogs.add(callLog);
                    }
                }
            }
            if (vg != vg_filter_no_name) {
                vg_filter_no_name.getChildAt(0).setVisibility(View.INVISIBLE);
            } else {
                for (CallLog callLog : callLogs) {
                    // "No name" keeps entries whose name is null or empty, whatever their call
                    // type.
                    if (TextUtils.isEmpty(callLog.getName())) {
                        mCallLogs.add(callLog);
                    }
                }
            }
            // One notify follows all five checks, so the list redraws once with only the chosen
            // filter's entries.
            mCallLogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == v_delete) {
            // Returning true consumes the long press, so no click follows it.
            keypad.removeInput(true);
        }
        return true;
    }

    @Override
    public void onInputChanged(String input) {
        // The search runs even for empty input. The list shows call logs when input is empty and
        // search results otherwise, which changes what onItemClick reads.
        mDialSearchAdapter.search(input);
        lv_logs.setAdapter(TextUtils.isEmpty(input) ? mCallLogAdapter : mDialSearchAdapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starting to drag the list hides the keypad. onScroll does nothing.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            hiddenKeypad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // 长按弹出对话框
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, final long id) {
        // Shows a dialog anchored at the bottom and as wide as the screen. Its window is adjusted
        // after show(), and its content is then replaced by the custom layout.
        hiddenKeypad();
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setWindowAnimations(UIUtils.getStyleRes("QMYDialogFromBottmToIt"));
        View v = UIUtils.inflate(getActivity(), "qmy_view_dial_dl");

        dialog.setContentView(v);
        // The row id is used directly as an index into mCallLogs.
        CallLog callLog = mCallLogs.get((int) id);

        String name = callLog.getName();
        String phone = callLog.getPhone();
        TextView tvName = (TextView) UIUtils.findViewById(v, "tv_name");
        tvName.setText(TextUtils.isEmpty(name) ? phone : name);
        View v_send_sms = UIUtils.findViewById(v, "v_send_sms");
        View v_edit_before_call = UIUtils.findViewById(v, "v_edit_before_call");
        View v_delete_logs = UIUtils.findViewById(v, "v_delete_logs");

        View.OnClickListener cl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v == v_send_sms) {
                    ContactUtils.sendSMS(getActivity(), phone);
                } else if (v == v_edit_before_call) {
                    keypad.setInput(phone);
                    showKeypad();
                } else if (v == v_delete_logs) {
                    // The loop runs backwards so that removing an entry does not shift the ones
                    // not yet checked. For example, [A, B, A] with phone A removes index 2, keeps
                    // B and removes index 0, leaving [B]. Every entry with that number goes, not
                    // only the pressed one.
                    for (int i = mCallLogs.size() - 1; i >= 0; i--) {
                        CallLog log = mCallLogs.get(i);
                        if (log.getPhone().equals(phone)) {
                            mCallLogs.remove(i);
                        }
                    }
                    mCallLogAdapter.notifyDataSetChanged();
                    // After the shown list is updated, the same number is deleted from the stored
                    // call log through ContactUtils.
                    ContactUtils.deleteCallLog(phone);
                }

            }
        };
        v_send_sms.setOnClickListener(cl);
        v_edit_before_call.setOnClickListener(cl);
        v_delete_logs.setOnClickListener(cl);

        return true;
    }

    /**
     * Slides the keypad back to translationY 0 over 300 ms and shows the call bar.
     */
    private void showKeypad() {
        vg_call.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(keypad, "translationY", 0).setDuration(300).start();
    }

    private void hiddenKeypad() {
        // The keypad slides down by its own height only while the call bar is visible, so repeated
        // calls from scrolling or long presses do not restart the animation.
        if (vg_call.getVisibility() == View.VISIBLE) {
            vg_call.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(keypad, "translationY", keypad.getHeight()).setDuration(300).start();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in init, before the base class tears down.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, final long id) {
        // Position minus 1 skips the header row.
        Object callee;
        String phone;
        // With empty input the list shows call logs, and the row id indexes mCallLogs. Otherwise
        // the search adapter gives both the contact and its first phone number.
        if (TextUtils.isEmpty(keypad.getInput())) {
            callee = mCallLogs.get((int) id);
            phone = ((CallLog) callee).getPhone();
        } else {
            callee = mDialSearchAdapter.getContactByPosition((int) id);
            Contact searchContact = (Contact) mDialSearchAdapter.getItem(position - 1);
            phone = searchContact.getPhones().get(0);
        }

        // A local call dials the phone string. The remote path passes the whole callee object,
        // either a CallLog or the search contact, to Utils.call.
        if(keypad.getIsLocal()){
            Utils.callSystem(getActivity(), phone);
        }else{
            Utils.call(getActivity(), callee);
        }
    }

    
    @Override
    public void onResume() {
        super.onResume();
        // A number left in ContactUtils.curPhone is moved into the keypad once and then cleared,
        // so a later resume does not apply it again. The keypad null check covers a resume before
        // the views exist.
        if(ContactUtils.curPhone != null && keypad !=null){
            keypad.setInput(ContactUtils.curPhone);
            ContactUtils.curPhone = null;
        }
    }

}
