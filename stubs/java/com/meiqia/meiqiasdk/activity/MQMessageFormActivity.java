/*
 * Stand-in for Meiqia's feedback form (a support service's SDK, not served by Maven Central):
 * it shows a message form; on submit the message is only logged, as there is no service to take it.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MQMessageFormActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("留言");
        title.setTextSize(18);
        final EditText message = new EditText(this);
        message.setHint("请输入您的问题或建议");
        message.setMinLines(4);
        final EditText contact = new EditText(this);
        contact.setHint("联系方式（选填）");
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("MQMessageFormActivity", "message " + message.getText() + " / " + contact.getText());
                finish();
            }
        });
        form.addView(title);
        form.addView(message);
        form.addView(contact);
        form.addView(submit);
        setContentView(form);
    }
}
