package ca.omidgroupco.epollv4kiosk.androidkiosk;

import Controller.Global;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.omidgroupco.epollv4kiosk.R;

/**
 * Shows the winner image and the winner's code until a touch.
 */
public class WinnerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner);
        Global.Controller().winnerActivity = this;
        Global.WinnerIsShow = true;

        if (Global.WinnerMessageChanged) {
            Global.WinnerMessageCache = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(Global.WinnerMessageImageAddress()));
            Global.WinnerMessageChanged = false;
        }
        ((ImageView) findViewById(R.id.imgWinnerMessage)).setImageDrawable(Global.WinnerMessageCache);
        ((TextView) findViewById(R.id.txtWinnerCode)).setText(getString(R.string.winner_code, Global.WinnerCodeTMP));
        findViewById(R.id.layoutWinner).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Global.WinnerIsShow = false;
                    finish();
                }
                return true;
            }
        });
    }
}
