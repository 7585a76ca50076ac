package sylavel.AnimalPangPang.Util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * Plays short effects through a SoundPool, mapping caller-chosen indices to the sample IDs
 * returned by load(). initSounds() must run first, because it creates the pool, the map and the
 * AudioManager that the other methods use. Each play method passes the stored volume as both the
 * left and the right volume. VolumeUp() and VolumeDown() move the stored volume and also write it
 * to the device's music stream.
 */
public class SoundEffectManager {
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private AudioManager  mAudioManager;
    private Context mContext;
    private int mVolume;
    private int mMaxVolume;
 
    public void initSounds(Context theContext) { 
         mContext = theContext;
         // At most 5 streams play at once, on the music stream; the last argument is the
         // sample-rate quality, which is 0.
         mSoundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
         mSoundPoolMap = new HashMap<Integer, Integer>();       
         mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
         // Read once here, so a later volume change made outside this class is not reflected until
         // initSounds() runs again.
         mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
         mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
    } 
 
    public void addSound(int Index,int SoundID)
    {
    	try {
    		// load() returns a sample ID and decodes asynchronously, so an immediate play may be
    		// silent; reusing an index overwrites its earlier ID.
    		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    	} catch ( Exception e ) {
    		e.printStackTrace();
    		Log.d("SOUND","ADD SOUND ERROR \n");
    	}
    }
 
    public void playSound(int index) 
    { 
    	try {
    	   	if(mSoundPoolMap.get(index) != null)
    	    {	
    	    	// Priority 1, loop 0 (play once), rate 1f (normal speed).
    	    	mSoundPool.play(mSoundPoolMap.get(index), mVolume, mVolume, 1, 0, 1f);
    	    }
    	} catch ( Exception e ) {
    		e.printStackTrace();
    		Log.d("SOUND","PLAY SOUND ERROR \n");
    	}
    }
 
    public int playLoopedSound(int index) 
    {
    	int Sound_id = 0;
    	try {
    		// Loop -1 repeats forever; an unmapped index unboxes null, the exception is caught,
    		// and 0 is returned.
    		Sound_id = mSoundPool.play(mSoundPoolMap.get(index), mVolume, mVolume,1,-1,1f);
    	} catch ( Exception e ) {
    		e.printStackTrace();
    		Log.d("SOUND","LOOP SOUND ERROR \n");
    	}
    	return Sound_id;
    }
    
    public void stopSound(int index) 
    { 
    	try {
    		if(mSoundPoolMap.get(index) != null)
    			mSoundPool.stop(mSoundPoolMap.get(index));
    		Log.d("SOUND","Stop Loop Sound : "+index);
    	} catch ( Exception e ) {
    		e.printStackTrace();
    		Log.d("SOUND","STOP SOUND ERROR \n");
    	}
    }
    public void  unLoadSound(int index )
    {
    	try{
    		if(mSoundPoolMap.get(index) != null)
    			mSoundPool.unload(mSoundPoolMap.get(index));
    	}catch(Exception e)
    	{
    		Log.d("SOUND","UNLOAD SOUND ERROR");
    	}
    }
    public void  unLoadAllSound()
    {
    	
    	try{
    		// Only keys from 0 to size-1 are visited, so every sound is covered only when indices
    		// were added as 0, 1, 2 and so on.
    		for(int count=0 ; count<mSoundPoolMap.size(); count++ )
    		{
    			if(mSoundPoolMap.get(count) != null)
    				mSoundPool.unload(mSoundPoolMap.get(count));
    		}
    	}catch(Exception e)
    	{
    		Log.d("SOUND","UNLOAD SOUND ERROR");
    	}
    }
    public void VolumeUp()
    {
        // Clamped so the volume stays within 0 to mMaxVolume; at the maximum the call still
        // rewrites the stream volume.
        if ( mVolume < mMaxVolume )
            mVolume++;
      
       // Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume bar appears.
       mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mVolume, 1); 
    }
    public void VolumeDown()
    {
        if ( mVolume > 0 )
            mVolume--;
        
       mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mVolume, 1); 
    }
 
}
