/*
 * Process-wide singleton that holds the ad view and changes its gravity and visibility. Each
 * setter posts a Runnable to a Handler instead of touching the view directly, so the change runs
 * on the looper of the thread that first called GetSingleton(). Calls made before setAdmob() are
 * silently ignored.
 */
package sylavel.AnimalPangPang.Util;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.admob.android.ads.AdView;

public class PublicData {
	private	AdView	m_admob							= null;
	private static PublicData m_publicData 			= null;
	
	/**
	 * new Handler() binds to the looper of the constructing thread, which is whichever thread
	 * first calls GetSingleton().
	 */
	Handler handler = new Handler();
	
	
	public  void    setAdmob(AdView _adview){
		m_admob	= _adview;
	}
	
	public	void	setGrivityBottom() {
		if(m_admob != null){
			handler.post(new Runnable() {
				
				public void run() {
					m_admob.setGravity(Gravity.BOTTOM);
					Log.d("LJB"," bottom!!");
				}
			});
		}
	}
	
	public	void	setGrivityTop() {
		if(m_admob != null){
			handler.post(new Runnable() {
				
				public void run() {
					m_admob.setGravity(Gravity.TOP);
				}
			});
		}
	}
	
	
	public  void    setVisible(){
		if(m_admob != null){
			handler.post(new Runnable() {
				
				public void run() {
					m_admob.setVisibility(View.VISIBLE);
				}
			});
			
		}
	}
	
	public  void    setGone(){
		if(m_admob != null){
			handler.post(new Runnable() {
				
				public void run() {
					m_admob.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Creates the instance lazily on the first call and returns that same instance afterwards.
	 */
	public static PublicData GetSingleton()
	{
		if ( m_publicData == null )
		{
			m_publicData = new PublicData();
			return m_publicData;
		}
		else
			return	m_publicData;
	}
	
	
}
