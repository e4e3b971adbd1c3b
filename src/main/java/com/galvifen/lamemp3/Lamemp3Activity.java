/*
 * Activity that only shows the activity_lamemp3 layout when it is created.
 */
package com.galvifen.lamemp3;

import android.app.Activity;
import android.os.Bundle;

public class Lamemp3Activity extends Activity{
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.activity_lamemp3);
	} 
}
