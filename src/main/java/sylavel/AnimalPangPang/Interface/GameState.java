/*
 * Base for every screen on GameManager's stack: lifecycle hooks that GameManager calls when states
 * are changed, pushed or popped, per-pass Draw and Logic, and input hooks fed by the Update loop.
 * The protected helpers pass transition requests to the shared GameManager, which applies them on
 * the loop's next pass.
 */
package sylavel.AnimalPangPang.Interface;

import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class GameState 
{
	public  abstract void Enter();	
	public  abstract void Exit();
	public  abstract void Pause();//일시정지할때
	public  abstract void Resume();//일시정지 후, 돌아올때
	
	public  abstract void Draw(Canvas canvas);
	public  abstract void Logic();
	public  abstract void TouchPressed(MotionEvent e);
	public  abstract void TouchDrag(MotionEvent e);
	public  abstract void TouchReleased(MotionEvent e);
	public  abstract void KeyDown(int keyCode, KeyEvent keyEvent);
	public  abstract void DestroyState();
	public  abstract void SensorEvent(SensorEvent event);
	
	protected void ChangeState(GameState _state)
	{
		GameManager.GetSingleton().ChangeState(_state); 
	}
		
	protected void PushState(GameState _state)
	{
		GameManager.GetSingleton().PushState(_state);
	}
	
	protected void PopState()
	{
		GameManager.GetSingleton().PopState();
	}
	
	
}
