/*
 * A polled interval timer: IsUpdate returns true at most once per nTime milliseconds while started
 * and not paused. Pause and Resume keep the elapsed time across the pause.
 */
package sylavel.AnimalPangPang.Util;

public class GameTimer 
{
	private long m_nOldTime;
	private int m_nTime;
	private boolean m_bStart;	
 
	private boolean m_bPause;
	private long m_nPauseTime;
	
	public GameTimer(int nTime, boolean bStart) 
	{            
		Reset(nTime, bStart);
	}
	
	public void Reset(int nTime, boolean bStart) 
	{           
		m_nTime = nTime;
		m_bStart = bStart;
		
		m_nOldTime = System.currentTimeMillis();          
		m_bPause = false;
	}

	public boolean IsUpdate() 
	{
		if ( !m_bStart ) return false;
		if ( m_bPause ) return false;
			
		long nCurTime = System.currentTimeMillis();
		if ( (nCurTime - m_nOldTime) >= m_nTime ) 
		{
			// The base moves to the current time, so lateness is dropped: with nTime 30, a check
			// at 45 ms starts the next interval at 45.
			m_nOldTime = System.currentTimeMillis();                  
			return true;
		}
		
		return false;
	}
	
	public void SetStart(boolean bStart) 
	{
		m_bStart = bStart;
	}

	public boolean GetStart() 
	{
		return m_bStart;
	}           
	
	public void Pause()
	{
		m_bPause = true;
		
		long nCurTime = System.currentTimeMillis();
		m_nPauseTime = nCurTime-m_nOldTime;
	}
	
	public void Resume()
	{
		m_bPause = false;
		
		long nCurTime = System.currentTimeMillis();
		// Moves the base so the time elapsed before Pause carries on: paused 20 ms in with nTime
		// 30, it fires 10 ms after Resume.
		m_nOldTime = nCurTime - m_nPauseTime;
	}
}
