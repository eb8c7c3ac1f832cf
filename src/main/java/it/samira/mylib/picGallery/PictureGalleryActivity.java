/*
 * Full-screen gallery that pages through pictures whose paths, titles and descriptions arrive as
 * three string lists in the launching intent, optionally starting at a given index. Each page is a
 * fragment built from one path. Selecting a page updates the title and description and remembers
 * the index for sharing. The close and share buttons and the description fade in; then a Timer
 * task posts to a Handler on the UI thread that fades them out and disables the buttons. Each show
 * or page change cancels and restarts that timer.
 */
package it.samira.mylib.picGallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import it.samira.mylib.R;
import it.samira.mylib.picGallery.utils.ImageViewTouchViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PictureGalleryActivity extends FragmentActivity {
	 /**
	  * Intent extra keys: the three list keys carry ArrayList<String> values, and EXTRA_CURIMG
	  * carries an int start index.
	  */
	 public final static String EXTRA_PICSLIST = "com.example.testpictures.picsGallery.PICSLIST";
	 public final static String EXTRA_PICSTITLE = "com.example.testpictures.picsGallery.PICSTITLE";
	 public final static String EXTRA_PICSDS = "com.example.testpictures.picsGallery.PICSDS";
	 public final static String EXTRA_CURIMG = "com.example.testpictures.picsGallery.CURIMG";

	 private ArrayList<String> picPaths = null;
	 private ArrayList<String> picTitles = null;
	 private ArrayList<String> picDescriptions = null;
	 private ViewPager mPager;
	 private ImagePagerAdapter mAdapter;
	 
	 @SuppressLint({ "NewApi", "InlinedApi", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, since window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.picgallery_activity);
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			picPaths = extras.getStringArrayList(EXTRA_PICSLIST);
			picTitles = extras.getStringArrayList(EXTRA_PICSTITLE);
			picDescriptions = extras.getStringArrayList(EXTRA_PICSDS);

		} else {
			picPaths = null;
			picTitles = null;
			picDescriptions = null;
		}
		
	    // picPaths, picTitles and picDescriptions are read with the same index everywhere, so the three
	    // lists must have the same size and order.
	    final TextView title = (TextView) findViewById(R.id.pic_title);
	    // ds is a field because the handler, the page listener and showCancelButton all fade it.
	    this.ds = (TextView) findViewById(R.id.pic_ds);
	    // Only the titles list is checked; when it is non-null, the descriptions list must also be
	    // present with at least one element.
	    if (picTitles != null) {
	    	title.setText(picTitles.get(0));
	    	this.ds.setText(picDescriptions.get(0));
	    }

	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    closeButton = (ImageButton) findViewById(R.id.pic_closebutton);
	    shareButton = (ImageButton) findViewById(R.id.pic_sharebutton);
        // Created on the main thread in onCreate, so handleMessage runs there; the Timer thread
        // reaches it only through ButtonHideTimerTask.
        buttonHideHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The timer has already fired, so it is cancelled and cleared to release its
                    // thread; the next show creates a new one.
                    if(hideButtonTimer!=null){                    	
                    	hideButtonTimer.cancel();
                    	hideButtonTimer = null;
                    }
                    // Fades out over 500 ms where view animation exists, otherwise hides at once.
                    if(Build.VERSION.SDK_INT>=11) {
                    	closeButton.animate().alpha(0).setDuration(500).setListener(null);
                    	shareButton.animate().alpha(0).setDuration(500).setListener(null);
                    	ds.animate().alpha(0).setDuration(500).setListener(null);
                    }
                    else {
                    	closeButton.setAlpha(0);
                    	shareButton.setAlpha(0);
                    	ds.setAlpha(0);
                    }
                    // Disabled so the invisible buttons ignore taps until they are shown again.
                    closeButton.setEnabled(false);
                    shareButton.setEnabled(false);
                }
          };
       hideButtonTimer = null;
       // Needs the buttons, ds and buttonHideHandler assigned above; it shows the controls and
       // starts the first 4000 ms hide countdown.
       this.showCancelButton();
		
		if(picPaths!=null){
			// The page count is fixed to the list size here; later changes to the list do not
			// change it.
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), picPaths.size());
			
			// Set up ViewPager and backing adapter
			mPager = (ViewPager) findViewById(R.id.pic_pager);
			mPager.setAdapter(mAdapter);
			mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
			// Keeps two pages on each side of the current one alive.
			mPager.setOffscreenPageLimit(2);
			((ImageViewTouchViewPager)mPager).setOnPageSelectedListener( new ImageViewTouchViewPager.OnPageSelectedListener() { 
				@Override 
				public void onPageSelected(int position) {
					// position indexes all three lists, and posizione keeps it for doShare.
					title.setText(picTitles.get(position));
					ds.setText(picDescriptions.get(position));
					posizione = position;	
					if(Build.VERSION.SDK_INT>=11) {
						ds.animate().alpha(1).setDuration(300).setListener(null);
					}
					else
						ds.setAlpha(255);

					// Only ds is faded back in above and the buttons stay as they are; the hide
					// countdown restarts at 4500 ms after each page change.
					if(hideButtonTimer!=null)
						hideButtonTimer.cancel();
					hideButtonTimer = new Timer();
			       	ButtonHideTimerTask buttonTimerTask = new ButtonHideTimerTask(); // TimerTask is an abstract class that implements Runnable 
			       	hideButtonTimer.schedule(buttonTimerTask, 4500);
				}
			});
			
			// extras is non-null here because picPaths is only set from it; -1 means no start
			// index was given.
			final int itemPosition = extras.getInt(EXTRA_CURIMG, -1);
			if (itemPosition != -1) {
				mPager.setCurrentItem(itemPosition);
			}
			if(Build.VERSION.SDK_INT>=11) {
				// Dims the system bars while the pager is shown.
				mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}

	 }

		/**
		 * Fades the controls in over 300 ms, enables both buttons and replaces any pending
		 * countdown with a new Timer whose task posts the hide message after 4000 ms.
		 */
		@SuppressLint("NewApi")
		public void showCancelButton() {
			if(Build.VERSION.SDK_INT>=11) {
				closeButton.animate().alpha(1).setDuration(300).setListener(null);
				shareButton.animate().alpha(1).setDuration(300).setListener(null);
				ds.animate().alpha(1).setDuration(300).setListener(null);
			}
			else {
	        	closeButton.setAlpha(255);
	        	shareButton.setAlpha(255);
	        	ds.setAlpha(255);
			}
			closeButton.setEnabled(true);
			shareButton.setEnabled(true);
	        	
	        if(hideButtonTimer!=null){                    	
	        	hideButtonTimer.cancel();
	        	hideButtonTimer = null;
	        }
	       hideButtonTimer = new Timer();
	       ButtonHideTimerTask buttonTimerTask = new ButtonHideTimerTask(); // TimerTask is an abstract class that implements Runnable 
	       hideButtonTimer.schedule(buttonTimerTask, 4000);

		}

	/**
	 * Timer for the pending hide; null once the hide has run.
	 */
	private Timer hideButtonTimer;
    private ImageButton closeButton;
    private TextView ds;
	private ImageButton shareButton;
    private Handler buttonHideHandler;
    /**
     * Index of the selected page, read by doShare; stays 0 until a page is selected.
     */
    int posizione = 0;
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	
	public void quitFromActivity() {
		// Reports RESULT_OK with an empty intent to the caller before closing.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}
	
	public void buttonPushed(View v) {
		// Only the close button is handled; any other view does nothing.
		if(v.getId()==closeButton.getId()) 
			quitFromActivity();
	}
	
	  private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		  /**
		   * Count fixed at construction; getItem builds a new fragment for the path at that index.
		   */
		  private final int mSize;

		  public ImagePagerAdapter(FragmentManager fm, int size) {
		    super(fm);
		    mSize = size;
		  }

		  @Override
		  public int getCount() { return mSize; }

		  @Override
		  public Fragment getItem(int position) { return PictureGalleryFragment.newInstance(picPaths.get(position), position); }
		}

	   public void doShare(View view) {
   		// The subject is the share name string followed by the current title; the text sent is the
   		// current picture's path.
   		String nome = getString(R.string.nomeappshare)+" "+picTitles.get(posizione);
		   Intent sendIntent = new Intent(Intent.ACTION_SEND);
		   sendIntent.setType("text/plain");
		   sendIntent.putExtra(Intent.EXTRA_SUBJECT, nome);
		    sendIntent.putExtra(Intent.EXTRA_TEXT, picPaths.get(posizione));
		   // null gives the chooser no title.
		   startActivity(Intent.createChooser(sendIntent, null));
	   }

    /**
     * Runs on the Timer's own thread, so it only sends an empty message and leaves the view
     * changes to buttonHideHandler.
     */
    private class ButtonHideTimerTask extends TimerTask {
    	
        @Override
        public void run() {
            // The run method is called from a non-UI thread
            buttonHideHandler.sendEmptyMessage(0);
        }
    }
}
