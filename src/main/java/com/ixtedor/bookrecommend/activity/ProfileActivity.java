/*
 * Empty activity that takes all its behaviour unchanged from BaseActivity.
 */
package com.ixtedor.bookrecommend.activity;

import com.fensario.uilib.BaseActivity;

public class ProfileActivity extends BaseActivity {

}
