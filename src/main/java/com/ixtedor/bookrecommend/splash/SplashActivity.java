package com.ixtedor.bookrecommend.splash;

import com.fensario.uilib.BaseActivity;

/**
 * Empty subclass; all behaviour comes from BaseActivity.
 */
public class SplashActivity extends BaseActivity{
	
}
