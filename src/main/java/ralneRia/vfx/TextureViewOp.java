/*
 * Holds one single-pointer event for a VFXTextureView, with a count and an x, y position, as a
 * Runnable. run passes the stored values to the view's down, move, up or cancel handler for modes
 * 0 to 3; any other mode, including negatives, goes to the hover handler.
 */
package ralneRia.vfx;

import com.vfx.lib.VFXTextureView;

public final class TextureViewOp implements Runnable
{
	public final VFXTextureView view;
	public final int count;
	public final float posX;
	public final float posY;
	public final int mode;


	public TextureViewOp(VFXTextureView view,int count,float posX,float posY,int mode)
	{
		this.mode = mode;
		this.view = view;
		this.count = count;
		this.posX = posX;
		this.posY = posY;
	}

	@Override
	public final void run()
	{
		// mode selects which of the view's handlers receives the values
		switch (this.mode)
		{
			case 0:
				VFXTextureView.runPointerDown(this.view,this.count,this.posX,this.posY);
				break;
			case 1:
				VFXTextureView.runPointerMove(this.view,this.count,this.posX,this.posY);
				break;
			case 2:
				VFXTextureView.runPointerUp(this.view,this.count,this.posX,this.posY);
				break;
			case 3:
				VFXTextureView.runPointerCancel(this.view,this.count,this.posX,this.posY);
				break;
			default:
				VFXTextureView.runPointerHover(this.view,this.count,this.posX,this.posY);
		}
	}
}
