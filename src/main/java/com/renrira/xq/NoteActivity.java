/*
 * Shows the note layout as this screen's whole content.
 */
package com.renrira.xq;

import android.app.Activity;
import android.os.Bundle;

/**
 * 说明页，显示三段说明文字
 */
public class NoteActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
	}
}
