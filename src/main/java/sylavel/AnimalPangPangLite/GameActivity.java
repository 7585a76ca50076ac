/*
 * Hosts the game as a single fullscreen landscape activity that keeps the screen on, and drives
 * the shared singletons through the Android lifecycle. onCreate sets the window up, then hands the
 * activity to GameManager and loads sound, config and scores, and hides the ad view. Orientation
 * sensor updates reach GameManager only while the window has focus. Registration and Resume()
 * happen when focus is gained, and unregistration and Pause() happen in onPause. onDestroy tears
 * down GameManager and each state singleton before calling the superclass.
 */
package sylavel.AnimalPangPangLite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdView;

import sylavel.AnimalPangPang.GamePopState.GamePopState;
import sylavel.AnimalPangPang.GameStageState.GameStageState;
import sylavel.AnimalPangPang.HelpState.HelpState;
import sylavel.AnimalPangPang.Interface.GameManager;
import sylavel.AnimalPangPang.IntroState.IntroState;
import sylavel.AnimalPangPang.OptionState.OptionState;
import sylavel.AnimalPangPang.TitleState.TitleState;
import sylavel.AnimalPangPang.Util.PublicData;

public class GameActivity extends Activity {

	private SensorManager		m_sensorManager;
	
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        // requestWindowFeature() must come before setContentView(), or Android throws when the
        // content has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.main);

        // GameManager gets this activity as its context before its init, sound and loading calls
        // run.
        GameManager.GetSingleton().SetContext(this);
        GameManager.InitGameManager(this);
        GameManager.GetSingleton().SoundInit();
        GameManager.GetSingleton().LoadConfig();
        GameManager.GetSingleton().LoadScore();
        
        // findViewById() only works after setContentView(); the ad view is hidden through a posted
        // Runnable, so it disappears once the message queue runs.
        PublicData.GetSingleton().setAdmob((AdView)findViewById(R.id.ad));
        PublicData.GetSingleton().setGone();
        
        // Only fetched here; the listener is registered on focus gain, not in onCreate or
        // onResume.
        m_sensorManager 			= (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    }
    
    
    @Override
    public	void	onStart()
    {
    	super.onStart();
    	
    	Log.i( "Log", " onStart " );
    }
    
    @Override
    public	void	onRestart()
    {
    	super.onRestart();
    	Log.i( "Log", " onRestart " );
    }
    
    @Override
    public	void	onResume()
    {
    	super.onResume();
    	Log.i( "Log", " onResume " );
    }
    
    @Override
    public	void	onPause()
    {
    	super.onPause();
    	// Unregistered before Pause(), so no orientation events reach GameManager while the game
    	// is paused.
    	m_sensorManager.unregisterListener( GameManager.GetSingleton() );
    	GameManager.GetSingleton().Pause();

    	Log.i( "Log", " onPause " );
    }
    
    @Override
    public	void	onStop()
    {
    	super.onStop();
    	Log.i( "Log", " onStop " );
    }
    
    @Override
    public	void	onDestroy()
    {
    	// The singletons outlive the activity, so each is destroyed here before the superclass
    	// finishes destruction.
    	GameManager.GetSingleton().DestroyGameManager();
    	
    	IntroState.GetSingleton().DestroyState();
    	TitleState.GetSingleton().DestroyState();
    	HelpState.GetSingleton().DestroyState();
    	OptionState.GetSingleton().DestroyState();
    	GamePopState.GetSingleton().DestroyState();
    	GameStageState.GetSingleton().DestroyState();
    	
    	super.onDestroy();
    	Log.i( "Log", " onDestroy " );
    }
    
    @Override
    public	void	onWindowFocusChanged( boolean _focus )
    {
    	super.onWindowFocusChanged( _focus );
    	
    	// Losing focus does nothing here; the matching unregister and Pause() happen in onPause.
    	if ( _focus )
    	{
    		m_sensorManager.registerListener( GameManager.GetSingleton(), 
    				m_sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION ),
    				SensorManager.SENSOR_DELAY_FASTEST );
    		
    		// Called after registering, so the resumed game already receives sensor updates.
    		GameManager.GetSingleton().Resume();
    	}
    }
}
