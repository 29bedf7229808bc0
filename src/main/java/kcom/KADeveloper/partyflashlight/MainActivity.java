/*
 * Drives a strobe that alternates the screen, and optionally the camera flash LED, between a
 * colored phase and a black phase on a Handler loop. onCreate restores the saved settings, builds
 * the speed controls and, on first launch, probes the camera once for torch support, keeping two
 * ready parameter sets. The layout's click handlers start or stop the loop, pick colors, toggle
 * the LED and hide panels. onPause and onResume stop and restart the loop and release and reopen
 * the camera. All of it runs on the main thread and shares the instance fields plus the static
 * camera state.
 */
package kcom.KADeveloper.partyflashlight;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Random;

public class MainActivity extends Activity implements Callback, OnSeekBarChangeListener {

	/**
	 * counter is the speed shown on screen and is kept between 1 and 100 by the +/- buttons.
	 * msDelay is derived from it as (101 - counter) * 3, so the default counter of 80 gives the
	 * default 63 ms. flashRate multiplies msDelay to give the length of the black phase.
	 */
	int bgColor = Color.WHITE, msDelay = 63, counter = 80, flashRate = 10;
	/**
	 * isBlack records which phase the runnable last showed. isFullScreen tracks whether the
	 * settings panels are hidden. firstTime gates the flash probe. hasLED becomes true only when
	 * the probe finds torch mode. All four are saved in onSaveInstanceState.
	 */
	boolean isBlack = false, isFullScreen = false, firstTime = true, hasLED = false;
	/**
	 * These are static, so the camera and its two parameter sets live as long as the process, not
	 * the activity. Because of that, a recreated activity can skip the flash probe, unless the
	 * process was restarted and the parameter sets are gone.
	 */
	public static Camera cam = null;
	/**
	 * Assigned only when onCreate runs the probe and finds torch mode; it is what each newly
	 * opened camera gets as its preview display.
	 */
	private SurfaceHolder surfaceHolder;
	static Parameters camParamsOn, camParamsOff;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated, so every setting written by
		// onSaveInstanceState is read back under the same keys.
		if (savedInstanceState != null) {
			bgColor = savedInstanceState.getInt("tmpBgColor");
			isBlack = savedInstanceState.getBoolean("tmpIsBlack");
			msDelay = savedInstanceState.getInt("tmpMsDelay");
			isFullScreen = savedInstanceState.getBoolean("tmpIsFullScreen");
			counter = savedInstanceState.getInt("tmpCounter");
			flashRate = savedInstanceState.getInt("tmpFlashRate");
			firstTime = savedInstanceState.getBoolean("tmpFirstTime");
			hasLED = savedInstanceState.getBoolean("tmpHasLED");
		} else {
			//only first time---------------------------------------
			Toast toast = Toast.makeText(this, "KADeveloper", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
			toast.show();
		}
		setContentView(R.layout.activity_main);
		SeekBar mSeekBar = (SeekBar)findViewById(R.id.flashRateSeekBar);
		mSeekBar.setOnSeekBarChangeListener(this);

		// Unlike the toast above, this hint appears on every creation, including recreation after
		// rotation.
		Toast toast = Toast.makeText(this, "Tab The Screen To Show\\Hide Settings", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
		toast.show();

		// speed buttons on click listeners
		final Button add = (Button) findViewById(R.id.bAdd);
		final Button sub = (Button) findViewById(R.id.bSub);
		final TextView display = (TextView) findViewById(R.id.tVSpeed);
		display.setText(""+ counter);

		// The probe runs on first launch, or again when the LED was found before but the static
		// parameter sets are gone.
		if (firstTime || (hasLED == true && camParamsOn == null)) {
			firstTime = false;
			try 
			{
				if (getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) 
				{
					// The camera is opened here only to read its parameters and supported flash
					// modes, and it is released a few lines later. Only the two parameter objects
					// survive the probe, and later code passes them to cameras it opens itself.
					cam = Camera.open();
					camParamsOn = cam.getParameters();
					camParamsOff = cam.getParameters();
					camParamsOn.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camParamsOff.setFlashMode(Parameters.FLASH_MODE_OFF);
					List<String> flashModes = camParamsOn.getSupportedFlashModes();
					cam.release();
					// Having a flash is not enough; the LED is used only if FLASH_MODE_TORCH is
					// among the supported modes, because the strobe switches between torch and
					// off.
					if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)==true)
					{
						camParamsOn.setFlashMode(Parameters.FLASH_MODE_TORCH);
						camParamsOff.setFlashMode(Parameters.FLASH_MODE_OFF);
						hasLED = true;
						// Each camera opened for the LED gets this holder as its preview display,
						// and surfaceCreated hands it over again once the surface exists. The
						// callback is registered only when a torch mode was found.
						SurfaceView hiddenSurfaceView = (SurfaceView) findViewById(R.id.hiddenSurfaceView);	
						surfaceHolder = hiddenSurfaceView.getHolder();
						surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
						surfaceHolder.addCallback(this);
					} else {
						Toast toast2 = Toast.makeText(this, "No Compatible LED", Toast.LENGTH_LONG);
						toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
						toast2.show();
					}
				} else 
				{
					Toast toast3 = Toast.makeText(this, "No Compatible LED", Toast.LENGTH_LONG);
					toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
					toast3.show();
				}
			} catch (Exception e) 
			{
				Toast toast3 = Toast.makeText(this, "There Is A Problem.", Toast.LENGTH_LONG);
				toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
				toast3.show();
				e.printStackTrace();
				if (cam != null)
					cam.release();
			}			
		}
		add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{	
				if(counter < 100 )
					counter++;
				display.setText(""+ counter);
				// Example: counter 100 gives a 3 ms lit phase and counter 1 gives 300 ms. The
				// change is picked up by the next postDelayed in the runnable.
				msDelay = (101 - counter ) * 3;
			}});
		sub.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				if(counter > 1 )
					counter--;
				display.setText(""+ counter);
				msDelay = (101 - counter ) * 3;
			}});

		LinearLayout coLay = (LinearLayout)findViewById(R.id.colorLayout);
		LinearLayout spLay = (LinearLayout)findViewById(R.id.speedLayout);

		// Restores the hidden-panel state after recreation, because isFullScreen was read back
		// from the bundle.
		if(isFullScreen == true)
		{
			coLay.setVisibility(View.GONE);
			spLay.setVisibility(View.GONE);
		}
	}

	// onPause() callback method
	protected void onPause() 
	{
		super.onPause();
		// The views are looked up again here rather than kept in fields.
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rlay);
		ToggleButton togBtn = (ToggleButton) findViewById(R.id.toggleStartStop);
		CheckBox chBoxLED = (CheckBox) findViewById(R.id.checkLED);
		if (togBtn.isChecked() == true)
		{
			mainLayout.setKeepScreenOn(false);
			// Stops the pending phase switch so the loop does not keep running while the activity
			// is paused. onResume posts it again if the toggle is still checked.
			h.removeCallbacks(run);
		}
		// The camera is held open only while the LED box is checked, so it is released only in
		// that case, and onResume opens a fresh one.
		if (hasLED == true) {
			if (chBoxLED.isChecked()) {
				cam.stopPreview();
				cam.release();
			}
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("tmpBgColor", bgColor);
		savedInstanceState.putBoolean("tmpIsBlack", isBlack);
		savedInstanceState.putInt("tmpMsDelay", msDelay);
		savedInstanceState.putBoolean("tmpIsFullScreen", isFullScreen);
		savedInstanceState.putInt("tmpCounter", counter);
		savedInstanceState.putInt("tmpFlashRate", flashRate);
		savedInstanceState.putBoolean("tmpFirstTime", firstTime);
		savedInstanceState.putBoolean("tmpHasLED", hasLED);
		super.onSaveInstanceState(savedInstanceState);
	}
	// onResume() callback method
	protected void onResume() 
	{
		super.onResume();
		CheckBox chBoxLED = (CheckBox) findViewById(R.id.checkLED);
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rlay);
		ToggleButton togBtn = (ToggleButton) findViewById(R.id.toggleStartStop);
		if (togBtn.isChecked() == true)
		{	
			mainLayout.setKeepScreenOn(true);
			// A delay of 0 restarts the loop on the next pass of the main looper, continuing from
			// whatever phase isBlack holds.
			h.postDelayed(run, 0);
		}
		if (hasLED == true) {
			if (chBoxLED.isChecked()) {
				try 
				{
					cam = Camera.open();
					cam.setPreviewDisplay(surfaceHolder);
					// While strobing, the runnable sets the torch parameters on each lit phase.
					// The steady torch is switched on here only when the strobe is stopped.
					if(!togBtn.isChecked()){
						cam.setParameters(camParamsOn);
						cam.startPreview();
					}
				} catch (Exception e) {
					Toast toast = Toast.makeText(this, "There Is A Problem.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
					toast.show();
					e.printStackTrace();
					cam.release();
					chBoxLED.setChecked(false);
				}
			}
		}
	}

	public void onRLayClick(View v) {
		LinearLayout coLay = (LinearLayout)findViewById(R.id.colorLayout);
		LinearLayout spLay = (LinearLayout)findViewById(R.id.speedLayout);
		if(isFullScreen == true)
		{
			coLay.setVisibility(View.VISIBLE);
			spLay.setVisibility(View.VISIBLE);
			isFullScreen = false;
		} else {   
			coLay.setVisibility(View.GONE);
			spLay.setVisibility(View.GONE);
			isFullScreen = true;
		}
	}

	public void onRadioButtonClick(View v) 
	{
		RadioButton button = (RadioButton) v;
		Toast toast = Toast.makeText(this, button.getText() + " " + getString(R.string.waschosen), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
		toast.show();
		// Matches the radio button's displayed text against fixed English names. A button whose
		// text matches none of them, such as the random option, leaves bgColor unchanged, and
		// setScreenColor handles the random case separately.
		if(button.getText().equals("WHITE"))
			bgColor = Color.WHITE;
		else if(button.getText().equals("RED"))
			bgColor = Color.RED;
		else if(button.getText().equals("BLUE"))
			bgColor = Color.BLUE;
		else if(button.getText().equals("GREEN"))
			bgColor = Color.GREEN;
		else if(button.getText().equals("YELLOW"))
			bgColor = Color.YELLOW;
		else if(button.getText().equals("CYAN"))
			bgColor = Color.CYAN;
		else if(button.getText().equals("MAGENTA"))
			bgColor = Color.MAGENTA;
	}

	public void setScreenColor() 
	{
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rlay);
		RadioButton rndBtn = (RadioButton) findViewById(R.id.radioButton8);
		// nextInt(7) returns 0 to 6, one for each case below, so every lit phase in random mode
		// picks one of the seven colors anew.
		if(rndBtn.isChecked())
		{
			Random generator = new Random();
			int i= generator.nextInt(7);
			switch(i)
			{
			case 0: mainLayout.setBackgroundColor(Color.WHITE);     
			break;
			case 1: mainLayout.setBackgroundColor(Color.RED);       
			break;
			case 2: mainLayout.setBackgroundColor(Color.BLUE);      
			break;
			case 3: mainLayout.setBackgroundColor(Color.GREEN);     
			break;
			case 4: mainLayout.setBackgroundColor(Color.YELLOW);    
			break;
			case 5: mainLayout.setBackgroundColor(Color.CYAN);      
			break;
			case 6: mainLayout.setBackgroundColor(Color.MAGENTA);   
			break;
			}
		}
		else{
			mainLayout.setBackgroundColor(bgColor);
		}
	}

	public void onToggleButtonClick(View v) {
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rlay);
		CheckBox chBoxLED = (CheckBox) findViewById(R.id.checkLED);
		ToggleButton togBtn = (ToggleButton) v;
		// Starting keeps the screen awake and posts the loop. Stopping cancels the loop, then
		// either leaves a steady white screen and a steady torch when the LED box is checked, or
		// goes black and lets the screen sleep.
		if(togBtn.isChecked()) 
		{	
			mainLayout.setKeepScreenOn(true);
			h.postDelayed(run, 0);
		} else { 
			if (chBoxLED.isChecked()) 
			{
				mainLayout.setBackgroundColor(Color.WHITE);
				if (hasLED == true) {
					try 
					{
						cam.setParameters(camParamsOn);
						cam.startPreview();
					}
					catch (Exception e) {
						Toast toast3 = Toast.makeText(this, "There Is A Problem.", Toast.LENGTH_LONG);
						toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
						toast3.show();
						e.printStackTrace();
						cam.stopPreview();
						cam.release();
						chBoxLED.setChecked(false);
					}					
				}
			} else {
				mainLayout.setKeepScreenOn(false);
				mainLayout.setBackgroundColor(Color.BLACK);
			}
			h.removeCallbacks(run);
		}
	}

	public void onCheckLEDClick(View v) {
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rlay);
		ToggleButton togBtn = (ToggleButton) findViewById(R.id.toggleStartStop);
		CheckBox chBoxLED = (CheckBox) v;
		if(chBoxLED.isChecked()) 
		{	
			// With the strobe stopped, checking the box acts as a plain flashlight with a white
			// screen. With it running, the runnable drives both the screen and the LED.
			if (!togBtn.isChecked()) {
				mainLayout.setKeepScreenOn(true);
				mainLayout.setBackgroundColor(Color.WHITE);
			}
			if (hasLED == true) 
			{
				try 
				{
					// A fresh camera is opened because the LED is released whenever the box is
					// unchecked or the activity pauses. The preview display must be set before
					// startPreview.
					cam = Camera.open();
					cam.setPreviewDisplay(surfaceHolder);
					if(!togBtn.isChecked()){						
						cam.setParameters(camParamsOn);
						cam.startPreview();
					}
				}
				catch (Exception e) {
					Toast toast = Toast.makeText(this, "There Is A Problem.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
					toast.show();
					e.printStackTrace();
					chBoxLED.setChecked(false);
					cam.release();
				}					
			} else {
				Toast toast3 = Toast.makeText(this, "No Compatible LED", Toast.LENGTH_LONG);
				toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
				toast3.show();
			}
		} else { //keep screen off
			// The screen is only blacked out when the strobe is idle; otherwise the loop keeps
			// controlling the background.
			if (!togBtn.isChecked()) {
				mainLayout.setKeepScreenOn(false);
				mainLayout.setBackgroundColor(Color.BLACK);
			}
			if (hasLED == true) 
			{
				cam.stopPreview();
				cam.release();			
			}
		}
	}

	/**
	 * Created during construction with no Looper argument, so the handler posts to the main thread
	 * and the runnable may touch views directly.
	 */
	final Handler h = new Handler();
	// alternates between a colored (LED on) phase and a black (LED off) phase
	Runnable run = new Runnable() {
		@Override
		public void run() {
			CheckBox chBoxLED = (CheckBox) findViewById(R.id.checkLED);

			if (isBlack == true)
			{
				if (chBoxLED.isChecked() == true) 
				{
					if (hasLED == true) 
					{
						try 
						{
							cam.setParameters(camParamsOn);
						} catch (Exception e) {
							Toast toast3 = Toast.makeText(MainActivity.this, "There Is A Problem.", Toast.LENGTH_LONG);
							toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
							toast3.show();
							e.printStackTrace();
							cam.stopPreview();
							cam.release();
							chBoxLED.setChecked(false);
						}
					}
				}
				setScreenColor();
				isBlack = false;
				// The lit phase lasts msDelay. The black phase below lasts msDelay * flashRate.
				// Example: msDelay 63 and flashRate 10 give 63 ms of light and 630 ms of black.
				h.postDelayed(run, msDelay);
			}
			else
			{	
				if (chBoxLED.isChecked() == true) 
				{
					if (hasLED == true) 
					{
						try 
						{
							// Switching to the off parameter set is what turns the LED off during
							// the black phase; the preview is not stopped.
							cam.setParameters(camParamsOff);
						} catch (Exception e) {
							Toast toast3 = Toast.makeText(MainActivity.this, "There Is A Problem.", Toast.LENGTH_LONG);
							toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
							toast3.show();
							e.printStackTrace();
							cam.stopPreview();
							cam.release();
							chBoxLED.setChecked(false);
						}
					}
				}

				RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.rlay);				
				mainLayout.setBackgroundColor(Color.BLACK); 
				isBlack = true;
				h.postDelayed(run, msDelay*flashRate);   
			}
		}

	};
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// A higher seek bar position shortens the black phase. Example: progress 20 gives
		// flashRate 10. The value takes effect on the next black phase, and the toast is deferred
		// to onStopTrackingTouch so it appears once per drag.
		flashRate = 30 - progress;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		Toast toast3 = Toast.makeText(this, getString(R.string.flashRateChanged), Toast.LENGTH_SHORT);
		toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
		toast3.show();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		try 
		{
			// cam is held open only while hasLED is true and the LED box is checked.
			if (hasLED == true && ((CheckBox) findViewById(R.id.checkLED)).isChecked()) 
			{
				// Hands the now-existing surface to the open camera.
				cam.setPreviewDisplay(holder);
			}
		} catch (Exception e) 
		{
			Toast toast2 = Toast.makeText(this, "There Is A Problem.", Toast.LENGTH_LONG);
			toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 60, 20); 
			toast2.show();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Do nothing
	}
} // end of class
