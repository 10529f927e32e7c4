/*
 * Provides the launch activity, which adds startup of the New Relic monitoring agent on top of
 * SmartAppActivity's own creation.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import android.os.Bundle;

import com.newrelic.agent.android.NewRelic;

public class MainActivity extends SmartAppActivity {


  @Override
  protected void onCreate(Bundle savedInstanceState) {

      // The base activity runs its setup first, and only then is the agent started against the
      // whole Application.
      super.onCreate(savedInstanceState);
      NewRelic.withApplicationToken("YOUR_NEW_RELIC_APPLICATION_TOKEN").start(this.getApplication());
  }
}
