/*
 * Wraps one MediaPlayer built from a resource ID and tracks its own play state so that stop, pause
 * and restart can be sequenced. Play() starts the player directly right after construction. Once
 * the state has left CREATE, Play() prepares the player again and seeks either to the position
 * saved by Pause() or to zero. Pause() and Stop() both call MediaPlayer.stop(), which is why that
 * second prepare is needed. After ReleaseSound() the player is null, and every player call is
 * skipped by its null check.
 */
package sylavel.AnimalPangPang.Util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MediaManager {
	/**
	 * Play() branches on this state: only CREATE skips prepare(), and only PAUSE seeks to the
	 * saved position instead of zero.
	 */
	public enum SOUNDSTATE { CREATE, PLAYING, STOP, PAUSE, PLAY_COMPLETED };
	public enum FILESTATE { NO_FILE, FILE_LOADING, FILE_LOAD_COMPLETED };
	/**
	 * Milliseconds, from getCurrentPosition() in Pause(); Play() reads it only while the state is
	 * PAUSE.
	 */
	private int				m_playTime;
	private	MediaPlayer     m_mp 				= null;
	private	MediaPlayer.OnCompletionListener	m_soundListener = null;
	
	/**
	 * Pause() leaves this true, so Resume() still acts after a pause; only Stop() clears it.
	 */
	private boolean			m_isPlaying			= false;
	private SOUNDSTATE		m_soundState		= SOUNDSTATE.CREATE;
	
	public	MediaManager( Context _context, int _index )
	{
		
		// create() returns an already prepared player, or null on failure, and each method checks
		// for that null.
		m_mp	= MediaPlayer.create( _context, _index );
        if ( m_mp == null )
        	Log.i( "LJB", "Failed MediaPlayer Created" );
        
        m_soundListener	= new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion( MediaPlayer mp )
			{
				m_soundState = SOUNDSTATE.PLAY_COMPLETED;
			}
		};
		
        if ( m_mp != null )
        	m_mp.setOnCompletionListener( m_soundListener );
	}
	
	public	void	SetLoop( boolean _loop )
	{
		if ( m_mp != null )
			m_mp.setLooping( _loop );
	}
	
	public	boolean	IsLoop()
	{
		if ( m_mp != null )
			return m_mp.isLooping();
		
		return false;
	}

	// Stops playback and remembers the position so Play() can seek back to it
	public	void	Pause()
	{
		// Guarded by m_isPlaying, so pausing a stopped sound keeps the old saved position and
		// state.
		if ( m_mp != null && m_isPlaying )
		{
			m_playTime	= m_mp.getCurrentPosition();
			m_mp.stop();
			m_soundState = SOUNDSTATE.PAUSE;
		}
	}
	
	public	void	Resume()
	{
		if ( m_mp != null && m_isPlaying )
		{
			this.Play();
		}
	}

	public	boolean	IsPlaying()
	{
		return	m_isPlaying;
	}
	
	public	void	StopAndPlay()
	{
		if ( m_mp != null )
		{
			// Stop() sets the state to STOP, so the following Play() prepares and seeks to 0 and
			// restarts from the beginning.
			Stop();
			Play();
			m_soundState 	= SOUNDSTATE.PLAYING;
			m_isPlaying		= true;
		}
	}
	
	public	void	Play()
	{
		if ( m_mp != null && !m_mp.isPlaying() )
		{
			// A stopped player has to be prepared again before it can start
			if ( m_soundState != SOUNDSTATE.CREATE )
			{
				try {
					m_mp.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if ( m_soundState == SOUNDSTATE.PAUSE )
					m_mp.seekTo( m_playTime );
				else
					m_mp.seekTo( 0 );
			}
			m_mp.start();
			
			m_soundState 	= SOUNDSTATE.PLAYING;
			m_isPlaying		= true;
		}
	}
	
	public  SOUNDSTATE GetState()
	{
		return m_soundState;
	}
	
	public	void	Stop()
	{
		m_isPlaying	= false;
		if ( m_mp != null )
			m_mp.stop();
		
		m_soundState	= SOUNDSTATE.STOP;
	}
	
	public	void	ReleaseSound()
	{
		if ( m_soundListener != null )
			m_soundListener	= null;
		
		// Setting the field to null makes every later player call a no-op instead of touching a
		// released player.
		if ( m_mp != null )
		{

			m_mp.release();
			m_mp	= null;
		}
	}
	
}
