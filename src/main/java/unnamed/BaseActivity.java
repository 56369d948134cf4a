/*
 * MainActivity's behaviour: on create it starts the Flutter engine, joins the VPN plug-in to it and
 * answers the device-type channel. Consent-screen results go to the plug-in, and a destroyed
 * activity leaves the plug-in without one.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class BaseActivity extends Activity {
    public FlutterEngine engine;
    public SingboxPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
        plugin = new SingboxPlugin(this, engine);
        new MethodChannelImpl(engine, "cc.braravia.app/device").setMethodCallHandler(new DispatchingCallback(2, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        plugin.onActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onDestroy() {
        plugin.activity = null;
        super.onDestroy();
    }
}
