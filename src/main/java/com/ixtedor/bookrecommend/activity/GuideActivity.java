/*
 * First-run screen where the user picks one of three items before entering the home screen. The
 * three item views share one listener that keeps exactly one selected and shows the enter button
 * with a matching background. Enter then starts the home screen, stores that the first entry is
 * done along with the choice as 0, 1 or 2, and finishes. When the first-entry flag is already
 * cleared, the screen goes straight to the home screen and finishes.
 */
package com.ixtedor.bookrecommend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fensario.uilib.BaseActivity;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.UserConfig;

public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidelayout);
        final View boy_item = findViewById(R.id.boy_item);
        final View girl_item = findViewById(R.id.girl_item);
        final View public_item = findViewById(R.id.public_item);
        final View enter = findViewById(R.id.enter);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing all three before selecting the tapped view keeps a single selection.
                boy_item.setSelected(false);
                girl_item.setSelected(false);
                public_item.setSelected(false);
                v.setSelected(true);
                enter.setVisibility(View.VISIBLE);
                switch (v.getId()) {
                    case R.id.boy_item:
                        enter.setBackgroundResource(R.drawable.boy_item);
                        break;
                    case R.id.girl_item:
                        enter.setBackgroundResource(R.drawable.girl_item);
                        break;
                    case R.id.public_item:
                        enter.setBackgroundResource(R.drawable.public_item);
                        break;
                    // Not reached by the three views given this listener below; it hides the
                    // button for any other view.
                    default:
                        enter.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
        boy_item.setOnClickListener(listener);
        girl_item.setOnClickListener(listener);
        public_item.setOnClickListener(listener);
        enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, HomeActivity.class);
                startActivity(intent);
                UserConfig.setIsFirstEnter(false);
                // Maps the selection to a stored code: first item 0, second item 1, and the third
                // item or none 2.
                UserConfig.setUserSelected(boy_item.isSelected() ? 0 : girl_item.isSelected() ? 1 : 2);
                GuideActivity.this.finish();
            }
        });
        // Returning users skip the choice; the layout and listeners are still set up first because
        // this check comes last.
        if (!UserConfig.getIsFirstEnter()) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
