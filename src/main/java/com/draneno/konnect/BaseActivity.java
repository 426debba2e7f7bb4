/*
 * Base screen for the app's activities that builds modal dialogs, progress spinners and toasts,
 * and starts GeneralAPI requests whose results come back through the overridable callback methods.
 * onCreate and onResume store the activity in AppManager.homecontext, and every dialog and toast
 * is built against that shared context rather than the instance the method is called on. Most show
 * methods post their work to the UI thread and store the new dialog in the dialog field, which
 * hideProgressBar and onDestroy later dismiss. Text and spinner sizes are read from
 * AppManager.textSize, textratio and screen density.
 */
package com.draneno.konnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.adapter.MessageDialogListViewAdapter;
import com.draneno.api.GeneralAPI;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class BaseActivity extends FragmentActivity implements GeneralAPI.GeneralAPICallBack, HttpServiceListener.OnHttpErrorListener, HttpServiceListener.OnNetworkFailListener {
	/**
	 * Most recent dialog from the show methods that store into it. Each new one overwrites the
	 * reference, so earlier dialogs are no longer reachable through this field or through
	 * hideProgressBar.
	 */
	AlertDialog dialog;
	/**
	 * Set to this activity in onCreate; MessageDialogWithEditTextTextViewList builds its separator
	 * views with it.
	 */
	public Context context;
	/**
	 * Changed only by the pb helper: true after pb.show and false after pb.close. Dialogs shown or
	 * dismissed by any other path, including a user cancel, leave it as it was.
	 */
	boolean progressbarshown=false;
	/**
	 * Helper created in onCreate, so it is null until onCreate has run.
	 */
	pb pb;
	
	/**
	 * Empty default. Subclasses override these listener methods to react to timeouts, a missing
	 * network, HTTP errors and API responses for requests started by requestGeneralAPI; each
	 * callback receives the request's tag.
	 */
	@Override
	public void onHttpTimeout(String tag) {
	}

	@Override
	public void onNoNetwork(String tag) {
	}

	@Override
	public boolean onError(String tag, int error_code, String displayMsg) {
		return false;
	}
	@Override
	public void onGeneralAPICallBack(String response, String tag) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// Every dialog and toast method builds on AppManager.homecontext, so it must point at this
		// activity before any of them run.
		AppManager.homecontext=context;
		// requestWindowFeature has to run before any content is set, so subclasses call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pb=new pb();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When this activity comes back to the front, it takes the shared context back, so dialogs
		// appear over whichever activity is visible.
		AppManager.homecontext=this;
	}

	/**
	 * Cancelable spinner with the Loading text. The view is built inside the UI-thread runnable,
	 * so worker threads can call this directly.
	 */
	public void showProgressBar(){
		runOnUiThread(new Runnable() { 
		     public void run() { 
		    	LinearLayout dialogview=new LinearLayout(AppManager.homecontext);
		    	getLayoutInflater().inflate(R.layout.progressbar, dialogview);
		    	
				dialogview.setBackgroundColor(Color.WHITE);
				
				TextView tv = (TextView)dialogview.findViewById(R.id.textView1);
				tv.setText(getResources().getString(R.string.Loading));
				tv.setTextSize(AppManager.textSize(30));
				tv.setTextColor(Color.BLACK);
				
				
				// This local pb is the ProgressBar and shadows the pb helper field.
				ProgressBar pb = (ProgressBar)dialogview.findViewById(R.id.progressBar1);
				// The side is 35 scaled by textratio and screen density, truncated to int. With
				// textratio 1.0 and density 2.0 it is 70 px square.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)(AppManager.textratio*35.0*AppManager.screenSize.getdensity()), (int)(AppManager.textratio*35.0*AppManager.screenSize.getdensity()));			
				pb.setLayoutParams(ll);

				// The builder uses homecontext, the last resumed activity. The spinner therefore
				// appears there even when called on a BaseActivity that is not in front.
				Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT);
				// Cancelable, so back or an outside tap can close it without going through
				// hideProgressBar.
				b.setView(dialogview).setCancelable(true);
				dialog = b.create();
				dialog.show();
		     } 
		}); 
	}
	
	/**
	 * Same as showProgressBar() but with the update text at size 22 and not cancelable. The user
	 * cannot close it; it stays until hideProgressBar or onDestroy dismisses it while it is still
	 * the stored dialog.
	 */
	public void showUpdateProgressBar(){
		runOnUiThread(new Runnable() { 
		     public void run() { 
		    	LinearLayout dialogview=new LinearLayout(AppManager.homecontext);
		    	getLayoutInflater().inflate(R.layout.progressbar, dialogview);
		    	
				dialogview.setBackgroundColor(Color.WHITE);
				
				TextView tv = (TextView)dialogview.findViewById(R.id.textView1);
				tv.setText(getResources().getString(R.string.Update_in_progress));
				tv.setTextSize(AppManager.textSize(22));
				tv.setTextColor(Color.BLACK);
				
				
				ProgressBar pb = (ProgressBar)dialogview.findViewById(R.id.progressBar1);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)(AppManager.textratio*35.0*AppManager.screenSize.getdensity()), (int)(AppManager.textratio*35.0*AppManager.screenSize.getdensity()));			
				pb.setLayoutParams(ll);

				Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT);
				b.setView(dialogview).setCancelable(false);
				dialog = b.create();
				dialog.show();
		     } 
		}); 
	}
	
	/**
	 * Inflates the layout on the calling thread and returns its message TextView at once, while
	 * the styling and showing run on the UI thread. Callers keep the returned view to change the
	 * text later, and those changes must be made on the UI thread.
	 */
	public TextView showProgressBarWithTextView() {
		final LinearLayout dialogview=new LinearLayout(AppManager.homecontext);
		getLayoutInflater().inflate(R.layout.progressbarwithtextview, dialogview);
			
		dialogview.setBackgroundColor(Color.WHITE);
			
		final TextView tv = (TextView)dialogview.findViewById(R.id.textView1);
		final TextView tvtitle=(TextView)dialogview.findViewById(R.id.tvtitle);
			
		runOnUiThread(new Runnable() { 
			public void run() { 
				tv.setText(getResources().getString(R.string.Loading));
				tv.setTextSize(AppManager.textSize(30));
				tv.setTextColor(Color.BLACK);
				tvtitle.setBackgroundColor(getResources().getColor(R.color.title_bar));
				tvtitle.setTextColor(Color.WHITE);
				tvtitle.setTextSize(AppManager.textSize(30));
				tvtitle.setText(" "+getResources().getString(R.string.downloading));
				ProgressBar pb = (ProgressBar)dialogview.findViewById(R.id.progressBar1);
				// Unlike the other spinners, this one is 200 scaled units square, for example 400
				// px with textratio 1.0 and density 2.0, and it takes RelativeLayout params.
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams((int)(AppManager.textratio*200.0*AppManager.screenSize.getdensity()), (int)(AppManager.textratio*200.0*AppManager.screenSize.getdensity()));			
				pb.setLayoutParams(ll);
			
				Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT);
				b.setView(dialogview).setCancelable(false);
				dialog = b.create();
				dialog.show();
			} 
		}); 
		return tv;
	}
	
	/**
	 * General form: the caller chooses the message and whether the user can cancel. Both are
	 * final, so the runnable can capture them.
	 */
	public void showProgressBar(final String msg,final boolean iscancelabled){
		runOnUiThread(new Runnable() { 
		     public void run() { 
		    	LinearLayout dialogview=new LinearLayout(AppManager.homecontext);
		    	getLayoutInflater().inflate(R.layout.progressbar, dialogview);
				dialogview.setBackgroundColor(Color.WHITE);
				
				TextView tv = (TextView)dialogview.findViewById(R.id.textView1);
				tv.setText(msg);
				tv.setTextSize(AppManager.textSize(30));
				tv.setTextColor(Color.BLACK);

				ProgressBar pb = (ProgressBar)dialogview.findViewById(R.id.progressBar1);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)(AppManager.textratio*35.0*AppManager.screenSize.getdensity()), (int)(AppManager.textratio*35.0*AppManager.screenSize.getdensity()));			
				pb.setLayoutParams(ll);

				Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT);
				b.setView(dialogview).setCancelable(iscancelabled);
				dialog = b.create();
				dialog.show();
		     } 
		}); 
	}
	
	
	/**
	 * Loading text with cancelability chosen by the caller.
	 */
	public void showProgressBar(final boolean iscancelable){
		runOnUiThread(new Runnable() { 
		     public void run() { 
		    	LinearLayout dialogview=new LinearLayout(AppManager.homecontext);
		    	getLayoutInflater().inflate(R.layout.progressbar, dialogview);

				dialogview.setBackgroundColor(Color.WHITE);
				
				TextView tv = (TextView)dialogview.findViewById(R.id.textView1);
				tv.setText(getResources().getString(R.string.Loading));
				tv.setTextSize(AppManager.textSize(30));
				tv.setTextColor(Color.BLACK);

				ProgressBar pb = (ProgressBar)dialogview.findViewById(R.id.progressBar1);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)(AppManager.textratio*35.0*AppManager.screenSize.getdensity()), (int)(AppManager.textratio*35.0*AppManager.screenSize.getdensity()));			
				pb.setLayoutParams(ll);

				Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT);
				b.setView(dialogview).setCancelable(iscancelable);
				dialog = b.create();
				dialog.show();
		     } 
		}); 
	}	
	
	/**
	 * The null and isShowing checks run inside the runnable, so they see whichever dialog is
	 * stored when it runs. When both are called from a worker thread, a show queued earlier runs
	 * first, and this then dismisses the dialog that show created.
	 */
	public void hideProgressBar() {
		// The try covers only the posting of the runnable; an exception thrown by dismiss inside
		// run is not caught here.
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					if(dialog != null){
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}
	
	@Override
	protected void onDestroy() {
		// onDestroy runs on the UI thread, so hideProgressBar's runnable executes immediately and
		// the stored dialog is dismissed before super.onDestroy.
		hideProgressBar();
		super.onDestroy();
	}	
	
	/**
	 * Tapping the text dismisses this message, even if another dialog has been shown since.
	 */
	public void Messagedialog(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
            	// Java requires a captured local to be assigned before the listener that uses it
            	// is declared. The dialog therefore goes into a one-element array that is filled
            	// below.
            	final AlertDialog[] message = new AlertDialog[1];
            	TextView tv=new TextView(AppManager.homecontext);
        		// The leading newline adds a blank line above the message. The builder's default
        		// cancelability is kept, so back also closes this dialog.
        		tv.setText("\n"+msg);
        		tv.setGravity(Gravity.CENTER);
        		tv.setTextColor(Color.BLACK);
    			tv.setTextSize(AppManager.textSize(25));
        		tv.setBackgroundColor(Color.WHITE);
        		
        		tv.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				message[0].dismiss();
        			}
        		});

                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT).setView(tv);
                dialog = b.create();
                message[0] = dialog;
                dialog.show();
                
            }
        });
	}
	
	/**
	 * Not cancelable and with no dismiss of its own. The listener receives the TextView on a tap
	 * and must close the dialog itself. The text keeps its default size, unlike the other message
	 * dialogs.
	 */
	public void Messagedialog(final String msg, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            public void run() {
            	TextView tv=new TextView(AppManager.homecontext);
        		tv.setText("\n"+msg+"\n");
        		tv.setGravity(Gravity.CENTER);
        		tv.setTextColor(Color.BLACK);
        		tv.setBackgroundColor(Color.WHITE);
        		
        		tv.setOnClickListener(listener);

                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT).setView(tv).setCancelable(
						false);
                dialog = b.create();
                dialog.show();
                
            }
        });
	}	
	
	
	/**
	 * Left-aligned text in a padded ScrollView, so long text scrolls inside the dialog. The dialog
	 * is cancelable, and the listener gets taps on the text.
	 */
	public void MessagedialogForLongDescription(final String msg, final View.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            public void run() {
            	ScrollView scview=new ScrollView(AppManager.homecontext);
            	// The padding of 20 is in raw pixels, not scaled by density like the spinner
            	// sizes.
            	scview.setPadding(20, 20, 20, 20);
            	
            	TextView tv=new TextView(AppManager.homecontext);
        		tv.setText(msg);
        		tv.setGravity(Gravity.LEFT);
        		tv.setTextColor(Color.BLACK);
        		tv.setPadding(20, 20, 20, 20);
        		tv.setBackgroundColor(Color.WHITE);
        		tv.setTextSize(AppManager.textSize(22));
        		
        		tv.setOnClickListener(listener);
        		scview.addView(tv);

                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT).setView(scview).setCancelable(
						true);
                dialog = b.create();
                dialog.show();
                
            }
        });
	}	
	
	/**
	 * A title row above a ListView of the strings in data, rendered by
	 * MessageDialogListViewAdapter. Taps go to the caller's listener. The dialog stays open unless
	 * that listener dismisses it or the user cancels it, since the builder's default cancelability
	 * is kept.
	 */
	public void MessageDialogListView(final String title, final AdapterView.OnItemClickListener listener, final ArrayList<String> data) {
		runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout ll = new LinearLayout(AppManager.homecontext);
				ll.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(AppManager.homecontext);
				// The title height is 8 percent of the screen's Y size, truncated. For a Y size of
				// 1920 that is 153.6, so 153 px.
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (AppManager.screenSize.getScreenSizeY() * 0.08)));
				tv.setTextColor(Color.BLACK);
				tv.setText(title);
				tv.setTextSize(AppManager.textSize(25));
    			tv.setGravity(Gravity.LEFT | Gravity.CENTER);
				ll.addView(tv);
				ListView lv = new ListView(AppManager.homecontext);
				MessageDialogListViewAdapter sa = new MessageDialogListViewAdapter(AppManager.homecontext, data);
				lv.setAdapter(sa);

				lv.setOnItemClickListener(listener);
				ll.addView(lv);

				Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT).setView(ll);
				dialog = b.create();
				dialog.show();
			} 
		});
	}
	
	/**
	 * Two caller-owned EditTexts stacked under a title with confirm and cancel buttons; ett1 and
	 * ett2 become their hints, and the caller reads their text in the confirm listener. The work
	 * is posted through homecontext cast to Activity, so homecontext has to be an Activity. The
	 * views are added to a new layout, so Android throws IllegalStateException if either already
	 * has a parent.
	 */
	public void MessageDialogWithTextViewTwoEditTextYesNo(final String titlestr, final DialogInterface.OnClickListener listener,
			 final EditText editusername, final EditText editpassword, final String ett1,
			 final String ett2) {
		((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
            public void run() {
            	LinearLayout ll=new LinearLayout(AppManager.homecontext);
            	ll.setOrientation(LinearLayout.VERTICAL);
            	
            	editusername.setHint(ett1);
            	editusername.setGravity(Gravity.LEFT);
            	editusername.setTextColor(Color.BLACK);
            	editusername.setBackgroundColor(Color.WHITE);
            	editusername.setTextSize(AppManager.textSize(25));
            	LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);            	
            	editusername.setLayoutParams(lp);
            	
            	
            	editpassword.setHint(ett2);
            	editpassword.setGravity(Gravity.LEFT);
            	editpassword.setTextColor(Color.BLACK);
            	editpassword.setBackgroundColor(Color.WHITE);
            	editpassword.setTextSize(AppManager.textSize(25));
            	LayoutParams lp2=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);            	
            	editpassword.setLayoutParams(lp2);
            	
            	ll.addView(editusername);
        		ll.addView(editpassword);
            	
                
                // Cancel has a null listener, so it only closes the dialog. Confirm calls listener
                // with BUTTON_POSITIVE, and the dialog then closes.
                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
                		.setTitle(titlestr).setView(ll)
                		.setPositiveButton(R.string.confirm, listener)
                		.setNegativeButton(R.string.cancel, null).setCancelable(false);
                dialog = b.create();
                dialog.show();
                
                // getButton returns the buttons only after show has created the dialog's views, so
                // these size changes must stay after dialog.show().
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));
            }
        });
	}
	
	/**
	 * Nothing is posted here, so this method must be called on the UI thread. The caller's
	 * EditText is added directly to the layout and is read back in the confirm listener.
	 */
	public void MessageDialogWithEditTextYesNo(final String titlestr, final DialogInterface.OnClickListener listener,
												 final EditText et)
	{
		LinearLayout outerll=new LinearLayout(AppManager.homecontext);
		outerll.setOrientation(LinearLayout.VERTICAL);
		// lp is applied only to the title; the EditText keeps the layout's default params.
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView title=new TextView(AppManager.homecontext);
		outerll.addView(title);
		title.setTextSize(AppManager.textSize(25));
		title.setText(titlestr);
		title.setGravity(Gravity.LEFT);
		title.setBackgroundColor(getResources().getColor(R.color.title_bar));
		title.setTextColor(Color.WHITE);
		title.setPadding(10, 10, 10, 10);
		title.setLayoutParams(lp);
		
		
		outerll.addView(et);
		et.setGravity(Gravity.LEFT);
		et.setTextColor(Color.BLACK);
		et.setTextSize(AppManager.textSize(25));
		et.setPadding(10, 10, 10, 10);
		et.setBackgroundResource(R.drawable.cornered_black_border);

		dialog=
			new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
			.setView(outerll)
			.setPositiveButton(R.string.confirm, listener)
			.setNegativeButton(R.string.cancel, null)
			.setCancelable(false).create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));

	}
	
	/**
	 * Builds a dialog from a title, the caller's EditText and a list of caller-made TextViews. It
	 * has no buttons and cannot be cancelled, so the returned dialog is the caller's only handle
	 * for dismissing it. It must be called on the UI thread. The local dialog shadows the field,
	 * so hideProgressBar does not reach it.
	 */
	public AlertDialog MessageDialogWithEditTextTextViewList(final String titlestr, final EditText et,
															final ArrayList<TextView> showdata)
	{
		LinearLayout outerll=new LinearLayout(AppManager.homecontext);
		outerll.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView title=new TextView(AppManager.homecontext);
		outerll.addView(title);
		title.setTextSize(AppManager.textSize(25));
		title.setText(titlestr);
		title.setGravity(Gravity.LEFT);
		title.setBackgroundColor(getResources().getColor(R.color.title_bar));
		title.setTextColor(Color.WHITE);
		title.setPadding(10, 10, 10, 10);
		
		
		outerll.addView(et);
		et.setGravity(Gravity.LEFT);
		et.setTextColor(Color.BLACK);
		et.setTextSize(AppManager.textSize(25));
		et.setPadding(10, 10, 10, 10);
		et.setBackgroundResource(R.drawable.cornered_black_border);
		
		// The 20 px margins go on lp, which here is applied only to the EditText.
		lp.setMargins(20, 20, 20, 20);
		et.setLayoutParams(lp);
		
		

		// Each TextView is preceded by a 2 px separator and must not already have a parent. An
		// empty list leaves just the title and the EditText.
		for(TextView tv:showdata)
		{
			// Separators are built with the context field, while the dialog itself uses
			// homecontext.
			TextView seperationview=new TextView(context);
			seperationview.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2));
			seperationview.setBackgroundColor(0xffaaaaaa);
			outerll.addView(seperationview);
			tv.setPadding(20, 20, 20, 20);
			outerll.addView(tv);
		}

		AlertDialog dialog=
			new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
			.setView(outerll)
			.setCancelable(false).create();
		dialog.show();
		

		return dialog;
	}	

	
	/**
	 * Centered message with confirm and cancel buttons. The work is posted through homecontext
	 * cast to Activity, and the dialog is stored in the field like the progress dialogs.
	 */
	public void MessageDialogWithYesNo(final String msg, final DialogInterface.OnClickListener listener) {
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
            public void run() {
            	TextView tv=new TextView(AppManager.homecontext);
        		tv.setText("\n"+msg+"\n");
        		tv.setGravity(Gravity.CENTER);
        		tv.setTextColor(Color.BLACK);
        		tv.setBackgroundColor(Color.WHITE);
    			tv.setTextSize(AppManager.textSize(25));
                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT).setView(tv)
                		.setPositiveButton(R.string.confirm, listener)
                		.setNegativeButton(R.string.cancel, null).setCancelable(false);

                dialog = b.create();
                dialog.show();

				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));
                
                
            }
        });
	}	
	
	
	/**
	 * Single-button message. btntext labels the only button, which calls listener and then closes
	 * the dialog. iscancelable decides whether back can close the dialog without the listener
	 * running. The title has black text and no bar color, unlike the titled variants below.
	 */
	public void MessageDialogWithYes(final String titlestr, final String msg, final String btntext, 
									final DialogInterface.OnClickListener listener, final boolean iscancelable) {
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
            public void run() {
            	LinearLayout outerll=new LinearLayout(AppManager.homecontext);
        		outerll.setOrientation(LinearLayout.VERTICAL);
        		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        		
        		TextView contenttv=new TextView(AppManager.homecontext);
        		TextView title=new TextView(AppManager.homecontext);
    			title.setTextSize(AppManager.textSize(25));
            	outerll.addView(title);
            	

        		contenttv.setLayoutParams(lp);
        		outerll.addView(contenttv);

        		contenttv.setText(msg);
        		contenttv.setGravity(Gravity.CENTER);
        		contenttv.setTextColor(Color.BLACK);
        		contenttv.setBackgroundColor(Color.WHITE);
    			contenttv.setTextSize(AppManager.textSize(25));
    			
    			title.setText(titlestr);
    			title.setGravity(Gravity.LEFT);
    			title.setTextColor(Color.BLACK);
    			contenttv.setPadding(10, 10, 10, 10);
    			title.setPadding(10, 10, 10, 10);
    			title.setLayoutParams(lp);
        		
                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
                		.setView(outerll)
                		.setPositiveButton(btntext, listener)
                		.setCancelable(iscancelable);

                dialog = b.create();
                dialog.show();

				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
                
                
            }
        });
	}		
	
	/**
	 * Returns at once with a one-element array whose slot is filled on the UI thread. When called
	 * on the UI thread, runOnUiThread runs the work immediately, so the slot is already set on
	 * return. The local array shadows the dialog field, which is left unchanged, so
	 * hideProgressBar does not dismiss this dialog.
	 */
	public AlertDialog[] MessageDialogWithTitleYesNo(final Context context, final String titlestr, final String msg, final DialogInterface.OnClickListener listener, final boolean iscancelable) {
		// Filled in on the UI thread, so it may still be empty when returned
		final AlertDialog[] dialog=new AlertDialog[1];
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
            public void run() {
            	LinearLayout outerll=new LinearLayout(AppManager.homecontext);
        		outerll.setOrientation(LinearLayout.VERTICAL);
        		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        		
        		TextView contenttv=new TextView(AppManager.homecontext);
        		TextView title=new TextView(AppManager.homecontext);
    			title.setTextSize(AppManager.textSize(25));
            	outerll.addView(title);
            	
            	
        		contenttv.setLayoutParams(lp);
        		outerll.addView(contenttv);

        		contenttv.setText(msg);
        		contenttv.setGravity(Gravity.CENTER);
        		contenttv.setTextColor(Color.BLACK);
        		contenttv.setBackgroundColor(Color.WHITE);
    			contenttv.setTextSize(AppManager.textSize(22));
    			
    			title.setText(titlestr);
    			title.setGravity(Gravity.LEFT);
    			title.setBackgroundColor(getResources().getColor(R.color.title_bar));
    			title.setTextColor(Color.WHITE);
    			contenttv.setPadding(10, 10, 10, 10);
    			title.setPadding(10, 10, 10, 10);
    			title.setLayoutParams(lp);
        		
                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
                		.setView(outerll)
                		.setPositiveButton(R.string.confirm, listener)
                		.setNegativeButton(R.string.cancel, null)
                		.setCancelable(iscancelable);

                dialog[0] = b.create();
                dialog[0].show();

				dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(AppManager.textSize(22));
				dialog[0].getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(AppManager.textSize(22));
                
            }
        });
        
        return dialog;
	}		
	
	/**
	 * Title and message with no buttons. Unless iscancelable is true, the user cannot close it, so
	 * the caller dismisses it through the returned array's slot once that slot is set. Like the
	 * method above, it leaves the dialog field untouched.
	 */
	public AlertDialog[] MessageDialogWithTitle(final String titlestr, final String msg, final boolean iscancelable) {
		final AlertDialog[] dialog=new AlertDialog[1];
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
            public void run() {
            	LinearLayout outerll=new LinearLayout(AppManager.homecontext);
        		outerll.setOrientation(LinearLayout.VERTICAL);
        		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        		
        		TextView contenttv=new TextView(AppManager.homecontext);
        		TextView title=new TextView(AppManager.homecontext);
    			title.setTextSize(AppManager.textSize(25));
            	outerll.addView(title);
            	
            	
        		contenttv.setLayoutParams(lp);
        		outerll.addView(contenttv);

        		contenttv.setText(msg);
        		contenttv.setGravity(Gravity.CENTER);
        		contenttv.setTextColor(Color.BLACK);
        		contenttv.setBackgroundColor(Color.WHITE);
    			contenttv.setTextSize(AppManager.textSize(22));
    			
    			title.setText(titlestr);
    			title.setGravity(Gravity.LEFT);
    			title.setBackgroundColor(getResources().getColor(R.color.title_bar));
    			title.setTextColor(Color.WHITE);
    			contenttv.setPadding(10, 10, 10, 10);
    			title.setPadding(10, 10, 10, 10);
    			title.setLayoutParams(lp);
        		
                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
                		.setView(outerll)
                		.setCancelable(iscancelable);

                dialog[0] = b.create();
                dialog[0].show();
                
            }
        });
        
        return dialog;
	}	
	
	/**
	 * Same as the previous overload, plus a listener for taps on the message text. The listener
	 * receives the message TextView and can dismiss the dialog through the returned array.
	 */
	public AlertDialog[] MessageDialogWithTitle(final String titlestr, final String msg, final boolean iscancelable, final View.OnClickListener listener) {
		final AlertDialog[] dialog=new AlertDialog[1];
        ((Activity) AppManager.homecontext).runOnUiThread(new Runnable() {
            public void run() {
            	LinearLayout outerll=new LinearLayout(AppManager.homecontext);
        		outerll.setOrientation(LinearLayout.VERTICAL);
        		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        		
        		TextView contenttv=new TextView(AppManager.homecontext);
        		TextView title=new TextView(AppManager.homecontext);
    			title.setTextSize(AppManager.textSize(25));
            	outerll.addView(title);
            	
            	
        		contenttv.setLayoutParams(lp);
        		outerll.addView(contenttv);

        		contenttv.setText(msg);
        		contenttv.setGravity(Gravity.CENTER);
        		contenttv.setTextColor(Color.BLACK);
        		contenttv.setBackgroundColor(Color.WHITE);
    			contenttv.setTextSize(AppManager.textSize(22));
    			contenttv.setOnClickListener(listener);
    			
    			title.setText(titlestr);
    			title.setGravity(Gravity.LEFT);
    			title.setBackgroundColor(getResources().getColor(R.color.title_bar));
    			title.setTextColor(Color.WHITE);
    			contenttv.setPadding(10, 10, 10, 10);
    			title.setPadding(10, 10, 10, 10);
    			title.setLayoutParams(lp);
        		
                Builder b = new AlertDialog.Builder(AppManager.homecontext, AlertDialog.THEME_HOLO_LIGHT)
                		.setView(outerll)
                		.setCancelable(iscancelable);

                dialog[0] = b.create();
                dialog[0].show();
                
            }
        });
        
        return dialog;
	}	
	
	/**
	 * Long toast posted to the UI thread so that worker threads can call it. It is shown against
	 * homecontext.
	 */
	public void toast(final String toast)
	{
		runOnUiThread(new Runnable() { 
		     public void run() { 
		    	 Toast.makeText(AppManager.homecontext, toast, Toast.LENGTH_LONG).show();
			} 
		});
	}
	/**
	 * Same as toast, but with the short duration.
	 */
	public void shorttoast(final String toast)
	{
		runOnUiThread(new Runnable() { 
		     public void run() { 
		    	 Toast.makeText(AppManager.homecontext, toast, Toast.LENGTH_SHORT).show();
			} 
		});
	}
	
	/**
	 * Inner helper tied to this activity instance. show displays the cancelable Loading spinner.
	 * close dismisses whatever dialog is stored in the field, which is a different one if another
	 * dialog was shown in between.
	 */
	public class pb {
		public void show(){
			progressbarshown=true;
			showProgressBar();
		}
		public void close(){
			progressbarshown=false;
			hideProgressBar();
		}
	}
	
	
	/**
	 * Builds a GeneralAPI for the given parameters and tag, registers this activity for the
	 * response, HTTP error and network-failure callbacks, and then hands it to HttpRequests. The
	 * tag is passed on to each callback.
	 */
	public void requestGeneralAPI(Context c, final ArrayList<BasicNameValuePair> data, String tag) {
		final GeneralAPI api = new GeneralAPI(c, data, tag);
		api.setGeneralAPICallBack(this);
		api.setOnHttpErrorListener(this);
		api.setOnNetworkFailListener(this);
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. Posting defers makeRequest until the current message on that thread has
		// finished.
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				HttpRequests.Requests.makeRequest(api);
			}
		});

	}
}
