package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Makes a scene (extra EDIT false) or edits config.SceneList[curScene] (EDIT true): the scene's
 * lights are placed on a picture in sp_ZoomScene, which previews them on the speaker. Saving asks
 * a name and stores the scene through DBManager.SaveSceneToDB.
 */
public class sp_colorscene extends Activity {
	private sp_ZoomScene zoomscene;
	private boolean isedit = false;
	private config.scenestruct scene;
	private String[] names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_clrscene);
		zoomscene = (sp_ZoomScene) findViewById(R.id.imgscene);
		isedit = getIntent().getBooleanExtra("EDIT", false);
		if (isedit)
			scene = config.SceneList.get(config.curScene);
		else {
			// a new scene has no picture until one is chosen
			scene = new config.scenestruct();
			scene.pic = null;
		}
		// Each light of the scene's rule becomes an entry of BulbArray, the first one chosen.
		config.BulbArray.clear();
		config.curSceneBulb.clear();
		config.curSceneBulb.add(0);
		try {
			JSONArray lights = new JSONArray(scene.rule);
			names = new String[lights.length()];
			for (int i = 0; i < lights.length(); i++) {
				JSONObject obj = lights.getJSONObject(i);
				names[i] = obj.getString("name");
				config.light bulb = new config.light();
				bulb.m_id = obj.getString("id");
				bulb.color = obj.getInt("color");
				bulb.br = obj.getInt("br");
				bulb.x = obj.getInt("x");
				bulb.y = obj.getInt("y");
				config.BulbArray.add(bulb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (config.BulbArray.size() > 0)
			zoomscene.SetAngle(config.BulbArray.get(0).br);
		// the picture's colours are sampled from the drawn view, so it is set once the view is laid out
		if (scene.pic != null)
			zoomscene.post(new Runnable() {
				public void run() {
					zoomscene.setbkground(scene.pic);
				}
			});
	}

	public void OnSceneBack(View v) {
		finish();
	}

	/** The scene's picture from the gallery, as the socket pictures are chosen. */
	public void OnPhoto(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != 0 && data != null) {
			Cursor cur = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				scene.pic = cur.getString(0);
				zoomscene.setbkground(scene.pic);
			}
			if (cur != null)
				cur.close();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Chooses the light that the disc and the brightness knob move. */
	public void OnBulb(View v) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.select_blub))
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						config.curSceneBulb.clear();
						config.curSceneBulb.add(which);
					}
				}).show();
	}

	public void OnSceneSave(View v) {
		final MyEditText editlv = new MyEditText(this);
		new AlertDialog.Builder(this).setTitle(getString(R.string.name))
				.setIcon(android.R.drawable.ic_dialog_info).setView(editlv)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (editlv.getText().toString().length() == 0) {
							Toast toast = Toast.makeText(sp_colorscene.this, getString(R.string.nameisempty), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else
							SaveScene(editlv.getText().toString());
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
		editlv.setText(scene.name);
	}

	/** The rule is what sp_deviceActivity.SendSceneFromJson reads: one entry per light. */
	private void SaveScene(String name) {
		StringBuffer rule = new StringBuffer();
		for (int i = 0; i < config.BulbArray.size(); i++) {
			config.light bulb = config.BulbArray.get(i);
			rule.append(String.format(Locale.US, ",{\"name\":\"%s\",\"id\":\"%s\",\"color\":%d,\"br\":%d,\"x\":%d,\"y\":%d}",
					names[i], bulb.m_id, bulb.color, bulb.br, bulb.x, bulb.y));
		}
		scene.name = name;
		scene.rule = "[" + rule.substring(1) + "]";
		if (!isedit)
			config.SceneList.add(scene);
		DBManager.SaveSceneToDB(isedit ? config.curScene : config.SceneList.size() - 1, isedit ? 1 : 0);
		config.isModify = true;
		finish();
	}
}
