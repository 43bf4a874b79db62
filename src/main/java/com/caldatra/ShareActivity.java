/*
 * Hosts the React Native component "MyShareEx" in its own activity and logs each creation.
 */
package com.caldatra;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;

public class ShareActivity extends ReactActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d("ShareActivity","da vao ShareActivity");
    super.onCreate(savedInstanceState);
  }

  @Override
  protected String getMainComponentName() {
    return "MyShareEx";
  }
}
