package com.dalsanex.splashscreen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.dalsanex.MySessionStore;
import com.dalsanex.MyTool;
import com.dalsanex.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base splash screen: shows the app's own layout for SPLASHSCREEN_SLEEP_TIME, then loads an ad
 * image and either shows it or reports a timeout through the abstract callbacks.
 */
public abstract class SplashScreenActivity extends Activity {

	private final int SPLASHSCREEN_SLEEP_TIME=1500;
	private final int LOAD_PUB_TIMEOUT=8000;
	private final int PUB_SLEEP_TIME=10000;
	Timer timerSleep;	//biến timer chờ (thực hiện lệnh sau SPLASHSCREEN_SLEEP_TIME)
	Timer timerWaitPub;	//biến timer chờ load quảng cáo (quảng cáo load tối đa LOAD_PUB_TIMEOUT)
	Timer timerShowPub;	//biến timer show quảng cáo, tắt quảng cáo tự động sau PUB_SLEEP_TIME
	boolean isLoadPubTimeout=false;
	boolean isClickPub=false;
	private boolean isClosed=false;
	boolean isLoadPubFinish;
	ImageView imgClose;

	ViewFlipper vf;			//quảng cáo
	ImageView imgPub;
	LinearLayout layout_2;
	
	//funciton get splashscreen layout (tùy từng app)
	protected abstract int getSplashscreenLayout();
	
	//function get quảng cáo (tùy từng app) - phải override
	protected abstract Bitmap getImagePub();
	
	//function khi lỗi load quảng cáo
	protected abstract void onPubLoadTimeout();
	
	//function khi click quảng cáo
	protected abstract void onPubClick();
	
	//function khi show quảng cáo xong
	protected abstract void onPubShowFinish();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		try{
			//-lấy trạng thái đã vào app hay chưa
			boolean isApplicationStarted=MySessionStore.getBoolean("isApplicationStarted", this);
			// Missing extras throw here and are swallowed, so a normal launch always shows the
			// splash. From a push with the app already started, onCreate ends with no content view
			// set.
			if(getIntent().getExtras().getBoolean("isFromPush")) 
				if(isApplicationStarted) return;
		}catch(Exception ex){}
		setContentView(R.layout.___activity_splashscreen);
		
