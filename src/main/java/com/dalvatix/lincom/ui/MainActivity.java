/*
 * Hosts the app's main screen: a bottom bar of four tabs over five fragments stacked in one
 * container, a shared title bar whose mode and buttons change with the tab, and a popup menu. At
 * creation it copies the stored token and account id into Constant, starts the chat client and
 * fetches the doctor's profile. That profile sets isCompleteInfo, which gates the message and
 * address-book tabs. Shortly after setup it also checks for an app update, links an AVInstallation
 * id to the server, and adds a group id to stored system-message status rows. Tab taps, title-bar
 * buttons and EventBus events swap the shown fragment through currentItem and index, and two back
 * presses within two seconds exit the app.
 */
package com.dalvatix.lincom.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.MyFragmentAdapter;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.chat.control.ChatManager;
import com.dalvatix.lincom.chat.service.PushManager;
import com.dalvatix.lincom.chat.service.event.AddressTabChangeEvent;
import com.dalvatix.lincom.chat.service.event.DoctorInfoEvent;
import com.dalvatix.lincom.chat.service.event.RefreshEvent;
import com.dalvatix.lincom.chat.service.event.SysMsgRefreshEvent;
import com.dalvatix.lincom.chat.service.event.UnreadMsgEvent;
import com.dalvatix.lincom.domain.DoctorInfo;
import com.dalvatix.lincom.domain.MobileDevice;
import com.dalvatix.lincom.domain.SystemMessage;
import com.dalvatix.lincom.domain.SystemMessageStatus;
import com.dalvatix.lincom.fragment.DoctorFragment;
import com.dalvatix.lincom.fragment.MessageFragment;
import com.dalvatix.lincom.fragment.MineFragment;
import com.dalvatix.lincom.fragment.NewFirstPageFragment;
import com.dalvatix.lincom.fragment.PatientFragment;
import com.dalvatix.lincom.update.UpdateHelper;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.UIHelper;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.dalvatix.lincom.view.TitleBar.TitleBarMode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.database.utils.TableInfo;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class MainActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    @BindView(id = R.id.layout1)
    private LinearLayout layout1;
    @BindView(id = R.id.rl_home, click = true)
    private RelativeLayout rl_home;
    @BindView(id = R.id.rb_home)
    private RadioButton rb_home;
    @BindView(id = R.id.ctv_home)
    private CheckedTextView ctv_home;
    @BindView(id = R.id.rl_msg, click = true)
    private RelativeLayout rl_msg;
    @BindView(id = R.id.rb_msg)
    private RadioButton rb_msg;
    @BindView(id = R.id.ctv_msg)
    private CheckedTextView ctv_msg;
    @BindView(id = R.id.rl_address_book, click = true)
    private RelativeLayout rl_address_book;
    @BindView(id = R.id.rb_address_book)
    private RadioButton rb_address_book;
    @BindView(id = R.id.ctv_address_book)
    private CheckedTextView ctv_address_book;
    @BindView(id = R.id.rl_me, click = true)
    private RelativeLayout rl_me;
    @BindView(id = R.id.rb_mine)
    private RadioButton rb_mine;
    @BindView(id = R.id.ctv_mine)
    private CheckedTextView ctv_mine;

    /** 未读消息数 */
    @BindView(id = R.id.tv_msg_num)
    private TextView tv_msg_num;
    /**
     * Dot shown by onEvent(SysMsgRefreshEvent) when the event's count is above zero.
     */
    @BindView(id = R.id.unread)
    private ImageView unread;

    private MyFragmentAdapter mAdapter;
    /**
     * Kept as a field because the message, address-book and mine tabs call resetDel on it when
     * selected.
     */
    private NewFirstPageFragment fpf;
    /**
     * Kept so the mine tab can call refresh on every tap.
     */
    private MineFragment mine;

    private PatientFragment patientFragment;
    private DoctorFragment doctorFragment;
    /**
     * The order fixes the indices used everywhere else: 0 first page, 1 messages, 2 patients, 3
     * doctors, 4 mine.
     */
    private List<Fragment> mFragments        = new ArrayList<Fragment>();
    /**
     * Index into mFragments of the fragment now visible; it starts at 0 because initWidget leaves
     * only fpf unhidden.
     */
    private int            currentItem       = 0;

    /**
     * Pop
     */
    private View           popview;
    private LayoutInflater inflater;
    private PopupWindow    pop;
    /**
     * Rows of the popup view, looked up in initWidget.
     */
    private RelativeLayout rl_phone, rl_qr;

    private String title;

    /**
     * Last profile parsed by initDoctorInfo, which also hands it to SessionManager.
     */
    private DoctorInfo me;
    /**
     * Stays false until initDoctorInfo gets a status 0 reply with the name, hospital, department
     * and title all non-null; while it is false, the message and address-book tabs only show a
     * toast.
     */
    private boolean isCompleteInfo;

    /**
     * Bound to the main looper, so the back-press reset runs on the UI thread and the next back
     * press can remove it.
     */
    protected final Handler mMainLoopHandler = new Handler(
            Looper.getMainLooper());
    /**
     * True during the two seconds after a first back press.
     */
    private boolean isOnKeyBacking;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored credentials go into the static Constant fields first, because chatInit below
        // reads Constant.AccountId and does nothing when it is empty.
        Constant.TOKEN = PreferenceUtils.getToken(this);
        Constant.AccountId = PreferenceUtils.getAccid(this);
        SessionManager.getInstance().refreshDoctorInfo();
        // This registration is paired with the unregister in onDestroy; EventBus delivers events
        // to the public onEvent methods by parameter type.
        EventBus.getDefault().register(aty);
        chatInit();
        // The profile is fetched asynchronously, so isCompleteInfo stays false until the reply
        // arrives.
        initDoctorInfo();
    }

    @Override
    public void initData() {
        super.initData();
        // Does nothing once the group-update preference has reached 1.
        updateSysmsgSchema();
        // Both tasks are posted with a 500 ms delay on a Handler of the calling thread's looper,
        // so they start only after the current setup work on that thread has finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                UpdateHelper updateHelper = new UpdateHelper.Builder(aty)
                        .checkUrl(Constant.CHECK_VERSION).isAutoInstall(false)
                        .build();
                updateHelper.check();
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                initLCDDevice();
            }
        }, 500);
    }

    /**
     * Links this device to the doctor's account, and only while no device id is stored locally. If
     * the server's reply already holds an lcd device id, that id is cached. If it holds none, the
     * AVInstallation is saved in the background, its installation id is posted to
     * DOCTOR_UPDATEDEVICE and that id is then cached. The local id is written only at these
     * points, so a failed request, a non-zero status or a failed save leaves it empty, and the
     * whole path runs again on the next launch.
     */
    private void initLCDDevice() {
        if (StringUtils.isEmpty(PreferenceUtils.getLinconDeviceId(aty))) {
            VolleyHttp.getInstance().get(Constant.DOCTOR_DEVICE, true,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            KJLoger.debug("log:" + response.toString());
                            try {
                                JSONObject obj = new JSONObject(response);
                                int status = obj.optInt("status");
                                if (status == 0) {
                                    MobileDevice md = JSON.parseObject(
                                            obj.getString("data"),
                                            MobileDevice.class);
                                    if (StringUtils.isEmpty(md
                                            .getLcd_device_id())) {
                                        AVInstallation
                                                .getCurrentInstallation()
                                                .saveInBackground(new SaveCallback() {

                                                    @Override
                                                    public void done(
                                                            AVException e) {
                                                        // A non-null AVException means the save failed;
                                                        // nothing is posted or stored then.
                                                        if (e == null) {
                                                            // 保存成功
                                                            String installationId = AVInstallation
                                                                    .getCurrentInstallation()
                                                                    .getInstallationId();
                                                            // 关联ID
                                                            final Map<String, String> params = new HashMap<String, String>();
                                                            // params is final so the nested response listener
                                                            // can read the id back from it when caching it
                                                            // locally.
                                                            params.put("id",
                                                                    installationId);
                                                            VolleyHttp
                                                                    .getInstance()
                                                                    .post(Constant.DOCTOR_UPDATEDEVICE,
                                                                            true,
                                                                            new Response.Listener<String>() {
                                                                                @Override
                                                                                public void onResponse(
                                                                                        String response) {
                                                                                    KJLoger.debug("log:"
                                                                                            + response
                                                                                                    .toString());
                                                                                    // 关联ID
                                                                                    PreferenceUtils
                                                                                            .setLinconDeviceId(
                                                                                                    aty,
                                                                                                    params.get("id"));
                                                                                }
                                                                            },
                                                                            new Response.ErrorListener() {
                                                                                @Override
                                                                                public void onErrorResponse(
                                                                                        VolleyError error) {
                                                                                    KJLoger.debug("log:"
                                                                                            + error.toString());
                                                                                }
                                                                            },
                                                                            params);
                                                        }
                                                    }
                                                });
                                    } else {
                                        // The server already has a device id, so it is cached
                                        // directly and no installation save happens.
                                        PreferenceUtils.setLinconDeviceId(aty,
                                                md.getLcd_device_id());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            KJLoger.debug("log:" + error.toString());
                        }
                    }, null);
        }
    }

    /**
     * 判断表中是否存在某个字段
     *
     * @param db
     * @param tableName
     * @param columnName
     * @return
     */
    private boolean checkColumnExists2(SQLiteDatabase db, String tableName,
            String columnName) {
        // Looks for a sqlite_master row named tableName whose CREATE statement text contains
        // columnName anywhere, using a LIKE pattern wrapped in %; one or more matching rows gives
        // true. For example, a table created with a groupId column matches '%groupId%', and one
        // created without it does not.
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery(
                            "select * from sqlite_master where name = ? and sql like ?",
                            new String[] { tableName, "%" + columnName + "%" });
            int count = 0;
            while (cursor.moveToNext()) {
                count++;
            }

            if (count > 0)
                result = true;
            else
                result = false;

        } catch (Exception e) {
            // Any query failure returns false, which makes the caller try to add the column.
            return result;
        } finally {
            // The finally block closes the cursor on both the normal return and the exception
            // return.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Copies group ids into stored SystemMessageStatus rows, and only while the group-update
     * preference is below 1. The work runs only after the SYS_MSG request answers. It first makes
     * sure the table exists and has a groupId column, then copies each server message's groupId
     * into the status row with the same message id. The flag is set to 1 only after a status 0
     * reply, so an error response, a non-zero status or a JSON failure leaves the work to run
     * again on the next launch.
     */
    private void updateSysmsgSchema() {
        int updated = PreferenceUtils.getGrpUpdate(aty);
        if (updated < 1) {
            VolleyHttp.getInstance().get(Constant.SYS_MSG, true,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            KJLoger.debug(response);
                            try {
                                // update schema
                                KJDB db = KJDB.getInstanceDb();
                                // The table must exist before sqlite_master can be checked for its
                                // column, and before the ALTER below can run.
                                db.checkTableExist(SystemMessageStatus.class);
                                if (!checkColumnExists2(
                                        db.getDb(),
                                        TableInfo.get(SystemMessageStatus.class)
                                                .getTableName(), "groupId")) {
                                    // The new column defaults to null, so existing rows stay valid
                                    // until the loop below fills it in.
                                    db.execsql("alter table "
                                            + TableInfo.get(
                                                    SystemMessageStatus.class)
                                                    .getTableName()
                                            + " add column groupId int default null");
                                }

                                List<SystemMessage> mData = new ArrayList<SystemMessage>();
                                JSONObject obj = new JSONObject(response);
                                if (obj.optInt("status") == 0) {
                                    mData = JSON.parseArray(
                                            obj.optString("data"),
                                            SystemMessage.class);
                                    // Messages are indexed by id so each stored row needs only one
                                    // lookup. Example: server messages id 5 (groupId 3) and id 9,
                                    // with stored rows msgId 5 and 7: row 5 gets groupId 3, and
                                    // row 7 is left unchanged because no message has id 7.
                                    SparseArray<SystemMessage> array = new SparseArray<SystemMessage>();
                                    for (SystemMessage sm : mData) {
                                        array.append(sm.getId(), sm);
                                    }
                                    // An empty list skips the row scan, but the flag below is
                                    // still set.
                                    if (mData.size() > 0) {
                                        KJDB db1 = KJDB.getInstanceDb();
                                        List<SystemMessageStatus> all = db1
                                                .findAll(SystemMessageStatus.class);
                                        for (SystemMessageStatus item : all) {
                                            SystemMessage sm = array.get(item
                                                    .getMsgId());
                                            if (sm != null) {
                                                item.setGroupId(sm.getGroupId());
                                                db1.update(item);
                                            }
                                        }
                                    }

                                    PreferenceUtils.setGrpUpdate(aty, 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            KJLoger.debug("log:" + error.toString());
                        }
                    }, null);
        }
    }

    /**
     * Builds the popup and the five fragments; the fragment order set here is the index scheme
     * that widgetClick and initTitle rely on.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        // popview is inflated with no parent so it can be handed to the PopupWindow; its two rows
        // open PhoneActivity and ShowQRCodeActivity.
        inflater = LayoutInflater.from(getApplicationContext());
        popview = inflater.inflate(R.layout.pop_home, null);
        pop = UIHelper.create().createPopWindow(popview);
        // popview相关
        rl_phone = (RelativeLayout) popview.findViewById(R.id.rl_phone);
        rl_qr = (RelativeLayout) popview.findViewById(R.id.rl_qr);
        // poppuwindow
        rl_phone.setOnClickListener(phoneClickListener);
        rl_qr.setOnClickListener(qrClickListener);

        MessageFragment msg = new MessageFragment();
        msg.setCtx(this);
        mine = new MineFragment();
        mine.setCtx(this);

        fpf = new NewFirstPageFragment();
        fpf.setCtx(this);
        patientFragment = new PatientFragment();
        doctorFragment = new DoctorFragment();
        doctorFragment.setCtx(this);
        patientFragment.setCtx(this);

        mFragments.add(fpf);
        mFragments.add(msg);
        mFragments.add(patientFragment);
        mFragments.add(doctorFragment);
        mFragments.add(mine);

        // All five fragments go into the same container in one transaction, and each one except
        // fpf is hidden, so the first page shows and matches currentItem = 0. Later switches use
        // hide and show, so each fragment keeps its view instead of being recreated.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentLayout, msg).hide(msg)
                .add(R.id.fragmentLayout, patientFragment).hide(patientFragment)
                .add(R.id.fragmentLayout, doctorFragment).hide(doctorFragment)
                .add(R.id.fragmentLayout, mine).hide(mine)
                .add(R.id.fragmentLayout, fpf).commit();

    }

    /**
     * Wires the title bar's buttons. The patient and doctor buttons are captured as final locals
     * so the listeners can swap their colors: the selected button gets app-color text on white,
     * and the other gets white text on the app color.
     */
    private void initTitle() {
     // titlebar
        final Button patient = titlebar.getPatientButton();
        final Button doctor = titlebar.getDoctorButton();
        titlebar.setOnQrcodeClickedListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showActivity(MainActivity.this, ShowQRCodeActivity.class);
            }
        });
        titlebar.setOnHelpClickedListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showActivity(MainActivity.this, HelpActivity.class);
            }
        });
        // The patient list's right button opens the popup: add a patient by phone, or my QR card.
        titlebar.setOnRightButtonClickedListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup drops down below the view that was clicked; onResume dismisses it
                // again.
                pop.showAsDropDown(v);
            }
        });

        titlebar.setOnPatientClickedListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event tells other subscribers about the switch to list 0. The tag is stored
                // on the title bar so a later tap on the address-book tab reopens the patient
                // list.
                EventBus.getDefault().post(new AddressTabChangeEvent(0));
                titlebar.setAddressTag(0);
                titlebar.setMode(TitleBarMode.PATIENT);
                patient.setTextColor(getResources().getColor(R.color.app_color));
                patient.setBackgroundColor(getResources().getColor(
                        R.color.white));
                doctor.setTextColor(getResources().getColor(R.color.white));
                doctor.setBackgroundColor(getResources().getColor(
                        R.color.app_color));
                // Switches straight to fragment 2 and updates both index and currentItem, so the
                // next widgetClick compares against the fragment really shown. Example: from
                // doctors (3), this hides 3, shows 2 and sets both fields to 2.
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mFragments.get(currentItem))
                        .show(mFragments.get(2)).commit();
                index = 2;
                currentItem = 2;
            }
        });

        titlebar.setOnDoctorClickedListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new AddressTabChangeEvent(1));
                titlebar.setAddressTag(1);
                titlebar.setMode(TitleBarMode.DOCTOR);
                doctor.setTextColor(getResources().getColor(R.color.app_color));
                doctor.setBackgroundColor(getResources().getColor(
                        R.color.white));
                patient.setTextColor(getResources().getColor(R.color.white));
                patient.setBackgroundColor(getResources().getColor(
                        R.color.app_color));
                // The add-doctor action is attached to the right-hand text each time the doctor
                // list is picked.
                titlebar.setOnRightTextClickedListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showActivity(MainActivity.this, AddDoctorActivity.class);
                    }
                });

                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mFragments.get(currentItem))
                        .show(mFragments.get(3)).commit();
                index = 3;
                currentItem = 3;
            }
        });
    }

    /**
     * Fetches the signed-in doctor's profile from GET_ME_URL. On status 0 it parses DoctorInfo and
     * sets isCompleteInfo by checking that the name and the job's hospital, department and title
     * are all non-null. It then shares the profile with SessionManager and stores the doctor's id
     * in preferences. On any other status it shows the server's message as a toast. It runs again
     * on each DoctorInfoEvent, so the gated tabs open once a later fetch finds the profile
     * complete.
     */
    private void initDoctorInfo() {
        VolleyHttp.getInstance().get(Constant.GET_ME_URL, true,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        KJLoger.debug("log:" + response.toString());
                        try {
                            JSONObject obj = new JSONObject(response);
                            int status = obj.optInt("status");
                            if (status == 0) {
                                me = JSON.parseObject(obj.getString("data"),
                                        DoctorInfo.class);

                                if (me.getName() != null
                                        && me.getJob().getHospital() != null
                                        && me.getJob().getDepartment() != null
                                        && me.getJob().getTitle() != null) {
                                    isCompleteInfo = true;
                                } else
                                    isCompleteInfo = false;

                                SessionManager.getInstance().setDoctorInfo(me);
                                PreferenceUtils.setUerId(aty,
                                        String.valueOf(me.getId()));
                            } else {
                                ViewInject.toast(obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KJLoger.debug("log:" + error.toString());
                    }
                }, null);
    }

    /**
     * Both popup rows are wired to these listeners in initWidget.
     */
    OnClickListener qrClickListener    = new OnClickListener() {

                                           @Override
                                           public void onClick(View v) {
                                               showActivity(aty,
                                                       ShowQRCodeActivity.class);

                                           }
                                       };

    OnClickListener phoneClickListener = new OnClickListener() {

                                           @Override
                                           public void onClick(View v) {
                                               showActivity(aty,
                                                       PhoneActivity.class);
                                           }
                                       };

    /**
     * Fragment index chosen by the last tap; widgetClick compares it with currentItem to decide
     * whether a transaction is needed, and the title bar's patient and doctor listeners set it as
     * well.
     */
    private int     index              = 0;

    /**
     * Handles taps on the four bottom tabs. Every tab first gets its normal look back. The tapped
     * case then sets index, the title-bar mode and title, and its own pressed look. The fragment
     * is swapped only when index differs from currentItem.
     */
    @Override
    public void widgetClick(View v) {


        super.widgetClick(v);
        // The reset runs before the switch, so it also runs when a gated tab is refused.
        resetTabBtn();
        switch (v.getId()) {
        case R.id.rl_home:
            index = 0;
            titlebar.setMode(TitleBarMode.FIRST_PAGE);
            titlebar.setTitle(getString(R.string.home));
           rb_home.setBackgroundResource(R.drawable.home_press);
            ctv_home.setTextColor(getResources().getColor(R.color.app_color));
            
            // Home mode sets the QR and help actions again, the same ones that initTitle sets.
            titlebar.setOnQrcodeClickedListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showActivity(MainActivity.this, ShowQRCodeActivity.class);
                }
            });
            titlebar.setOnHelpClickedListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showActivity(MainActivity.this, HelpActivity.class);
                }
            });
            break;
        case R.id.rl_msg:
            // The message tab opens only when isCompleteInfo holds; otherwise index keeps its old
            // value, so no fragment change follows.
            if (isCompleteInfo) {
                //点消息则相互间数据都还原
                fpf.resetDel();
                index = 1;
                titlebar.setMode(TitleBarMode.TITLE_ONLY);
                titlebar.setTitle(getResources()
                        .getString(R.string.msg_header_room));
               rb_msg.setBackgroundResource(R.drawable.msg_press);
                ctv_msg.setTextColor(getResources().getColor(R.color.app_color));
            } else {
                Toast.makeText(MainActivity.this, "请完善个人信息",
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.rl_address_book:
            if (isCompleteInfo) {
                fpf.resetDel();
                // Reopens the contact list last picked in the title bar: tag 0 gives patients (2),
                // and any other tag gives doctors (3).
                if (titlebar.getAddressTag() == 0) {
                    index = 2;
                    titlebar.setMode(TitleBarMode.PATIENT);
                } else {
                    index = 3;
                    titlebar.setMode(TitleBarMode.DOCTOR);
                }
                titlebar.setTitle(getResources()
                        .getString(R.string.address_books_footer));
               rb_address_book.setBackgroundResource(R.drawable.address_book_press);
               ctv_address_book.setTextColor(getResources().getColor(
                        R.color.app_color));

            } else {
                Toast.makeText(MainActivity.this, "请完善个人信息",
                        Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.rl_me:
            // The mine tab is not gated by isCompleteInfo, and it refreshes its fragment on every
            // tap, even when that fragment is already shown.
            fpf.resetDel();
            index = 4;
            titlebar.setMode(TitleBarMode.TITLE_ONLY);
            titlebar.setTitle(getResources().getString(R.string.mine_footer));
            rb_mine.setBackgroundResource(R.drawable.mine_press);
            ctv_mine.setTextColor(getResources().getColor(R.color.app_color));
            mine.refresh();
            break;
        }
        // Example: on messages (1), tapping mine sets index to 4, hides 1, shows 4 and sets
        // currentItem to 4; tapping mine again finds both at 4 and skips the transaction.
        if (currentItem != index) {
            getSupportFragmentManager().beginTransaction()
                    .hide(mFragments.get(currentItem))
                    .show(mFragments.get(index)).commit();
            currentItem = index;
        }
  
    
    }

    /**
     * Puts all four tab icons and labels back to their normal drawables and footer text color;
     * widgetClick then marks only the tapped tab.
     */
    protected void resetTabBtn() {
        rb_home.setBackgroundResource(R.drawable.home_normal);
        rb_msg.setBackgroundResource(R.drawable.msg_normal);
        rb_address_book.setBackgroundResource(R.drawable.address_book_normal);
        rb_mine.setBackgroundResource(R.drawable.mine_normal);
        ctv_home.setTextColor(getResources().getColor(R.color.footer_text_color));
        ctv_msg.setTextColor(getResources().getColor(R.color.footer_text_color));
        ctv_address_book.setTextColor(getResources().getColor(R.color.footer_text_color));
        ctv_mine.setTextColor(getResources().getColor(R.color.footer_text_color));
    }

    @Override
    protected void onDestroy() {
        // Undoes the setup from onCreate: drops the EventBus registration, unsubscribes the
        // current user's push channel and closes the chat client with no callback.
        super.onDestroy();
        EventBus.getDefault().unregister(aty);
        PushManager.getInstance().unsubscribeCurrentUserChannel();
        ChatManager.getInstance().closeWithCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismissing here means the popup is gone when the user comes back from the phone or QR
        // screen it opened.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Clears the back-press flag when the two-second window ends; onKeyDown removes this runnable
     * early when a second press comes in time.
     */
    private final Runnable onBackTimeRunnable       = new Runnable() {
                                                          public void run() {
                                                              isOnKeyBacking = false;
                                                          }
                                                      };

    /**
     * Fetches the profile again, which also recomputes isCompleteInfo.
     */
    public void onEvent(DoctorInfoEvent event) {
        initDoctorInfo();
    }

    /**
     * Static, so its only input is Constant.AccountId, which onCreate fills from preferences. With
     * an empty id nothing happens; otherwise the chat manager is first set up for that user and
     * then its client is opened.
     */
    public static void chatInit() {
        if (!StringUtils.isEmpty(Constant.AccountId)) {
            ChatManager chatManager = ChatManager.getInstance();
            chatManager.setupManagerWithUserId(Constant.AccountId);
            chatManager.openClient(null);
        }
    }

    /**
     * Shows the unread badge with the count, for example 3 as "3"; zero or less sets the badge to
     * GONE, which also frees its layout space.
     */
    public void onEvent(UnreadMsgEvent event) {
        if (event.getUnreadNum() > 0) {
            tv_msg_num.setVisibility(View.VISIBLE);
            tv_msg_num.setText(String.valueOf(event.getUnreadNum()));
        } else {
            tv_msg_num.setVisibility(View.GONE);
        }
    }

    public void onEvent(RefreshEvent event) {
        // the adapter is not always set up
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the system-message dot; any count above zero shows it.
     */
    public void onEvent(SysMsgRefreshEvent event) {
        if (event.getNum() > 0)
            unread.setVisibility(View.VISIBLE);
        else
            unread.setVisibility(View.GONE);
    }

    /**
     * Back needs two presses within two seconds to exit. Example: a press at 0 s sets
     * isOnKeyBacking, shows a toast and schedules the reset for 2 s. A second press at 1.5 s
     * cancels the reset and exits the whole app through KJActivityStack. A second press at 2.5 s
     * finds the flag already cleared and starts a new window. Other keys go to the superclass, and
     * back presses always return true, marking the key as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isOnKeyBacking) {
                mMainLoopHandler.removeCallbacks(onBackTimeRunnable);
                isOnKeyBacking = false;
                KJActivityStack.create().AppExit(aty);
            } else {
                isOnKeyBacking = true;
                ViewInject.toast("再按一次退出");
                // 两秒内再按一次返回键则退出
                mMainLoopHandler.postDelayed(onBackTimeRunnable, 2000);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Gives other code access to the bound title bar.
     */
    public TitleBar getTitlebar() {
        return titlebar;
    }

    /**
     * Replaces the title bar field that widgetClick and the later listener calls use.
     */
    public void setTitlebar(TitleBar titlebar) {
        this.titlebar = titlebar;
    }

}
