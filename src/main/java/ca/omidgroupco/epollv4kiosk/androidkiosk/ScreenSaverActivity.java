package ca.omidgroupco.epollv4kiosk.androidkiosk;

import Controller.Global;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ca.omidgroupco.epollv4kiosk.R;

/**
 * Shows the screen saver image until a touch, which opens the form again.
 */
public class ScreenSaverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_saver);
        Global.Controller().screenSaverActivity = this;

        // The image is decoded again only after a new one was downloaded.
        if (Global.ScreenSaverChanged) {
            Global.ScreenSaverCache = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(Global.ScreenSaverImageAddress()));
            Global.ScreenSaverChanged = false;
        }
        ImageView imgScreenSaver = findViewById(R.id.imgScreenSaver);
        imgScreenSaver.setImageDrawable(Global.ScreenSaverCache);
        imgScreenSaver.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Global.Controller().ShowActivityAfterScreenSaverIntrupt();
                    finish();
                }
                return true;
            }
        });
    }
}
