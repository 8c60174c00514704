/*
 * Host that shows one fragment, named in its launch intent, under a title bar with back, home and
 * search buttons. The static start methods put the fragment's class name, an argument bundle, a
 * title and optionally a title-bar flag into the intent, and slide the new screen in from the
 * right. onCreate rebuilds the fragment by reflection, gives it the bundle and adds it to the
 * container only on a fresh start.
 */
package com.ixtedor.bookrecommend.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.fensario.net.utils.Logger;
import com.fensario.uilib.BaseActivity;
import com.fensario.uilib.BaseFragment;
import com.fensario.uilib.FlipActivity;
import com.ixtedor.bookrecommend.R;
import com.ixtedor.bookrecommend.Statics;
import com.ixtedor.bookrecommend.fragment.SearchFragment;

public class CategoryActivity extends FlipActivity {
	private final static String tag="TerminalActivity";
	public static final String PARAM_DATA="PARAM_DATA";
	public static final String CLASS_STR="CLASS_STR";
	public static final String TITLE="title";
	public static final String NEED_TITLE="NEED_TITLE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		Logger.d(tag, "oncreate "+System.currentTimeMillis());
		 Intent intent=getIntent();
		 Bundle data=intent.getBundleExtra(PARAM_DATA);
		 String title=intent.getStringExtra(TITLE);
		 String classstr=intent.getStringExtra(CLASS_STR);
		 // Defaults to true, so the start methods without needtitle always show the title bar.
		 boolean needtitle=intent.getBooleanExtra(NEED_TITLE,true);
		 try {
			// Any failure here, such as a missing class name or a class without a public
			// no-argument constructor, is only printed and leaves the container empty.
			Class<?> clazz=Class.forName(classstr);
			Statics.SETKV(clazz.getSimpleName());
			BaseFragment fragment=(BaseFragment)clazz.newInstance();
			 fragment.setArguments(data);
			 FragmentManager fm=getSupportFragmentManager();
			 // A host made again from saved state already has its fragment back from super.onCreate.
			 if(savedInstanceState==null){
				 fm.beginTransaction().add(R.id.container, fragment).commit();
			 }
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		 TextView titleview=(TextView)findViewById(R.id.title);
		 titleview.setText(title);
		 titleview.setVisibility(View.VISIBLE);
		 View left=findViewById(R.id.back);
		 left.setVisibility(View.VISIBLE);
		 left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 // When needtitle is false the whole title layout is hidden after being filled in.
		 if(!needtitle){
			 findViewById(R.id.title_layout).setVisibility(View.GONE);
		 }
		 View home=findViewById(R.id.home);
		 View search=findViewById(R.id.search);
		 // Home starts the home activity without finishing this one, so this screen stays on the
		 // back stack.
		 home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(CategoryActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
		 search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Search opens the search fragment in the other host activity, with no args, an
				// empty title and no title bar.
				TerminalActivity.startFragment(SearchFragment.class, null, CategoryActivity.this, "",false);
			}
		});
		 
		 
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 
		 
	}	
		
		
	
    public static void startFragment(Class<? extends BaseFragment> fragmentclass,Bundle args,BaseActivity ac,String title){
    	
    	Logger.stackTrace(tag, "StartFragment ");
    	Intent intent=new Intent();
    	intent.setClass(ac, CategoryActivity.class);
    	intent.putExtra(PARAM_DATA, args);
    	// Only the class name travels in the intent; onCreate rebuilds the fragment from it.
    	intent.putExtra(CLASS_STR, fragmentclass.getName());
    	intent.putExtra(TITLE, title);
    	ac.startActivity(intent);
    	// The exit animation 0 leaves the calling screen still while the new one slides in from
    	// the right.
    	ac.overridePendingTransition(R.anim.slide_in_right, 0);
    }
    
    /**
     * The result comes back to ac's onActivityResult with the given requestCode.
     */
    public static void startFragmentForResult(Class<? extends BaseFragment> fragmentclass,Bundle args,BaseActivity ac,String title,int requestCode){
    	
    	Logger.stackTrace(tag, "StartFragment ");
    	Intent intent=new Intent();
    	intent.setClass(ac, CategoryActivity.class);
    	intent.putExtra(PARAM_DATA, args);
    	intent.putExtra(CLASS_STR, fragmentclass.getName());
    	intent.putExtra(TITLE, title);
    	ac.startActivityForResult(intent, requestCode);
    	ac.overridePendingTransition(R.anim.slide_in_right, 0);
    }
    
    /**
     * With needtitle false the new screen hides its title bar.
     */
    public static void startFragment(Class<? extends BaseFragment> fragmentclass,Bundle args,BaseActivity ac,String title,boolean needtitle){
    	
    	Logger.stackTrace(tag, "StartFragment ");
    	Intent intent=new Intent();
    	intent.setClass(ac, CategoryActivity.class);
    	intent.putExtra(PARAM_DATA, args);
    	intent.putExtra(CLASS_STR, fragmentclass.getName());
    	intent.putExtra(TITLE, title);
    	intent.putExtra(NEED_TITLE, needtitle);
    	ac.startActivity(intent);
    	ac.overridePendingTransition(R.anim.slide_in_right, 0);
    }
    
    public static void startFragmentForResult(Class<? extends BaseFragment> fragmentclass,Bundle args,BaseActivity ac,String title,boolean needtitle,int requestCode){
    	
    	Logger.stackTrace(tag, "StartFragment ");
    	Intent intent=new Intent();
    	intent.setClass(ac, CategoryActivity.class);
    	intent.putExtra(PARAM_DATA, args);
    	intent.putExtra(CLASS_STR, fragmentclass.getName());
    	intent.putExtra(TITLE, title);
    	intent.putExtra(NEED_TITLE, needtitle);
    	ac.startActivityForResult(intent, requestCode);
    	ac.overridePendingTransition(R.anim.slide_in_right, 0);
    }
}
