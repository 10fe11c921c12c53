/*
 * Forwards the data URI it was opened with to F3 in the string extra "data", starts F3 and
 * finishes at once.
 */
package com.branenor.f3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class JumpActivity extends Activity {
		
		@Override  

		protected void onCreate(Bundle savedInstanceState) {
			Log.d("[RexLog]","JumpActivity::onCreate");
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			String data= intent.getDataString();
			Log.d("[RexLog]",data);
			Intent callIntent = new Intent(JumpActivity.this,F3.class);
			callIntent.putExtra("data", data);
			startActivity(callIntent);  
			finish();  
		  } 
}
