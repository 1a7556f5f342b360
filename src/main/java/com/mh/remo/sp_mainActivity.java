/*
 * Runs the speaker screen as a tab activity. On creation it selects the current device from
 * config.sp, starts the shared playback and dance threads, and loads scenes, music, radio stations
 * and saved playback state from remodate.db into config. It then picks one of three layout
 * dimension sets by config.reslevel, builds the device list adapter and adds four tabs. mHandler
 * is stored in config.spHandler: it sends the rule list to the device over HTTP, shows a toast
 * when the reply fails, and switches to the music tab on message 1006.
 */
package com.mh.remo;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class sp_mainActivity extends TabActivity {


    /**
     * Stays null until initTabHost first runs; the null check there keeps the four tabs from being
     * added a second time.
     */
    TabHost tabHost=null;
    Handler   handler = new Handler();
    /**
     * Opened and closed inside GetDataFromDB, so it is not open outside that call.
     */
    private SQLiteDatabase database;


    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onResume() {


        super.onResume();
	
    }
	

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sw_main);


        // config.cur_sp must be a valid index into config.sp, or get throws
        // IndexOutOfBoundsException; SetRule later sends to config.curdev.m_url.
        config.curdev= config.sp.get(config.cur_sp);

         // The playback and dance threads live in config and are started only once. Later creations
         // of this activity reuse the running threads.
         if (config.ctrlThread == null) {
             config.ctrlThread = new sp_MusicThread(this);
             config.ctrlThread.start();
             config.danceThread = new sp_danceMusic();
             config.danceThread.start();
         }

        // Runs before initTabHost, so the config lists are already filled when sp_musicActivity
        // reads config.musiclist in its onCreate.
        GetDataFromDB();

        // Level 2 takes the largest set, level 1 the middle one and any other value the smallest;
        // offsets use integer division, e.g. clrX = (1000-831)/2 = 84 here, and layX =
        // (1080-1000)/2 = 40 on a 1080-pixel-wide screen, negative if the screen is narrower than
        // lysize.
        if(config.reslevel==2){
            config.clr_width=831;
            config.clr_height=831;
            config.lysize=1000;
            config.RADIUS=129;
            config.SIZE=270;
            config.layX=(config.dm.widthPixels-config.lysize)/2;
            config.layY=309;
            config.clrX=(config.lysize-config.clr_width)/2;
            config.clrY=(config.lysize-config.clr_height)/2;
            config.Lay_Radius=config.lysize/2-35;
            config.Rot_Radius=414;
            config.Btn_Radius =171;
            config.Br_Radius =90;
            config.laySceneX=270;
            config.laySceneY=318;
            config.ptX=60;
            config.ptY=105;
            config.ploc=75;
            config.flagwidth=120;
        }
        else if(config.reslevel==1){
            config.clr_width=554;
            config.clr_height=554;
            config.lysize=680;
            config.RADIUS=86;
            config.SIZE=180;
            config.layX=(config.dm.widthPixels-config.lysize)/2;
            config.layY=205;
            config.clrX=(config.lysize-config.clr_width)/2;
            config.clrY=(config.lysize-config.clr_height)/2;
            // Radius is half the layout minus a margin, e.g. 680/2-25 = 315.
            config.Lay_Radius=config.lysize/2-25;
            config.Rot_Radius=277;
            config.Btn_Radius =114;
            config.Br_Radius =60;
            config.laySceneX=180;
            config.laySceneY=212;
            config.ptX=40;
            config.ptY=70;
            config.ploc=50;
            config.flagwidth=80;

        }
        else{
            config.clr_width=368;
            config.clr_height=368;
            config.lysize=452;
            config.RADIUS=56;
            config.SIZE=120;
            config.layX=(config.dm.widthPixels-config.lysize)/2;
            config.layY=136;
            // In the smallest set the colour area sits at (452-368)/2 = 42 inside the layout.
            config.clrX=(config.lysize-config.clr_width)/2;
            config.clrY=(config.lysize-config.clr_height)/2;
            config.Lay_Radius=config.lysize/2-18;
            config.Rot_Radius=184;
            config.Btn_Radius =76;
            config.Br_Radius =40;
            config.laySceneX=120;
            config.laySceneY=138;
            config.ptX=20;
            config.ptY=50;
            config.ploc=35;
            config.flagwidth=52;
        }

        // Set before the tabs are created, so messages sent through config.spHandler reach this
        // activity's handler.
        config.spHandler=mHandler;

        initDevList();
        initTabHost();


    }

    /**
     * Clears and refills config.SceneList, config.musiclist and config.radiolist from the tables
     * of the same names; an empty table leaves its list empty. The radio column "title" becomes
     * the entry's name. Only the first row of table main is read into config.music, and an empty
     * main table leaves those values as they were.
     */
    private void GetDataFromDB(){
        Cursor cur;
        config.scenestruct tmpscene;
        config.SceneList.clear();
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
                + "remodate.db", null);

        cur = database.rawQuery("SELECT * FROM scene", null);
        if (cur!=null && cur.moveToFirst()) {
            do{
                tmpscene=new config.scenestruct();
                tmpscene.id=cur.getInt(cur.getColumnIndex("id"));
                tmpscene.name= cur.getString(cur.getColumnIndex("name"));
                tmpscene.pic= cur.getString(cur.getColumnIndex("pic"));
                tmpscene.rule= cur.getString(cur.getColumnIndex("rule"));
                config.SceneList.add(tmpscene);
            }while(cur.moveToNext());
        }
        cur.close();


        config.musiclist.clear();
        cur=database.rawQuery("SELECT * FROM music",null);

        if (cur.moveToFirst()) {

            do{
                config.musicinfo curmusic=new config.musicinfo();
                curmusic.name= cur.getString( cur.getColumnIndex("name"));
                curmusic.artist=cur.getString( cur.getColumnIndex("artist"));
                curmusic.path= cur.getString(cur.getColumnIndex("path"));
                curmusic.duration=cur.getInt(cur.getColumnIndex("duration"));
                config.musiclist.add(curmusic);
            }while(cur.moveToNext());
        }
        cur.close();



        config.radiolist.clear();
        cur=database.rawQuery("SELECT * FROM radio",null);
        if (cur!=null&&cur.moveToFirst()) {

            do{
                config.radioinfo curradio=new config.radioinfo();
                curradio.name= cur.getString( cur.getColumnIndex("title"));
                curradio.url=cur.getString( cur.getColumnIndex("url"));
                config.radiolist.add(curradio);
            }while(cur.moveToNext());
        }
        cur.close();

        cur=database.rawQuery("SELECT * FROM main",null);
        // A single row holds the saved music mode, item index, file position and seconds.
        if (cur.moveToFirst()) {

            config.music.musicmode=cur.getInt(cur.getColumnIndex("musicmode"));
            config.music.musicitem=cur.getInt(cur.getColumnIndex("musicitem"));
            config.music.filepos=cur.getInt(cur.getColumnIndex("musicpos"));
            config.music.filesec=cur.getInt(cur.getColumnIndex("musicsec"));
        }
        cur.close();

        database.close();

    }



    /**
     * Builds one row map per device, in config.sp order, so a row index is also a device index.
     * The location icon is chosen by isLocal. The keys array and the view-id array pair up by
     * position: icon to SelectIcon, title to devname, location to postionicon. Each call replaces
     * config.sp_listItemAdapter with a new adapter.
     */
    public void initDevList() {
        HashMap<String, Object> map = null;
        config.sp_listItem.clear();

        for (int i = 0; i < config.sp.size(); i++) {

            map = new HashMap<String, Object>();

            map.put("ItemIcon", R.drawable.lighticon);
            if(config.sp.get(i).isLocal){
                map.put("ItemLocal",R.drawable.localicon);
            }
            else{
                map.put("ItemLocal",R.drawable.remoteicon);
            }

            map.put("ItemTitle", config.sp.get(i).m_name);

            config.sp_listItem.add(map);

        }

        config.sp_listItemAdapter = new MySimpleAdapter(this,
                config.sp_listItem,
                R.layout.list_item,
                new String[]{"ItemIcon", "ItemTitle","ItemLocal"},
                new int[]{R.id.SelectIcon, R.id.devname,R.id.postionicon},0);

        config.sp_listItemAdapter.notifyDataSetChanged();
    }


    /**
     * Tab order fixes the indexes: 0 device, 1 music, 2 radio, 3 system. The handler relies on
     * index 1 being the music tab. Each tab hosts the activity named in its intent.
     */
    public void initTabHost() {

        if (tabHost==null) {
            tabHost = this.getTabHost();



            tabHost.addTab(tabHost.newTabSpec("tab1")
                    .setIndicator(this.getResources().getString(R.string.device),getResources().getDrawable(R.drawable.homeicon))
                    .setContent(new Intent(this, sp_deviceActivity.class)));


            tabHost.addTab(tabHost.newTabSpec("tab2")
                    .setIndicator(this.getResources().getString(R.string.music), getResources().getDrawable(R.drawable.musicicon))
                    .setContent(new Intent(this, sp_musicActivity.class)));


            tabHost.addTab(tabHost.newTabSpec("tab3")
                    .setIndicator(this.getResources().getString(R.string.radio), getResources().getDrawable(R.drawable.radioicon))
                    .setContent(new Intent(this, sp_radioActivity.class)));


            tabHost.addTab(tabHost.newTabSpec("tab4")
                    .setIndicator(this.getResources().getString(R.string.system), getResources().getDrawable(R.drawable.seticon))
                    .setContent(new Intent(this, setActivity.class)));


        }

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Forwards touches to the static detector in sp_deviceActivity; if that field is still
        // null this throws NullPointerException.
        return sp_deviceActivity.detector.onTouchEvent(event);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than the three below are ignored.
            switch (msg.what) {

                case config.STATE_SETRULE:
                    SetRule();
                    break;
                case config.lightcmd.SET_RULE:
                    AnalySetRule(msg.getData().getInt("code"));
                    break;
                // Index 1 is the music tab, the second tab added in initTabHost.
                case 1006:
                    tabHost.setCurrentTab(1);
                    break;
            }
        }
    };

    /**
     * Builds {"sn":"<id>","rule":[...]} with one object per entry of config.sp_rulelist, in list
     * order, and sends it. The reply comes back to mHandler under SET_RULE. JSONObject.quote adds
     * the quotes and escaping for the name. Start and end times go inside quotes unescaped. Each
     * weekday array needs at least seven entries, and the colour is split into 0–255 red, green
     * and blue values. Locale.US keeps the %d digits ASCII. With an empty list the result is
     * "rule":[].
     */
    public void SetRule(){
        String str;
        StringBuffer ruleMsg=new StringBuffer();
        for(int i=0;i<config.sp_rulelist.size();i++){
            String tmpMsg=String.format(Locale.US, ",{\"rname\":%s,\"en\":%d,\"time\":[\"%s\",\"%s\"],\"spk\":%d,\"day\":[%d,%d,%d,%d,%d,%d,%d],\"r\":%d,\"g\":%d,\"b\":%d,\"br\":%d}",
                    org.json.JSONObject.quote(config.sp_rulelist.get(i).name),config.sp_rulelist.get(i).isenable,config.sp_rulelist.get(i).starttime,config.sp_rulelist.get(i).endtime,config.sp_rulelist.get(i).spk,
                    config.sp_rulelist.get(i).weekday[0],config.sp_rulelist.get(i).weekday[1],config.sp_rulelist.get(i).weekday[2],config.sp_rulelist.get(i).weekday[3],
                    config.sp_rulelist.get(i).weekday[4],config.sp_rulelist.get(i).weekday[5],config.sp_rulelist.get(i).weekday[6],
                    Color.red(config.sp_rulelist.get(i).color),Color.green(config.sp_rulelist.get(i).color),Color.blue(config.sp_rulelist.get(i).color) ,config.sp_rulelist.get(i).br);
            // the first entry drops its leading comma
            if(i==0)
            {
                // With two rules the pieces join as {...},{...}, so no comma comes before the
                // first object.
                ruleMsg.append(tmpMsg.substring(1));
            }
            else{
                ruleMsg.append(tmpMsg);
            }
        }
        // The serial comes from config.sp at cur_sp while the URL comes from config.curdev; these
        // are the same device unless cur_sp changed after onCreate.
        str=String.format("{\"sn\":\"%s\",\"rule\":[%s]}",config.sp.get(config.cur_sp).m_id,ruleMsg.toString());
        config.SendHttp(mHandler,config.lightcmd.SET_RULE,str,config.curdev.m_url,this);
    }

    /**
     * Only HTTP 200 counts as success, which stays silent; any other code, including an error code
     * from SendHttp, shows a centred long toast.
     */
    public  void AnalySetRule(int code)
    {

        if(code!=200){

            Toast toast = Toast.makeText(getApplicationContext(), getResources()
                    .getString(R.string.failed), Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }


    }


}
