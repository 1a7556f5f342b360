/*
 * Lists config.musiclist and starts playback on the current device. Tapping a row on a local
 * device stores mode 1 and the row index in config.music, then asks the device for its light state
 * over HTTP. sp_musicplayer opens when the reply shows the speaker idle or this phone already
 * playing. The refresh button rescans the phone's audio through MediaStore, rewrites the music
 * table in remodate.db and config.musiclist, and rebuilds the rows.
 */
package com.mh.remo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class sp_musicActivity extends Activity {

	private ListView myList;
    /**
     * Rows are built in config.musiclist order, so a tapped position is also an index into
     * config.musiclist.
     */
    ArrayList<HashMap<String, Object>> listItem;
    private MySimpleAdapter listItemAdapter;

    @Override
      protected void onResume() {


        // Only redraws from listItem; the rows are not rebuilt, so a changed config.musiclist
        // appears only after UpdateList.
        listItemAdapter.notifyDataSetChanged();

          super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_music);

        myList=(ListView)findViewById(R.id.listmusic);

        listItem = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < config.musiclist.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("name", config.musiclist.get(i).name);
            map.put("artist", config.musiclist.get(i).artist);

            listItem.add(map);
        }


        // Music rows reuse the rule item layout: name is bound to ruletitle and artist to
        // ruletext.
        listItemAdapter=new MySimpleAdapter(this,
                listItem,
                R.layout.rule_item,
                new String[]{"name", "artist"},
                new int[]{R.id.ruletitle,R.id.ruletext},2);

        myList.setAdapter(listItemAdapter );




        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {

                // Remote devices are turned away before config.music is changed.
                if (!config.sp.get(config.cur_sp).isLocal) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.nosupportremote), Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;

                }

                // These are stored before the reply arrives, so they stay set even when the player
                // does not open.
                config.music.musicmode=1;
                config.music.musicitem=position;

                String str = String.format("{\"sn\":\"%s\"}",
                        config.curdev.m_id);

                // The reply is delivered to mHandler under GET_LIGHTSTATE and handled in
                // AnalyIsPlay.
                config.SendHttp(mHandler,config.lightcmd.GET_LIGHTSTATE,str,config.curdev.m_url,sp_musicActivity.this);

            }});




    }
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case config.lightcmd.GET_LIGHTSTATE:
                    AnalyIsPlay(msg.getData().getInt("code"),msg.getData().getString("response"));
                    break;


            }
        }
    };

    /**
     * The player opens when the device reports spkmode 0 (idle) or this phone is the one playing.
     * Otherwise a toast is shown. If the JSON fails to parse, spkmode keeps its previous value.
     */
    public void AnalyIsPlay(int code,String m_Array){
        // Any code other than RESULT_OK does nothing; no toast is shown.
        if(code==config.RESULT_OK){
            JSONObject obj;
            try {
                obj = new JSONObject(m_Array);
                config.light.spkmode=obj.getInt("spkmode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(config.light.spkmode==0||config.isPlaying==true){
                Intent intent = new Intent();
                intent.setClass(this, sp_musicplayer.class);
                startActivity(intent);
            }
            else{
                Toast toast = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.isplay), Toast.LENGTH_LONG);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }

        }

    }





    /**
     * Deletes every row of the music table and clears config.musiclist, then queries external
     * audio. The column indexes follow the projection: 0 title, 1 duration, 2 artist, 5 file path.
     * Rows with a null duration are skipped. Kept tracks go into the table and the list in the
     * same order, so both end up holding the same tracks.
     */
    private void GetRes(){
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
                + "remodate.db", null);

        database.delete("music", null, null);
        config.musiclist.clear();

        Cursor cursor = getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {android.provider.MediaStore.Audio.AudioColumns.TITLE,
                        android.provider.MediaStore.Audio.AudioColumns.DURATION, android.provider.MediaStore.Audio.AudioColumns.ARTIST, android.provider.MediaStore.Audio.AudioColumns._ID,
                        android.provider.MediaStore.Audio.AudioColumns.DISPLAY_NAME, android.provider.MediaStore.Audio.AudioColumns.DATA }, null, null, null );

        if( cursor != null && cursor.getCount() > 0 )
        {
            cursor.moveToFirst();

            do{
                ContentValues cv=new  ContentValues();
                cv.put("name", cursor.getString(0));
                if(cursor.getString(1) != null )
                {

                    cv.put("duration", cursor.getString(1));

                    // only tracks of at least 10 seconds are kept
                    if (cursor.getInt(1) >= 10000) {
                        cv.put("artist", cursor.getString(2));
                        cv.put("path", cursor.getString(5));
                        database.insert("music", null, cv);

                        config.musicinfo cur=new config.musicinfo();
                        cur.name=cursor.getString(0);
                        cur.duration=cursor.getInt(1);
                        cur.artist=cursor.getString(2);
                        cur.path=cursor.getString(5);
                        config.musiclist.add(cur);
                    }
                }

            }while(cursor.moveToNext());
        }
        if(cursor != null)
            cursor.close();

        // Converts the saved item's length to whole seconds, e.g. 215000 ms gives 215. If the
        // saved index falls outside the rescanned list, musiclen keeps its old value.
        if (config.music.musicitem >= 0 && config.music.musicitem < config.musiclist.size()) {
            config.music.musiclen=config.musiclist.get(config.music.musicitem).duration/1000;
        }

        UpdateList();

        database.close();
    }

    /**
     * Refills the same listItem object in place, because the adapter was built on that list.
     */
    private void UpdateList(){
        listItem.clear();

        for (int i = 0; i < config.musiclist.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("name", config.musiclist.get(i).name);
            map.put("artist", config.musiclist.get(i).artist);

            listItem.add(map);
        }
        listItemAdapter.notifyDataSetChanged();
    }


    public void OnHome(View v){
        finish();
    }

    /**
     * Rescans the music library and replaces the current list.
     */
    public void OnRefreshMusic(View v){
        GetRes();
    }

}