		init();
	}
	
	private void init(){
		
		this.isLoadPubFinish=false;
		
		//-load layout (tùy)
		FrameLayout layout_1=(FrameLayout) findViewById(R.id.___laySplashscreen);
		LayoutInflater mInflater = (LayoutInflater)getSystemService(this.LAYOUT_INFLATER_SERVICE);
		// With a null root the layout's own layout_ params are dropped, and FrameLayout.addView
		// gives it match_parent both ways.
		View splashscreen=mInflater.inflate(getSplashscreenLayout(), null); 
		layout_1.addView(splashscreen);
		
		imgClose=(ImageView)findViewById(R.id.imgClose);
		imgClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// timerShowPub is set only once an image has loaded, and is nulled after an ad
				// click or back press, so the button does nothing then.
				if(timerShowPub==null) return;
				
				// isClosed lets onPubShowFinish run once, from either this button or the
				// auto-close timer.
				if(isClosed) return;
				isClosed=true;
				onPubShowFinish();
			}
		});
		
		//-quảng cáo
		vf = (ViewFlipper)findViewById(R.id.___vf);
		
		// Setup flipper animations
		vf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		vf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		
		imgPub=(ImageView)findViewById(R.id.___imgPub);

		//-sleep trước khi chạy timer
		sleep();
	}

	/**
	 * loadPub runs on the Timer's background thread, so getImagePub runs off the UI thread. All
	 * view work is posted back with runOnUiThread.
	 */
	private void sleep() {
		timerSleep = new Timer();
		timerSleep.schedule(new TimerTask() {	
			public void run() {
				MyTool._log(new Exception(), "test after sleep");
				loadPub();
			}
		}, SPLASHSCREEN_SLEEP_TIME);	
		
	}

	/**
	 * The timeout counts from the start of loading: with no result, onPubLoadTimeout runs 1500 +
	 * 8000 = 9500 ms after init.
	 */
	private void loadPub() {
		
		//timer set timeout, sau LOAD_PUB_TIMEOUT mà chưa load xong thì stop
		if(timerWaitPub!=null) {timerWaitPub.cancel();timerWaitPub.purge();}
		timerWaitPub=new Timer();
		timerWaitPub.schedule(new TimerTask() {	
			public void run() {
				runOnUiThread(new Runnable() {	 
					@Override
					public void run() {
						// Null means the load already finished or back was pressed.
						if(timerWaitPub==null) return;
						isLoadPubTimeout=true;
						onPubLoadTimeout();
					}
				});
			}
		}, LOAD_PUB_TIMEOUT);
		
		MyTool._log(new Exception(), "load pub start");
		final Bitmap bm=getImagePub();
		MyTool._log(new Exception(), "load pub finish");

		//nếu load xong mà đã sleep xong thì mới thực hiện, nếu chưa thì thôi, trả về BG
		if(timerSleep==null){
			MyTool._log(new Exception(), "timerSleep==null");
			return;
		}
		
		//nếu xử lý thành công thì bỏ timer time out
		if(isLoadPubTimeout) return;	//đã giết timer rồi thì ko chơi tiếp nữa
		timerWaitPub.cancel();
		timerWaitPub.purge();
		// Nulling also stops a timeout runnable already queued on the UI thread.
		timerWaitPub=null;
		
		// A null image also reports a timeout, but isLoadPubTimeout stays false.
		if(bm==null) //chưa
		{
			runOnUiThread(new Runnable() {	 
				@Override
				public void run() 
				{
					if(timerSleep==null) return;
					onPubLoadTimeout();
				}
			});
		}
		else //có nội dung load đc rồi thì cứ làm đi
		{
			//timer tắt quảng cáo tự động sau PUB_SLEEP_TIME
			if(timerShowPub!=null) {timerShowPub.cancel();timerShowPub.purge();}
			timerShowPub=new Timer();
			timerShowPub.schedule(new TimerTask() {	
				public void run() {
					runOnUiThread(new Runnable() {	 
						@Override
						public void run() {
							if(timerShowPub==null || isClosed) return;
							isClosed=true;
							onPubShowFinish();
						}
					});
				}
			}, PUB_SLEEP_TIME);
			
			//-load và chạy quảng
			runOnUiThread(new Runnable() {	 
				@Override
				public void run() 
				{
					if(timerSleep==null) return;
					{
						MyTool._log(new Exception(), String.valueOf(bm==null));
						imgClose.setVisibility(View.VISIBLE);
						imgPub.setImageBitmap(bm);
						vf.showNext();
						MyTool._log(new Exception(), String.valueOf(isLoadPubFinish));
						// From here onClickBtnPub accepts a click.
						isLoadPubFinish=true;				
					}
				}
			});
			
		}
		
	}
	
	/**
	 * Takes one click on the shown ad. Dropping timerShowPub cancels auto-close and disables the
	 * close button, so onPubClick replaces onPubShowFinish.
	 */
	public void onClickBtnPub(View v){
		if(!this.isLoadPubFinish || this.isClickPub) return;
		isClickPub=true;
		this.timerShowPub.cancel();
		this.timerShowPub.purge();
		this.timerShowPub=null;
		onPubClick();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyTool._log(new Exception(), "<<");
		// Nulling all three timers makes any queued UI runnables return early.
		if(timerSleep!=null){timerSleep.cancel();timerSleep.purge();timerSleep=null;}
		if(timerWaitPub!=null){timerWaitPub.cancel();timerWaitPub.purge();timerWaitPub=null;}
		if(timerShowPub!=null){timerShowPub.cancel();timerShowPub.purge();timerShowPub=null;}
	}
	
}
