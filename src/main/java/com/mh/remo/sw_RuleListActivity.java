/*
 * Lists the timer rules of the selected switch device and lets the user switch device, add a rule,
 * edit one or delete one. Rules live in the shared config.sw_rulelist. UpdateRuleList clears that
 * list and GetRuleList sends a request through config.SendHttp. The reply comes back to mHandler
 * as GET_RULE, and AnalyRule parses it and asks for further pages until the reported count is
 * reached. Adding or editing hands a rule to sw_RuleEditActivity through config.sw_newrule, with
 * config.cur_rule marking the selected row. A delete sends a CTRL_RULE request, and its reply
 * triggers a delayed reload.
 */
package com.mh.remo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class sw_RuleListActivity extends Activity {

    private ListView myList;
    /**
     * Wraps config.sw_rulelist, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private BaseAdapter adapter = null;

    private TextView devname;

    /**
     * Progress dialog shown before a reload and dismissed when a GET_RULE reply is handled.
     */
    private Dialog showdialog;

    /**
     * Page index sent by GetRuleList, reset to 0 by UpdateRuleList for each reload.
     */
    private int currentPage;
    /**
     * The "page" value of the last parsed reply, which AnalyRule compares with the list size to
     * decide whether to fetch more.
     */
    private int total;

    private Button addBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rulelist);

        myList = (ListView) findViewById(R.id.listrule);
        devname = (TextView) findViewById(R.id.choosedev);
        addBtn = (Button) findViewById(R.id.addrule);

        showdialog = new Dialog(sw_RuleListActivity.this, R.style.NoBorderDialog);

        showdialog.setContentView(R.layout.dialog_progress);

        // The adapter also receives mHandler. The handler's CONFIG_EDITRULE and CONFIG_RULE cases
        // reuse AnalyMenu and AnalyConfigRule, which act on config.cur_rule.
        adapter = new My_SwRuleItem(this, config.sw_rulelist, mHandler);

        myList.setAdapter(adapter);

        myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Stored globally because AnalyMenu, AnalyConfigRule and delRule all read
                // config.cur_rule rather than a parameter.
                config.cur_rule = position;
                AnalyMenu();

                // Returning true consumes the long press, so the short-click listener does not
                // also open the editor.
                return true;
            }
        });
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                config.cur_rule = position;

                AnalyConfigRule();
            }
        });

    }

    /**
     * Receives the replies for both SendHttp calls in this class, plus local commands. It runs on
     * the main thread because it is created there, so it can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case config.cmd.CTRL_RULE:
                    // rule change sent: reload the list
                    config.sw_rulelist.clear();
                    // Emptying the list right away makes the deleted row disappear before the
                    // reload finishes.
                    adapter.notifyDataSetChanged();
                    handler.postDelayed(UpdateRuleList, 800);
                    break;
                case config.cmd.GET_RULE:
                    // rule list page received
                    AnalyRule(msg.getData().getInt("code"), msg.getData()
                            .getString("response"));

                    break;
                case config.CONFIG_EDITRULE:
                    AnalyMenu();
                    break;
                case config.CONFIG_RULE:
                    AnalyConfigRule();
                    break;
                // Builds a fresh progress dialog and shows it. Later dismiss calls in AnalyRule
                // act on this new instance.
                case 10000:
                    showdialog = new Dialog(sw_RuleListActivity.this,
                            R.style.NoBorderDialog);

                    showdialog.setContentView(R.layout.dialog_progress);
                    showdialog.show();
                    break;
            }

        }
    };
    /**
     * Used only to post UpdateRuleList with a delay.
     */
    Handler handler = new Handler();
    Runnable UpdateRuleList = new Runnable() {
        public void run() {

            config.sw_rulelist.clear();
            adapter.notifyDataSetChanged();
            // Paging restarts at page 0 on every reload, so a new fetch never continues from an
            // earlier page.
            currentPage = 0;

            GetRuleList();

        }
    };

    @SuppressWarnings("deprecation")
    public void GetRuleList() {
        // Builds a request such as {"sn":"<m_id>","page":0}. The page number comes from
        // currentPage, which UpdateRuleList sets to 0 and AnalyRule advances.
        final String str = String.format(Locale.US,
                "{\"sn\":\"%s\",\"page\":%d}", config.curdev.m_id,
                currentPage);
        // The reply reaches mHandler as GET_RULE, with "code" and "response" in its data bundle.
        config.SendHttp(mHandler, config.cmd.GET_RULE, str, config.curdev.m_url,this);

    }

    /**
     * Parses one page of rules and appends them to config.sw_rulelist. Fetching continues until
     * the list holds "page" entries or a page adds none. On a failed response, or a page that
     * cannot be read, it shows a toast.
     */
    public void AnalyRule(int code, String m_Array) {
        // Dismissed on every reply, so a failed request does not leave the dialog up.
        showdialog.dismiss();
        if (code != config.RESULT_OK) {
            Toast toast = Toast.makeText(sw_RuleListActivity.this,
                    getString(R.string.failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The size before this page; if a page adds nothing, paging stops even when total is
            // not reached.
            int count = config.sw_rulelist.size();
            try {

                JSONObject object = new JSONObject(m_Array);
                total = object.getInt("page");
                final JSONArray ruleArray = new JSONArray(object.getString("rule"));
                for (int i = 0; i < ruleArray.length(); i++) {

                    // Reuses object for each rule entry, because the outer reply is no longer
                    // needed once total and ruleArray are read.
                    object = new JSONObject(ruleArray.getString(i));

                    config.swrule rule = new config.swrule();

                    JSONArray portarray = new JSONArray(object.getString("port"));
                    for (int n = 0; n < portarray.length(); n++) {
                        // Fills ports from index 0; slots past the JSON array's length keep their
                        // defaults.
                        rule.port[n] = portarray.getInt(n);
                    }
                    rule.id = object.getInt("id");
                    // Kept without the zone's raw offset, which the enable switch adds back.
                    rule.day = object.getInt("day") - TimeZone.getDefault().getRawOffset() / 1000;

                    // A raw "day" of 0 means the rule has no absolute date. "time" is then read as
                    // minutes and split, so 605 gives 10 h 5 min, and the date is set to today.
                    if (object.getInt("day") == 0) {
                        rule.distanceTime = object.getInt("time");
                        rule.date[0] = Calendar.getInstance().get(Calendar.YEAR);
                        rule.date[1] = Calendar.getInstance().get(Calendar.MONTH) + 1;
                        rule.date[2] = Calendar.getInstance().get(
                                Calendar.DAY_OF_MONTH);

                        rule.time[0] = object.getInt("time") / 60;
                        rule.time[1] = object.getInt("time") % 60;
                    } else {
                        // Otherwise getRealTime turns "day" into text read at fixed positions:
                        // characters 0–3 year, 5–6 month, 8–9 day, 11–12 hour, 14–15 minute.
                        String time = sw_RuleEditActivity.getRealTime(object.getInt("day"));
                        rule.date[0] = Integer.valueOf(time.substring(0, 4));
                        rule.date[1] = Integer.valueOf(time.substring(5, 7));
                        rule.date[2] = Integer.valueOf(time.substring(8, 10));

                        rule.time[0] = Integer.valueOf(time.substring(11, 13));
                        rule.time[1] = Integer.valueOf(time.substring(14, 16));

                    }
                    // Only an "en" of 1 counts as enabled.
                    rule.isenable = object.getInt("en") == 1 ? true : false;

                    portarray = new JSONArray(object.getString("week"));
                    for (int n = 0; n < portarray.length(); n++) {
                        rule.weekday[n] = portarray.getInt(n);
                    }

                    config.sw_rulelist.add(rule);
                }

            } catch (JSONException e) {
                // Rules parsed before the error stay in the list, and the size check below still
                // decides whether to request another page.
                e.printStackTrace();
                Toast toast = Toast.makeText(sw_RuleListActivity.this,
                        getString(R.string.failed), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // If a page fell short, the next page is requested. Only once the count reaches total,
            // or a page adds no rule, is the adapter refreshed and the dialog closed.
            if (config.sw_rulelist.size() < total && config.sw_rulelist.size() > count) {
                currentPage++;
                GetRuleList();
            } else {
                adapter.notifyDataSetChanged();
                showdialog.dismiss();
            }

        }

    }

    public void OnRuleAdd(View v) {
        // Does nothing once 12 rules exist.
        if (config.sw_rulelist.size() < 12) {
            config.sw_newrule = new config.swrule();
            Calendar mCalendar = Calendar.getInstance();

            config.sw_newrule.date[0] = mCalendar.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added to store 1–12.
            config.sw_newrule.date[1] = mCalendar.get(Calendar.MONTH) + 1;
            config.sw_newrule.date[2] = mCalendar.get(Calendar.DAY_OF_MONTH);

            config.sw_newrule.time[0] = mCalendar.get(Calendar.HOUR_OF_DAY);
            config.sw_newrule.time[1] = mCalendar.get(Calendar.MINUTE);

            Intent intent = new Intent();
            intent.setClass(sw_RuleListActivity.this, sw_RuleEditActivity.class);
            // ISEDIT false tells the editor this is a new rule.
            intent.putExtra("ISEDIT", false);

            startActivity(intent);
        }
    }

    public void OnRuleBack(View v) {
        finish();
    }

    public void OnSelDev(View v) {

        AlertDialog.Builder listDlg = new AlertDialog.Builder(
                sw_RuleListActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.devlist, null);

        final ListView myListView = (ListView) dialogView
                .findViewById(R.id.devlistview);
        // Reuses the shared device adapter, so the picker shows the entries of config.sw.
        myListView.setAdapter(config.sw_listItemAdapter);

        listDlg.setView(dialogView);
        final AlertDialog dlg = listDlg.show();

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                // arg2 indexes config.sw. curdev must change before the reload, because
                // GetRuleList reads curdev.m_id and m_url.
                config.cur_sw = arg2;
                config.curdev = config.sw.get(config.cur_sw);

                dlg.dismiss();

                config.saveswid(config.sw.get(config.cur_sw).m_id);
                devname.setText(config.curdev.m_name);

                showdialog.show();

                // Reloads the rules for the newly chosen device after 200 ms.
                handler.postDelayed(UpdateRuleList, 200);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, for example from the editor, so saved changes
        // appear. This is skipped when config.sw is empty.
        if (config.sw.size() != 0) {
            devname.setText(config.curdev.m_name);
            showdialog.show();

            handler.postDelayed(UpdateRuleList, 800);
        }
    }

    private void AnalyConfigRule() {
        Intent intent = new Intent();
        intent.setClass(sw_RuleListActivity.this, sw_RuleEditActivity.class);
        intent.putExtra("ISEDIT", true);
        // Hands over the list element itself rather than a copy, so the editor works on the same
        // object the list holds.
        config.sw_newrule = config.sw_rulelist.get(config.cur_rule);
        startActivity(intent);
    }

    public void OnHome(View v) {

        finish();
    }

    private void AnalyMenu() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.edit))
                .setItems(new String[] { getString(R.string.edit),
                        getString(R.string.delete) },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Item 0 opens the editor. Item 1 shows progress and deletes the
                                // rule at config.cur_rule.
                                if (which == 0)
                                    AnalyConfigRule();
                                else {
                                    showdialog.show();
                                    delRule();
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Sends the rule at config.cur_rule with "mode" set to 2 and "en" inverted from isenable.
     * Single-output devices (m_num 1) send one port value and others send six. day and
     * distanceTime are sent as stored. The reply arrives as CTRL_RULE, which clears the list and
     * schedules a reload.
     */
    private void delRule() {
        String str = "";
        if (config.curdev.m_num == 1)
            str = String.format(Locale.US,
                    "{\"sn\":\"%s\",\"mode\":%d,\"id\":%d,\"en\":%d,\"port\":[%d],\"day\":%d,\"time\":%d,"
                            + "\"week\":[%d,%d,%d,%d,%d,%d,%d]}",
                    config.curdev.m_id, 2, config.sw_rulelist.get(config.cur_rule).id,
                    config.sw_rulelist.get(config.cur_rule).isenable ? 0 : 1,
                    config.sw_rulelist.get(config.cur_rule).port[0], config.sw_rulelist.get(config.cur_rule).day,
                    config.sw_rulelist.get(config.cur_rule).distanceTime,
                    config.sw_rulelist.get(config.cur_rule).weekday[0], config.sw_rulelist.get(config.cur_rule).weekday[1], config.sw_rulelist.get(config.cur_rule).weekday[2],
                    config.sw_rulelist.get(config.cur_rule).weekday[3], config.sw_rulelist.get(config.cur_rule).weekday[4], config.sw_rulelist.get(config.cur_rule).weekday[5],
                    config.sw_rulelist.get(config.cur_rule).weekday[6]);
        else
            str = String
                    .format(Locale.US, "{\"sn\":\"%s\",\"mode\":%d,\"id\":%d,\"en\":%d,\"port\":[%d,%d,%d,%d,%d,%d],\"day\":%d,\"time\":%d,"
                            + "\"week\":[%d,%d,%d,%d,%d,%d,%d]}",
                            config.curdev.m_id, 2, config.sw_rulelist.get(config.cur_rule).id,
                            config.sw_rulelist.get(config.cur_rule).isenable ? 0 : 1,
                            config.sw_rulelist.get(config.cur_rule).port[0], config.sw_rulelist.get(config.cur_rule).port[1], config.sw_rulelist.get(config.cur_rule).port[2],
                            config.sw_rulelist.get(config.cur_rule).port[3], config.sw_rulelist.get(config.cur_rule).port[4], config.sw_rulelist.get(config.cur_rule).port[5],
                            config.sw_rulelist.get(config.cur_rule).day,config.sw_rulelist.get(config.cur_rule).distanceTime,config.sw_rulelist.get(config.cur_rule).weekday[0],
                            config.sw_rulelist.get(config.cur_rule).weekday[1], config.sw_rulelist.get(config.cur_rule).weekday[2], config.sw_rulelist.get(config.cur_rule).weekday[3],
                            config.sw_rulelist.get(config.cur_rule).weekday[4], config.sw_rulelist.get(config.cur_rule).weekday[5], config.sw_rulelist.get(config.cur_rule).weekday[6]);

        config.SendHttp(mHandler, config.cmd.CTRL_RULE,
                str, config.curdev.m_url,this);
    }
}
